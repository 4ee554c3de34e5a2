/*
 * Keeps two listings of a directory, the latest scan and the one before it, and reports the paths
 * added, deleted or changed between them. Each snapshot moves the current listing into the
 * previous slot, rescans from disk and recomputes the quota total from file lengths.
 * DirectoryMonitorRunner calls snapshot and then the path queries. All of these lock the tracker,
 * so a query sees one consistent pair of listings.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

/**
 *         This class is intended for exclusive use in <code>DirectoryMonitorRunner</code>
 */
final class DirectoryChangeTracker {

    private final File directory;
    final private DirectoryQuota quota;
    private final boolean recursive;
    private final Long latencyPeriod;
    private Collection<DirectoryEntry2> previousEntries;
    private Collection<DirectoryEntry2> currentEntries;


    public DirectoryChangeTracker(File directory, DirectoryQuota quota, boolean recursive, Long latencyPeriod) {
        Assert.notNull(directory);
        this.directory = directory;
        // A null quota becomes an UnlimitedDirectoryQuota, so the rest of this class uses quota
        // without null checks.
        this.quota = (quota != null) ? quota : new UnlimitedDirectoryQuota(null);
        this.recursive = recursive;
        this.latencyPeriod = latencyPeriod;
        previousEntries = CollectionTools.newLinkedList();
        currentEntries = CollectionTools.newLinkedList();
        // The initial scan fills the current listing, so the first scheduled snapshot compares
        // against existing contents rather than an empty list.
        snapshot();
    }

    public synchronized void addCurrentSize(long addSize){
        quota.updateCurrentValue(addSize);
    }

    public synchronized boolean isQuotaExceeded(){
        return quota.isExceeded();
    }

    public synchronized DirectoryChangeTracker snapshot() {
        // The total restarts at zero because scan re-adds every file length; sizes added through
        // addCurrentSize since the last scan are discarded here.
        quota.setCurrentValue(0);
    	previousEntries = currentEntries;
        currentEntries = CollectionTools.newLinkedList();
        scan(directory);
        return this;
    }

    public synchronized String[] addedPaths() {
        Collection<DirectoryEntry2> addedEntries =
            Algorithms.difference(currentEntries, previousEntries, new DirectoryMonitorNameComparator(this, null));
        return toPaths(addedEntries);
    }

    public synchronized String[] deletedPaths() {
        Collection<DirectoryEntry2> deletedEntries =
            Algorithms.difference(previousEntries, currentEntries, new DirectoryMonitorNameComparator(this, null));
        return toPaths(deletedEntries);
    }

    public synchronized String[] changedPaths() {
        Collection<DirectoryEntry2> changedEntries =
            Algorithms.difference(previousEntries, currentEntries, new Equal());
        return toPaths(changedEntries);
    }

    public boolean isInDirectory(String path) {
        String parentPath = new File(path).getParent();
        String dirPath = directory.getAbsolutePath();
        // Example with directory /data: when recursive, /data/a/b.txt has parent /data/a, which is
        // longer and starts with /data/, so it matches; when not recursive, the parent must equal
        // /data. The given path is not made absolute, so it must match in that form.
        return recursive && parentPath.length() > dirPath.length()
                ? parentPath.startsWith(dirPath + File.separatorChar)
                : parentPath.equals(dirPath);
    }

    private void scan(File directory) {
    	File[] files = directory.listFiles();
        if (files == null)
			return;
		// The cutoff is taken once per call, from the time this directory level starts being
		// listed.
		FileFilter fileFilter = new FileAgeFilter(this.latencyPeriod, null);
        for (File file : files) {
        	// Every listed file counts toward the quota, even ones the age filter leaves out;
        	// directories add zero.
        	this.quota.updateCurrentValue(file.isFile() ? file.length() : 0);

        	// Directories are always kept; files are kept only once they are older than the
        	// latency period.
        	if (fileFilter.accept(file) || file.isDirectory()){			
				currentEntries.add(new DirectoryEntry2(file));				
			}
			if (directory.isDirectory() && recursive) {	
				scan(file);
			}
        }
    }

    private String[] toPaths(Collection<DirectoryEntry2> entries) {
        String[] array = new String[entries.size()];
        int i = 0;
        for (DirectoryEntry2 entry : entries)
            array[i++] = entry.getPath();
        return array;
    }
}
