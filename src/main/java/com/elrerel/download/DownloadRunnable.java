/*
 * Worker run on the download pool. It fetches one URL with HTTP GET and buffers the whole body in
 * memory, reporting progress after each read. It then writes the body to app-private storage under
 * the download's file name, records the outcome and notifies DownloadHandler.
 * BaseModel.setActivityStillNeeded is set to true for the duration of the work and to false
 * afterwards.
 */
package com.elrerel.download;

import android.content.Context;

import com.elrerel.defaultClasses.BaseModel;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRunnable implements Runnable {

	private Download download;
	
	public DownloadRunnable(Download aDownload) {
		this.download = aDownload;
	}
	
	@Override
	public void run() {
		BaseModel.setActivityStillNeeded(true);
		
		try {
			startDownload();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Drops the reference so the finished runnable no longer holds the download.
		this.download = null;
		
		BaseModel.setActivityStillNeeded(false);
	}

	private void startDownload() {
		
		boolean willBeSuccessfull = false;
		try {
			
			HttpURLConnection connection = (HttpURLConnection) new URL(download.getUrl()).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Connection", "Keep-Alive");

			InputStream input = connection.getInputStream();
			
			// getContentLength is -1 when the server sends no length. A non-positive value falls
			// back to the custom header, which defaults to 0.
			int fileSize = connection.getContentLength();
			if (fileSize <= 0) {
				fileSize = connection.getHeaderFieldInt("FrisBEE-Content-Lengte-Fallback", 0);
			}
			
			// A size of 0 still proceeds. Only a negative fallback value skips the transfer,
			// leaving the download marked unsuccessful.
			if (fileSize >= 0) {
				
				download.setFileSize(fileSize);
				
				// The size only sets the initial capacity; the buffer grows if the body turns out
				// larger.
				ByteArrayOutputStream stream = new ByteArrayOutputStream(fileSize);
				
				byte[] buffer = new byte[8192];
				int readBytes = -1;
				// Each chunk of up to 8192 bytes is added to the running total and broadcast with
				// its own length.
				while ((readBytes = input.read(buffer)) != -1) {
					stream.write(buffer, 0, readBytes);
					
					download.addAmountDownloadedSoFar(readBytes);
					DownloadHandler.broadcastDownloadListenerProgress(download, readBytes);
				}
				input.close();
				// The file is written only after the whole body has arrived, so a failed read
				// leaves no partial file. MODE_PRIVATE replaces any existing file with that name.
				FileOutputStream fileOutputStream = BaseModel.getContext().openFileOutput(download.getFileName(), Context.MODE_PRIVATE);
				fileOutputStream.write(stream.toByteArray());
				fileOutputStream.close();
				
				willBeSuccessfull = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached after success and after any caught exception, so listeners hear the outcome
		// before the download leaves the queue.
		this.download.setGelukt(willBeSuccessfull);
		DownloadHandler.broadcastDownloadedListenerEvent(download);
		DownloadHandler.downloadCompleted(download);
	}
}
