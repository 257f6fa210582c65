package com.wellato.logger.LogPersisters;

import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Hashtable;

/**
 * Receives statements from the accumulator: each one as it arrives, and the batch on a flush under
 * the key "logStatements".
 */
public interface ILogAccumulatorListener {

    void flushEventReceived(Hashtable<Object, Object> logStatements);

    void receivedStatement(LogStatement statement) throws LoggerException;
}
