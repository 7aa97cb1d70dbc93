package com.elrerel.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the worker threads of the download pool: named, below normal priority and daemon, so
 * they never keep the process alive.
 */
public class DownloadThreadFactory implements ThreadFactory {

	private final AtomicInteger nummer = new AtomicInteger(1);

	public DownloadThreadFactory() {
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// The counter is atomic and starts at 1, so names stay unique (Download-1, Download-2,
		// ...) even when the pool makes threads at the same time.
		Thread thread = new Thread(runnable, "Download-" + nummer.getAndIncrement());
		thread.setDaemon(true);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		return thread;
	}
}
