package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.ListingCodec;

/**
 * Defines properties which can be set on a log file.
 *
 */
public interface LogConfigurable {

    void setSettings(ListingCodec settings);

    void setLogFile(LogFile logFile);

    void setEnabled(boolean enabled);
}
