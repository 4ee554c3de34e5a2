package com.elrorio;

import java.io.File;
import java.util.Vector;

/**
 * Monitors a local File using a background polling thread.
  */

public class FilePoller {
	
	private File file;
	private Vector listeners;
	private int interval;
	private boolean running;
	private PollerThread pollerThread;
	
	/**
	 * constructs this object with the given file and interval.
	 * 
	 * @param file
	 *            the File to watch.
	 * @param interval
	 *            the interval to wait between checks.
	 */
	public FilePoller(File file, int interval) {
		this.running = false;
		this.listeners = new Vector();
		this.file = file;
		this.interval = interval;
	}

	/**
	 * use this method to start monitoring the File.
	 */
	public void start() {
		synchronized (this) {
			if (!running) {
				pollerThread = new PollerThread(this);
				pollerThread.start();
			}
		}
	}

	/**
	 * use this method to stop monitoring the File.
	 */
	public void stop() {
		running = false;
	}

	static boolean setRunning(FilePoller poller, boolean val) {
		poller.running = val;
		return val;
	}
	
	static File getFile(FilePoller poller) {
		return poller.file;
	}

	static boolean isRunning(FilePoller poller) {
		return poller.running;
	}

	static int getInterval(FilePoller poller) {
		return poller.interval;
	}
}
