/*
 * Accepts files last modified strictly before a cutoff fixed at construction, computed as now
 * minus the age in milliseconds. A null age makes the cutoff the moment of construction.
 */
package com.elrorio.inet.mft.monitor;

import java.io.File;
import java.io.FileFilter;

class FileAgeFilter implements FileFilter {

    private final long cutoffTime;
    
	private FileAgeFilter(Long age) { 
    	long latencyPeriod = (age==null) ? 0 : age.longValue();
    	this.cutoffTime = System.currentTimeMillis() - latencyPeriod;    	
    }
    
    public boolean accept(File pathname) {
    	long lastModifiedTime = pathname.lastModified();
    	return lastModifiedTime < cutoffTime;
    }

    FileAgeFilter(Long age, PrivateAccessTag tag) {
        this(age);
    }

}
