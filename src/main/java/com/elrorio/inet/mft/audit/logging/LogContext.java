package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.ListingCodec;

/**
 * Defines properties of a log file.
 *
 */
public interface LogContext {

    ListingCodec getSettings();

    LogFile getLogFile();

    boolean isEnabled();
}
