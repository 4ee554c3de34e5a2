/*
 * Timer task that calls System.gc() on each run, which only suggests a collection to the JVM.
 */
package com.elrorio.inet.mft.management.server;

import java.util.TimerTask;

class GarbageCollectTask
	extends TimerTask {

	final ServerApplication application;

	GarbageCollectTask(ServerApplication application) {
		this.application = application;
	}

	@Override
	public void run() {
		System.gc();
	}
}
