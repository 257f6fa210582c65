package com.wellato.logger.LoggerEngine;

import com.wellato.logger.LoggerException.LoggerException;

/**
 * Receives every statement the filter passes on.
 */
interface ILogFilterListener {

    void unfilteredStatement(LogStatement logStatement) throws LoggerException;
}
