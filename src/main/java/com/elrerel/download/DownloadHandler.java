/*
 * Process-wide download queue and listener registry, held entirely in static fields. downloadFile
 * admits a download only when no queued entry has the same identifier. It then submits it to a
 * four-thread pool as a DownloadRunnable and tells listeners it was registered. The runnable
 * reports progress and completion through the broadcast methods and finally calls
 * downloadCompleted to drop it from the queue. onAppClose shuts the pool down and empties both
 * lists, and the next downloadFile call builds a new pool.
 */
package com.elrerel.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadHandler {

	/**
	 * These lists are synchronized, but compound steps such as iteration and check-then-add are
	 * also guarded by the lock objects below.
	 */
	private static List<DownloadListener> listeners = Collections.synchronizedList(new ArrayList<DownloadListener>());
	private static List<Download> downloads = Collections.synchronizedList(new ArrayList<Download>());
	private static ExecutorService threadPool;
	private static final Object downloadsLockObject = new Object();
	private static final Object listenersLockObject = new Object();
	
	public static void addDownloadListener(DownloadListener aListener) {
		listeners.add(aListener);
	}
	
	public static void removeDownloadListener(DownloadListener aListener) {
		if (listeners != null) {
			listeners.remove(aListener);
		}
	}
	
	private static void broadcastDownloadRegisterListenerEvent(Download aDownload) {
		synchronized (listenersLockObject) {
			// Iterating a copy lets listeners be added or removed during a callback without a
			// ConcurrentModificationException.
			for (DownloadListener aListener : new ArrayList<DownloadListener>(listeners)) {
				aListener.fileRegisterdToBeDownloaded(aDownload);
			}
		}
	}
	
	public static void broadcastDownloadListenerProgress(Download aDownload, int aBytesRead) {
		synchronized (listenersLockObject) {
			for (DownloadListener aListener : new ArrayList<DownloadListener>(listeners)) {
				aListener.downloadProgress(aDownload, aBytesRead);
			}
		}
	}
	
	public static void broadcastDownloadedListenerEvent(Download aDownload) {
		synchronized (listenersLockObject) {
			// Listeners are asked in registration order, and the first one to return true from
			// fileDownloaded claims the result. With A returning false and B returning true,
			// listener C gets only fileDownloadedButAlreadyHandled.
			boolean beenHandled = false;
			for (DownloadListener aListener : new ArrayList<DownloadListener>(listeners)) {
				if (beenHandled == false) {
					beenHandled = aListener.fileDownloaded(aDownload);
				} else {
					aListener.fileDownloadedButAlreadyHandled(aDownload);
				}
			}
		}
		// Runs after every listener has been notified, so the attached instance is dropped only
		// once all of them have seen it.
		aDownload.setInstance(null);
	}
	
	/**
	 * Class-level synchronization keeps two concurrent calls from each creating a pool.
	 */
	public synchronized static void downloadFile(Download aDownload) {
		if (threadPool == null) {
			threadPool = Executors.newFixedThreadPool(4, new DownloadThreadFactory());
		}
		
		synchronized (downloadsLockObject) {
			if (downloads != null && aDownload != null) {
			
				boolean alreadyDownloading = false;
				
				// Duplicates are matched by identifier, that is, by URL. A repeated request is not
				// queued; only its instance is cleared.
				for (Download aDownloadInTheList : downloads) {
					if (aDownloadInTheList.getIdentifier() != null && aDownloadInTheList.getIdentifier().equals(aDownload.getIdentifier())) {
						alreadyDownloading = true;
						break;
					}
				}
				
				if (alreadyDownloading == false) {
					downloads.add(aDownload);
					threadPool.submit(new DownloadRunnable(aDownload));
					broadcastDownloadRegisterListenerEvent(aDownload);
				} else {
					aDownload.setInstance(null);
				}
			}
		}
	}
	
	/**
	 * Removal goes through Download.equals, so the entry with the same URL is removed.
	 */
	public static void downloadCompleted(Download download) {
		synchronized (downloadsLockObject) {
			if (downloads != null) {
				downloads.remove(download);
			}
		}
	}
	
	public static boolean isDownloadInQueueWithDownloadIdentifier(Object aDownloadIdentifier) {
		// Holds the downloads lock for the whole scan, so the list cannot change mid-iteration.
		synchronized (downloadsLockObject) {
			for (Download download : downloads) {
				if (download.getIdentifier().equals(aDownloadIdentifier)) {
					return true;
				}
			}
			return false;
		}
	}

	public static void onAppClose() {
		if (threadPool != null) {
			// shutdown lets submitted downloads finish but accepts no new work. Nulling the field
			// makes downloadFile create a new pool later.
			threadPool.shutdown();
			threadPool = null;
		}
		if (listeners != null) {
			listeners.clear();
		}
		if (downloads != null) {
			downloads.clear();
		}
	}
}
