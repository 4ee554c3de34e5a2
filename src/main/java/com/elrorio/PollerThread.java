package com.elrorio;

/**
 * The background thread of a {@link FilePoller}: marks the poller running and
 * wakes every interval until the poller is stopped or the thread interrupted.
 */
class PollerThread extends Thread {
	private final FilePoller poller;

	PollerThread(FilePoller poller) {
		this.poller = poller;
		setDaemon(true);
	}

	public void run() {
		FilePoller.setRunning(poller, true);
		while (FilePoller.isRunning(poller) && FilePoller.getFile(poller) != null) {
			try {
				Thread.sleep(FilePoller.getInterval(poller));
			} catch (InterruptedException e) {
				FilePoller.setRunning(poller, false);
			}
		}
	}
}
