package com.elrorio.inet.mft.audit.logging;

import java.io.File;

/**
 * Defines properties for various types of rotation-based on file size or date.
 *
 */
public interface LogFile {

    /**
     * Defines the date pattern
     */
    String datePattern = "yyyy-MM-dd";
    /**
     * Defines the file suffix
     */
    String logSuffix = ".log";

    /**
     * Returns the directory under which all log files are stored.
     */
    String getDirectory();

    /**
     * Returns the current log file.
     */
    File currentFile();

    /**
     * Determines if the given log file is due for log rotation.
     */
    boolean isRotationDue(File logFile);
}
