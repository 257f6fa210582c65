/*
 * Keeps a bounded set of log files in one directory and one writer for the current file.
 * Configuration scans for files with the fixed prefix and .log suffix, sorts them by name and
 * deletes the oldest beyond queueSize. It then opens an appending writer on the newest file or a
 * freshly named one. rotateLogFile closes that writer, starts a new timestamped file and drops the
 * oldest, while getFileWriter returns the cached writer until closeFileWriter clears it.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.LoggerException.LoggerException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class LogRotator {

    private String logsDumpLocation;
    private LinkedList<String> logfilesGeneratedTillNow;
    private String lastLogfile;
    private int queueSize;
    public int maxFileSize;
    private String logFileNamePrefix = "KonyLogger";
    private FileWriter lastLogFileWriter = null;

    public LogRotator(String logsDumpLocation, int queueSize, int maxFileSize) throws LoggerException {
        updateLogRotator(logsDumpLocation, queueSize, maxFileSize);
    }

    public void updateLogRotator(String logsDumpLocation, int queueSize, int maxFileSize) throws LoggerException {
        this.logsDumpLocation = logsDumpLocation;
        this.logfilesGeneratedTillNow = new LinkedList<String>();
        this.queueSize = queueSize;
        this.maxFileSize = maxFileSize;
        //get previous generated files
        File logsDirectory = new File(getLogDumpLocation());
        List<File> logfiles = new ArrayList<File>();
        // The location must be an existing directory, as listFiles returns null otherwise.
        for (File file : logsDirectory.listFiles()) {
            if (file.getName().toLowerCase(Locale.US).startsWith(logFileNamePrefix.toLowerCase(Locale.US))
                    && file.getName().toLowerCase(Locale.US).endsWith(".log".toLowerCase(Locale.US))) {
                logfiles.add(file);
            }
        }
        if (logfiles.size() > 0) {
            File[] logfilesGenerated = logfiles.toArray(new File[logfiles.size()]);
            //Sort log files by name, which carries the creation timestamp
            Arrays.sort(logfilesGenerated, new Comparator<File>() {
                @Override
                public int compare(File obj1, File obj2) {
                    return obj1.getName().compareToIgnoreCase(obj2.getName());
                }
            });

            for (File logfile : logfilesGenerated) {
                logfilesGeneratedTillNow.addLast(logfile.getPath());
            }
            // With queueSize 3 and five files found, the two oldest are removed from the front and
            // deleted.
            while (logfilesGeneratedTillNow.size() > this.queueSize) {
                String logfileToBeRemoved = logfilesGeneratedTillNow.removeFirst();
                File fileToBeRemoved = new File(logfileToBeRemoved);
                fileToBeRemoved.delete();
            }
        }

        // Reusing the newest existing file lets a restart keep appending to it.
        if (logfilesGeneratedTillNow.size() == 0)
            lastLogfile = getNewLogFile();
        else
            lastLogfile = logfilesGeneratedTillNow.getLast();

        // The old writer is closed on re-configuration, so getFileWriter opens the newly chosen file.
        closeFileWriter();
        lastLogFileWriter = getFileWriter();

    }

    private String getNewLogFile() {
        // logsDumpLocation is joined by plain concatenation, so it needs a trailing separator.
        String newLogFile = getLogDumpLocation() + logFileNamePrefix + DateTimeUtils.getCurrentTimeStamp() + ".log";
        logfilesGeneratedTillNow.addLast(newLogFile);
        return newLogFile;
    }

    public void rotateLogFile() throws LoggerException {
        closeFileWriter();
        lastLogfile = getNewLogFile();
        lastLogFileWriter = getFileWriter();
        // The new file is listed before trimming: with queueSize 3 and [a,b,c], adding d makes
        // four entries, so a is deleted.
        if (logfilesGeneratedTillNow.size() > this.queueSize) {
            String logfileToBeRemoved = logfilesGeneratedTillNow.removeFirst();
            File fileToBeRemoved = new File(logfileToBeRemoved);
            fileToBeRemoved.delete();
        }
    }

    public String getCurrentLogFile() {
        return lastLogfile;
    }

    public String getLogDumpLocation() {
        return logsDumpLocation;
    }

    public FileWriter getFileWriter() throws LoggerException {
        String logFilePath = getCurrentLogFile();
        // The cached writer is returned whatever lastLogfile now is, so callers close first after
        // changing the file.
        if (lastLogFileWriter != null)
            return lastLogFileWriter;
        try {
            // Append mode keeps the content of an existing file that is reopened.
            lastLogFileWriter = new FileWriter(logFilePath, true);
        } catch (IOException ex) {
            throw new LoggerException(304, ex.getMessage(), ex.getCause());
        }
        return lastLogFileWriter;
    }

    public void closeFileWriter() throws LoggerException {
        try {
            if (lastLogFileWriter != null)
                lastLogFileWriter.close();
            // If close throws, the field keeps the old writer and the failure surfaces as status
            // 305.
            lastLogFileWriter = null;
        } catch (IOException ex) {
            throw new LoggerException(305, ex.getMessage(), ex.getCause());
        }
    }
}
