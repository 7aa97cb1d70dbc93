package com.elrerel.download;

/**
 * Told by the DownloadHandler about the downloads.
 */
public interface DownloadListener {

	/** The download is queued. */
	void fileRegisterdToBeDownloaded(Download download);

	/** bytesRead more bytes of the download came in. */
	void downloadProgress(Download download, int bytesRead);

	/**
	 * The download is done (see download.isGelukt()). Return true when this listener handled it;
	 * the listeners after it then get fileDownloadedButAlreadyHandled.
	 */
	boolean fileDownloaded(Download download);

	/** The download is done and an earlier listener already handled it. */
	void fileDownloadedButAlreadyHandled(Download download);
}
