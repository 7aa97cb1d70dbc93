/*
 * UI-thread step that puts a decoded bitmap into the requesting view, and into any other views
 * ImageManager holds under the same file-and-size key. It applies the scale type when one was
 * given.
 */
package com.elrerel.image;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

public class ImageViewSetterRunnable implements Runnable {

	private Bitmap bitmap;
	private ImageView imageView;
	private String filePath;
	private String fileIdentifier;
	private ScaleType scaleType;

	public ImageViewSetterRunnable(Bitmap aBitmap, ImageView aImageView, String aFilePath, String aFileIdentifier, ScaleType aTargetScaleType) {
		this.bitmap = aBitmap;
		this.imageView = aImageView;
		this.filePath = aFilePath;
		this.fileIdentifier = aFileIdentifier;
		this.scaleType = aTargetScaleType;
	}
	
	@Override
	public void run() {
		
		// The tag is checked again on the UI thread because the view may have been re-tagged since
		// decoding. A view now tagged with another file is left untouched.
		if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(filePath)) {
			imageView.setImageBitmap(bitmap);
			if (scaleType != null) {
				imageView.setScaleType(scaleType);
			}
			imageView.invalidate();
		}
		
		// Other views waiting on the same key also get the bitmap, but only those whose tag still
		// equals the file path.
		ArrayList<ImageView> imagesViews = ImageManager.getImageViewsForFileIdentifier(fileIdentifier);
		if (imagesViews != null) {
			for (ImageView imageviewToBeFound : imagesViews) {
				if (imageviewToBeFound.getTag() != null && imageviewToBeFound.getTag().equals(filePath)) {
					imageviewToBeFound.setImageBitmap(bitmap);
					if (scaleType != null) {
						imageviewToBeFound.setScaleType(scaleType);
					}
					imageviewToBeFound.invalidate();
				}
			}
		}
		
		// Clears the references so the spent runnable does not keep the bitmap or view reachable.
		bitmap = null;
		imageView = null;
	}

}
