package com.elrorio;

import java.io.File;

/**
 * Watches local directories for added, removed and changed files with a
 * background {@link DirectoryWatcher}.
 */
public class DirectoryMonitor2 {
    private final File[] directories;
    private final long interval;
    private boolean running;

    /**
     * @param directories the directories to watch.
     * @param interval    the milliseconds between two scans.
     */
    public DirectoryMonitor2(File[] directories, long interval) {
        this.directories = directories;
        this.interval = interval;
    }

    /**
     * Starts watching, unless already started.
     */
    public synchronized void start() {
        if (!running) {
            DirectoryWatcher watcher = new DirectoryWatcher(this);
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    static File[] getDirectories(DirectoryMonitor2 monitor) {
        return monitor.directories;
    }

    static boolean setRunning(DirectoryMonitor2 monitor, boolean value) {
        synchronized (monitor) {
            monitor.running = value;
        }
        return value;
    }

    static long getInterval(DirectoryMonitor2 monitor) {
        return monitor.interval;
    }
}
