package com.elrorio.inet;

/**
 * The times of the file that follows: modification and access time in milliseconds.
 */
public final class TimeValue implements Marker {

    private final long modifiedTime;
    private final long accessTime;

    public TimeValue(long modifiedTime, long accessTime) {
        this.modifiedTime = modifiedTime;
        this.accessTime = accessTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getAccessTime() {
        return accessTime;
    }
}
