/*
 * Wraps a Bitmap or a BitmapDrawable (possibly loaded from a resource id) and draws a new
 * ARGB_8888 bitmap scaled by separate X and Y factors, which start at 1. Callers set the factors
 * with setScale and then call drawBitmap. getWidth and getHeight report the unscaled source size,
 * or 0 when there is no source. Each constructor sets only one of the two sources.
 */
package com.elrerel.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.elrerel.defaultClasses.BaseModel;

public class ImageScaler {

	private Bitmap bitmap;
	private BitmapDrawable drawable;
	private float scaleX;
	private float scaleY;

	public ImageScaler(Bitmap aBitmap) {
		this.bitmap = aBitmap;
		setup();
	}

	public ImageScaler(BitmapDrawable aBitmapDrawable) {
		this.drawable = aBitmapDrawable;
		setup();
	}

	public ImageScaler(int aResourceImage) {
		// Loaded through the current activity's resources. The cast fails if the resource is not a
		// bitmap drawable.
		this.drawable = (BitmapDrawable) BaseModel.getActivity().getResources().getDrawable(aResourceImage);
		setup();
	}

	public Bitmap drawBitmap() {

		Bitmap bmp;

		if (bitmap != null) {
			// Target size is the source size times the factor, converted through
			// BaseModel.floatStringToInt. For example, width 200 at scale 0.5 is passed as the
			// string "100.0".
			int widthAfterScaling = BaseModel.floatStringToInt(String.valueOf(bitmap.getWidth() * scaleX));
			int heightAfterScaling = BaseModel.floatStringToInt(String.valueOf(bitmap.getHeight() * scaleY));

			bmp = Bitmap.createBitmap(widthAfterScaling, heightAfterScaling, Config.ARGB_8888);
		} else if (drawable != null){
			// For a drawable, its minimum width and height serve as the source size.
			int widthAfterScaling = BaseModel.floatStringToInt(String.valueOf(drawable.getMinimumWidth() * scaleX));
			int heightAfterScaling = BaseModel.floatStringToInt(String.valueOf(drawable.getMinimumHeight() * scaleY));

			bmp = Bitmap.createBitmap(widthAfterScaling, heightAfterScaling, Config.ARGB_8888);
		} else {
			bmp = null;
		}

		if (bmp != null) {
			// The same factors scale the drawing, so the source fills the new bitmap starting at
			// its top-left corner.
			Matrix scale = new Matrix();
			scale.postScale(scaleX, scaleY);

			Paint aPaint = new Paint();
			aPaint.setAntiAlias(true);
			// Anti-aliasing and bitmap filtering smooth edges and pixels when the image is shrunk
			// or enlarged.
			aPaint.setFilterBitmap(true);

			Canvas scaledCanvas = new Canvas(bmp);
			if (bitmap != null) {
				scaledCanvas.drawBitmap(bitmap, scale, aPaint);
			} else if (drawable != null) {
				scaledCanvas.drawBitmap(drawable.getBitmap(), scale, aPaint);
			}
		}

		return bmp;
	}

	public int getHeight() {
		if (bitmap != null) {
			return bitmap.getHeight();
		} else if (drawable != null) {
			return drawable.getMinimumHeight();
		} else {
			return 0;
		}
	}

	public int getWidth() {
		if (bitmap != null) {
			return bitmap.getWidth();
		} else if (drawable != null){
			return drawable.getMinimumWidth();
		} else {
			return 0;
		}
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	private void setup() {
		this.scaleX = 1.0f;
		this.scaleY = 1.0f;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public BitmapDrawable getDrawable() {
		return drawable;
	}
	
	
	
}
