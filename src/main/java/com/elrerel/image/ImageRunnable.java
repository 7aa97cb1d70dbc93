/*
 * Background task that decodes one image file at a requested size and passes the bitmap to the UI
 * thread for display. Decoding is skipped when the target view's tag no longer equals the file
 * path.
 */
package com.elrerel.image;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseModel;

public class ImageRunnable implements Runnable {

	private String filePath;
	private int reqWidth;
	private int reqHeight;
	private boolean keepAspectRatio;
	private boolean storeInCache;
	private ImageView imageView;
	private int orientation;
	private ScaleType scaleType;

	public ImageRunnable(String aFilePath, int aReqWidth, int aReqHeight, boolean aKeepAspectRatio, boolean aStoreInCache, ImageView aImageView, ScaleType aScaleType, int aOrientation) {
		this.filePath = aFilePath;
		this.reqWidth = aReqWidth;
		this.reqHeight = aReqHeight;
		this.keepAspectRatio = aKeepAspectRatio;
		this.storeInCache = aStoreInCache;
		this.imageView = aImageView;
		this.orientation = aOrientation;
		this.scaleType = aScaleType;
	}
	
	@Override
	public void run() {
		// Queue key built by plain concatenation: "/a.png" at 100 by 200 gives "/a.png100200".
		// ImageViewSetterRunnable uses the same key to find other views waiting for this image.
		String tempFileNameAndIdentifier = this.filePath + reqWidth + reqHeight;
		if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(filePath)) {
			Bitmap bitmap = ImageManager.fetchBitmapScaled(filePath, reqWidth, reqHeight, keepAspectRatio, storeInCache, this.orientation);
			BaseActivity activity = BaseModel.getActivity();
			// Posts to the UI thread only when an activity exists and its status is at or below
			// STATUS_PAUSED in BaseActivity's ordering.
			if (activity != null && activity.getActivityStatus() <= BaseActivity.STATUS_PAUSED) {
				activity.runOnUiThread(new ImageViewSetterRunnable(bitmap, this.imageView, this.filePath, tempFileNameAndIdentifier, scaleType));
			}
		}
		// Runs even when decoding was skipped, so the same file and size can be queued again.
		ImageManager.getFilesAlreadyInQueue().remove(tempFileNameAndIdentifier);
		filePath = null;
		imageView = null;
	}

}
