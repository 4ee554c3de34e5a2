/*
 * Quota that never reports exceeded but still accumulates its total; the tracker substitutes it
 * when no quota is configured.
 */
package com.elrorio.inet.mft.monitor;

class UnlimitedDirectoryQuota extends DirectoryQuota {

    private UnlimitedDirectoryQuota() {}

    @Override public boolean isExceeded() {
        return false;
    }

    UnlimitedDirectoryQuota(PrivateAccessTag tag) {
        this();
    }
}
