/*
 * Appends formatted statements to the current file of a LogRotator and rotates to a new file when
 * a size limit would be reached. The rotator is built from a "KonyLogger" directory under the
 * app's external files directory, together with a maximum file count and file size. Those two
 * values are read from the static FilePersistorConfig properties, falling back to 10 files and
 * 10240. The static updateConfig replaces that config, then either creates the rotator or updates
 * the existing one. One static lock guards rotator creation, update, rotation and every write.
 * Batches arrive through the base worker thread.
 */
package com.wellato.logger.LogPersisters;

import android.content.Context;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LogRotator;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Contains logic to persist data into a file
 *
 */

public final class FileLogPersister extends BaseLogPersister {

   /**
    * Shared by all instances, and cast to FilePersistorConfig in the getters, so any other
    * IPersistor type here throws ClassCastException.
    */
   protected static IPersistor properties =null;
    private LogRotator logRotator;
    /**
     * Static, so it serialises rotator access across every FileLogPersister instance.
     */
    private static Object logRotatorLock = new Object();

    public FileLogPersister() {
        // If creation fails, logRotator stays null; both updateConfig and formatAndPersist try to
        // create it again later.
        createLogRotator();
    }

    public void updateConfig() {
        synchronized (logRotatorLock) {
            try {
                if (logRotator == null) {
                    createLogRotator();
                } else {
                    // Keeps the same rotator object and passes it the current location, file count
                    // and size.
                    logRotator.updateLogRotator(getLogsDumpLocation(),getMaxNumberOfLogFiles(), getMaxFileSize());
                }
            } catch (LoggerException e) {
                LoggerUtils.handleException(e);
            }catch(Exception exception) {
                LoggerUtils.log("Error in updating file config " + exception.getMessage());
            }
        }
    }

    private void createLogRotator() {
        try {
            logRotator = new LogRotator(getLogsDumpLocation(),getMaxNumberOfLogFiles(), getMaxFileSize());
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception exception) {
            LoggerUtils.log("Error in creating file persistor " + exception.getMessage());
        }
    }

    public static void updateConfig(IPersistor properties, FileLogPersister persister) {
        FileLogPersister.properties = properties;
        if (persister != null) {
            persister.updateConfig();
        }
    }

    public StringBuilder format(LogStatement statement) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(statement, false);
        } catch (LoggerException e) {
            throw new LogFormatException(e, false);
        }
    }

    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        // Lazily creates the rotator if the constructor or an earlier attempt could not.
        synchronized (logRotatorLock) {
            if (logRotator == null) {
                createLogRotator();
            }
        }
        if (logRotator == null) {
            // If creation failed again, the whole batch is dropped without any message here.
            return;
        }
        File logFile = new File(logRotator.getCurrentLogFile());
        // Starts counting from the bytes already in the current file, so the limit covers what is
        // on disk plus what is buffered.
        long logFileSize = logFile.length();

        StringBuilder strBuf = new StringBuilder();
        for (LogStatement logStatement : logStatements) {
            try {
                StringBuilder formatted = format(logStatement);
                strBuf.append(formatted);
                strBuf.append("\n");
                // The +1 is the newline. Example: a file holding 10000 bytes with a 10240 limit
                // and a 300-character statement gives 10301, which triggers a write and a
                // rotation.
                logFileSize = logFileSize + formatted.length() + 1;
                // Write out and rotate once the current file would reach its size limit
                if (logFileSize >= logRotator.maxFileSize) {
                    // The buffer, including the statement that crossed the limit, goes to the old
                    // file before rotating, so a file can end up larger than maxFileSize by up to
                    // one statement.
                    persist(strBuf.toString());
                    // Counting restarts at zero on the assumption that the rotated-to file is
                    // empty.
                    logFileSize = 0;
                    strBuf.setLength(0);
                    synchronized (logRotatorLock) {
                        logRotator.rotateLogFile();
                    }
                }
            } catch (LogFormatException e) {
                handleLogFormatException(e);
            } catch (LogPersistException e) {
                handleLogPersistException(e);
            }
        }

        // Also nonzero when nothing new was buffered but the file already had content; in that
        // case an empty string is written.
        if (logFileSize != 0) {
            persist(strBuf.toString());
            strBuf.setLength(0);
        }
    }

    public void receivedStatement(LogStatement statement) {
    }

    public void persist(String finalVal) throws LogPersistException {
        try {
            // Getting the writer and writing under the same lock keeps a concurrent rotation from
            // swapping the file mid-write.
            synchronized (logRotatorLock) {
                writeToFile(logRotator.getFileWriter(), finalVal);
            }
        } catch (LoggerException e) {
            // Only LoggerException becomes a LogPersistException; any other exception is printed
            // and swallowed, so the caller sees success.
            throw new LogPersistException(e, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void writeToFile(FileWriter fileWriter, String data) throws LoggerException {
        try {
            fileWriter.write(data);
            // Flushing after every write pushes each batch to the file immediately instead of
            // leaving it in the writer's buffer.
            fileWriter.flush();
        } catch (IOException e) {
            // IOException is reported as LoggerException code 303, with its message and cause.
            throw new LoggerException(303,
                    e.getMessage(), e.getCause());
        }
    }

    public String getLogsDumpLocation() {
        return getDefaultAndroidPath("KonyLogger");
    }

    public int getMaxNumberOfLogFiles() {
        // Used when there is no config or the config leaves this value null.
        int maxNumberOfLogFiles = 10;

        if (FileLogPersister.properties != null) {
            Integer val = ((FilePersistorConfig) FileLogPersister.properties).getMaxNumberOfLogFiles();
            if (val != null) {
                maxNumberOfLogFiles = val.intValue();
            }
        }

        return maxNumberOfLogFiles;
    }

    public int getMaxFileSize() {
        // Same fallback rule as the file count above.
        int maxFileSize = 10240;

        if (FileLogPersister.properties != null) {
            Integer val = ((FilePersistorConfig) FileLogPersister.properties).getMaxFileSize();
            if (val != null) {
                maxFileSize = val.intValue();
            }
        }

        return maxFileSize;
    }

    /**
     * Returns "<external files dir>/<logsDir>/" and creates it if absent. With no app context,
     * dirName stays null and new File(null) throws NullPointerException. A null external files
     * directory also throws NullPointerException. Both are caught by the outer catch, so the
     * method returns null.
     */
    private static String getDefaultAndroidPath(String logsDir) {
        String dirName = null;
        Context context = null;

        try {
            try {
                context = LoggerGlobals.getAppContext();
                if(context == null){
                    throw new LoggerException(401,
                            "Application Context cannot be null for File Persistor to work");
                }
                dirName = context.getExternalFilesDir(null).getAbsolutePath()
                        + "/" + logsDir + "/";
            } catch (LoggerException e) {
                LoggerUtils.log("Error in initializing file persister: " + e.getMessage());
            }

            File dirFile = new File(dirName);

            if (!dirFile.exists()) {
                if (dirFile.mkdirs()) {
                    LoggerUtils.log(dirName + " created");
                } else {
                    try {
                        throw new LoggerException(306, "Directories required for File Persister are not created");
                    } catch (LoggerException e) {
                        LoggerUtils.log("Error in folders creation: " + e.getMessage());
                    }
                }
            } else {
                LoggerUtils.log(dirName + " already exists");
            }
        } catch (NullPointerException e) {
            LoggerUtils.log("Error in creating file persister :" + e.getMessage());
        }


        return dirName;
    }

}
