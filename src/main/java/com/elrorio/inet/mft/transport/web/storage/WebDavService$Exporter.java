package com.elrorio.inet.mft.transport.web.storage;

public interface WebDavService$Exporter {

    /**
     * Sets whether http is allowed.
     * @param isAllowed <code>true</code> if http is allowed, <code>false</code> otherwise
     */
    void setHttpAllowed(boolean isAllowed);

    /**
     * Sets whether https is allowed.
     * @param isAllowed <code>true</code> if https is allowed, <code>false</code> otherwise
     */
    void setHttpsAllowed(boolean isAllowed);

    void setAppletAllowed(boolean isAllowed);
}
