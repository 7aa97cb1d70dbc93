package com.elrerel.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartFoto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads photos from files, sampled and scaled to the size they are shown at, with a memory cache.
 * Decoding runs on background threads; bitmaps are set into the views on the main thread.
 */
public class ImageManager {

	private static final String TAG = "ImageManager";
	// largest side of a bitmap when no size is asked
	private static final int MAX_ZIJDE = 2048;

	private static LruCache<String, Bitmap> memoryCache;
	// identifiers (path + width + height) that an ImageRunnable is working on
	private static final Set<String> filesAlreadyInQueue = ConcurrentHashMap.newKeySet();
	// views that asked for an identifier while it was already queued
	private static final HashMap<String, ArrayList<WeakReference<ImageView>>> wachtendeImageViews = new HashMap<String, ArrayList<WeakReference<ImageView>>>();
	// newest crop request per view, so an older result does not overwrite a newer one
	private static final WeakHashMap<ImageView, Integer> bijsnijdVerzoeken = new WeakHashMap<ImageView, Integer>();
	private static final AtomicInteger verzoekTeller = new AtomicInteger();
	private static ExecutorService executor;
	private static Handler mainHandler;

	private ImageManager() {
	}

	//------------------------------------------ Loading into views -------------------------------------------//

	/**
	 * Shows the photo in the view: the view's tag becomes filePath and an ImageRunnable decodes it in
	 * the background, unless the same file at the same size is already queued (the view then gets
	 * that result).
	 */
	public static void loadImage(String filePath, int reqWidth, int reqHeight, ImageView imageView) {
		if (imageView == null) return;
		// The tag is set before any early return, so it always names the newest request, even an
		// empty one.
		imageView.setTag(filePath);
		if (filePath == null || filePath.length() == 0) {
			imageView.setImageDrawable(null);
			return;
		}
		// This is the key fetchBitmapScaled builds for keepAspectRatio true and orientation 0, so
		// a bitmap cached there is found here.
		Bitmap cached = getFromCache(cacheKey(filePath, reqWidth, reqHeight, true, 0));
		if (cached != null) {
			imageView.setImageBitmap(cached);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			return;
		}
		// no old picture of a reused view while loading
		imageView.setImageDrawable(null);
		// This dedup key holds only path and size, unlike cacheKey, which also holds aspect and
		// orientation.
		String identifier = filePath + reqWidth + reqHeight;
		// The check and add on filesAlreadyInQueue and the waiting list happen under one lock, so
		// a request cannot slip between them or between them and the remove in
		// getImageViewsForFileIdentifier.
		synchronized (wachtendeImageViews) {
			if (filesAlreadyInQueue.contains(identifier)) {
				ArrayList<WeakReference<ImageView>> wachtend = wachtendeImageViews.get(identifier);
				if (wachtend == null) {
					wachtend = new ArrayList<WeakReference<ImageView>>();
					wachtendeImageViews.put(identifier, wachtend);
				}
				wachtend.add(new WeakReference<ImageView>(imageView));
				return;
			}
			filesAlreadyInQueue.add(identifier);
		}
		getExecutor().execute(new ImageRunnable(filePath, reqWidth, reqHeight, true, true, imageView, ScaleType.CENTER_CROP, 0));
	}

	/** The identifiers being loaded; ImageRunnable removes its own when done. */
	public static Set<String> getFilesAlreadyInQueue() {
		return filesAlreadyInQueue;
	}

	/**
	 * The views that asked for this identifier while it was queued (null when none). They are
	 * handed out once.
	 */
	public static ArrayList<ImageView> getImageViewsForFileIdentifier(String fileIdentifier) {
		ArrayList<WeakReference<ImageView>> wachtend;
		synchronized (wachtendeImageViews) {
			// Removing under the lock hands each waiting list out once; a later call for the same
			// identifier gets null.
			wachtend = wachtendeImageViews.remove(fileIdentifier);
		}
		if (wachtend == null) return null;
		ArrayList<ImageView> result = new ArrayList<ImageView>(wachtend.size());
		for (WeakReference<ImageView> reference : wachtend) {
			ImageView imageView = reference.get();
			// Views collected in the meantime are dropped, so the result may be empty rather than
			// null.
			if (imageView != null) result.add(imageView);
		}
		return result;
	}

	//------------------------------------------ Decoding -------------------------------------------//

	/**
	 * Decodes the file sampled to about the asked size and scales it to that size. With
	 * keepAspectRatio the picture keeps its proportions and fits inside reqWidth x reqHeight; a
	 * size of 0 follows from the other side (both 0: the picture's own size, at most 2048). The
	 * asked size is that of the picture after turning it by orientation degrees. Returns null when
	 * the file cannot be decoded.
	 */
	public static Bitmap fetchBitmapScaled(String path, int reqWidth, int reqHeight, boolean keepAspectRatio, boolean storeInCache, int orientation) {
		if (path == null || path.length() == 0) return null;
		// Any angle becomes 0..359, negatives too: -90 gives 270.
		int graden = ((orientation % 360) + 360) % 360;
		String key = cacheKey(path, reqWidth, reqHeight, keepAspectRatio, graden);
		// With storeInCache false the cache is neither read nor written.
		if (storeInCache) {
			Bitmap cached = getFromCache(key);
			if (cached != null) return cached;
		}

		BitmapFactory.Options bounds = getBitmapImageOptions(path);
		// An unreadable file or empty path gives -1 here, which stops decoding.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

		// size of the picture as shown (after turning)
		boolean gedraaid = graden == 90 || graden == 270;
		// Example: a 4000x3000 file at 90 degrees is shown as 3000x4000.
		int bronBreedte = gedraaid ? bounds.outHeight : bounds.outWidth;
		int bronHoogte = gedraaid ? bounds.outWidth : bounds.outHeight;
		int[] doel = berekenDoelMaat(bronBreedte, bronHoogte, reqWidth, reqHeight, keepAspectRatio);

		// target size in the orientation of the file
		int doelBreedteBestand = gedraaid ? doel[1] : doel[0];
		int doelHoogteBestand = gedraaid ? doel[0] : doel[1];

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = berekenInSampleSize(bounds.outWidth, bounds.outHeight, doelBreedteBestand, doelHoogteBestand);
			Bitmap gedecodeerd = BitmapFactory.decodeFile(path, options);
			if (gedecodeerd == null) return null;

			Matrix matrix = new Matrix();
			// The sampled bitmap is never smaller than the target along both sides, so this scale
			// gives the exact target size, down or, when the target is larger than the picture,
			// up.
			matrix.postScale((float) doelBreedteBestand / gedecodeerd.getWidth(), (float) doelHoogteBestand / gedecodeerd.getHeight());
			// Turning comes after scaling, so the result has the shown orientation at doel[0] x
			// doel[1].
			if (graden != 0) matrix.postRotate(graden);
			Bitmap resultaat = Bitmap.createBitmap(gedecodeerd, 0, 0, gedecodeerd.getWidth(), gedecodeerd.getHeight(), matrix, true);
			// createBitmap may hand back the same bitmap; recycling it then would break the
			// result.
			if (resultaat != gedecodeerd) gedecodeerd.recycle();

			if (storeInCache) putInCache(key, resultaat);
			return resultaat;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory decoding " + path);
			// Emptying the cache frees memory for later decodes; this call still returns null.
			clearMemoryCache();
			return null;
		}
	}

	/** Reads only the size of the picture (outWidth/outHeight; -1 when it is no picture). */
	public static BitmapFactory.Options getBitmapImageOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (path != null && path.length() > 0) {
			BitmapFactory.decodeFile(path, options);
		} else {
			// -1 matches what the decoder reports for a non-picture, so callers need only one
			// check.
			options.outWidth = -1;
			options.outHeight = -1;
		}
		return options;
	}

	/**
	 * Shows the (cut) photo of a postcard position: decoded in the background, cut to the chosen
	 * part when isUitsnede() (offsetx, offsety, breedteUitsnede, hoogteUitsnede in pixels of the
	 * file), scaled to width x height and set into the view on the main thread. A size of 0 follows
	 * from the cut. The view's tag is left alone.
	 */
	public static void fetchBitmapAnsichtkaartBijgesneden(AnsichtKaartFoto ansichtKaartFoto, final int width, final int height, final ImageView imageView) {
		if (ansichtKaartFoto == null || imageView == null) return;
		final String path = ansichtKaartFoto.getData();
		if (path == null || path.length() == 0) return;
		final boolean uitsnede = ansichtKaartFoto.isUitsnede();
		final int offsetx = ansichtKaartFoto.getOffsetx();
		final int offsety = ansichtKaartFoto.getOffsety();
		final int breedteUitsnede = ansichtKaartFoto.getBreedteUitsnede();
		final int hoogteUitsnede = ansichtKaartFoto.getHoogteUitsnede();

		// Each call gets a higher number; only the newest request per view may set its bitmap.
		final int verzoek = verzoekTeller.incrementAndGet();
		synchronized (bijsnijdVerzoeken) {
			// The map holds views weakly, so views that are gone do not keep their entries.
			bijsnijdVerzoeken.put(imageView, verzoek);
		}
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = maakBijgesnedenBitmap(path, uitsnede, offsetx, offsety, breedteUitsnede, hoogteUitsnede, width, height);
				// A failed cut leaves the view as it was; there is no placeholder.
				if (bitmap == null) return;
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						Integer nieuwste;
						synchronized (bijsnijdVerzoeken) {
							nieuwste = bijsnijdVerzoeken.get(imageView);
						}
						// a newer request for this view wins
						if (nieuwste != null && nieuwste == verzoek) {
							imageView.setImageBitmap(bitmap);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							imageView.invalidate();
						}
					}
				});
			}
		});
	}

	private static Bitmap maakBijgesnedenBitmap(String path, boolean uitsnede, int offsetx, int offsety, int breedteUitsnede, int hoogteUitsnede, int width, int height) {
		BitmapFactory.Options bounds = getBitmapImageOptions(path);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

		// the part to show, within the picture
		Rect deel = new Rect(0, 0, bounds.outWidth, bounds.outHeight);
		// A cut with a width or height of 0 or less is ignored and the whole picture is shown.
		if (uitsnede && breedteUitsnede > 0 && hoogteUitsnede > 0) {
			// The cut is clamped into the picture. Example: 1000 wide, offsetx 900 and width 300
			// gives 900..1000.
			int links = Math.max(0, Math.min(offsetx, bounds.outWidth - 1));
			int boven = Math.max(0, Math.min(offsety, bounds.outHeight - 1));
			int rechts = Math.min(bounds.outWidth, links + breedteUitsnede);
			int onder = Math.min(bounds.outHeight, boven + hoogteUitsnede);
			deel.set(links, boven, rechts, onder);
		}

		// The cut rectangle is in the key, so different cuts of one file at one size get separate
		// entries.
		String key = cacheKey(path, width, height, true, 0) + "_" + deel.flattenToString();
		Bitmap cached = getFromCache(key);
		if (cached != null) return cached;

		// width x height already has the shape of the cut; a side of 0 follows from the cut
		int[] doel = berekenDoelMaat(deel.width(), deel.height(), width, height, false);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The sample is chosen on the cut, not the whole file, so the cut keeps at least the
			// target's pixels. Example: a 1000x800 cut to 250x200 gives 4.
			options.inSampleSize = berekenInSampleSize(deel.width(), deel.height(), doel[0], doel[1]);
			Bitmap gedecodeerd = BitmapFactory.decodeFile(path, options);
			if (gedecodeerd == null) return null;

			// the part in pixels of the sampled bitmap
			float factorX = (float) gedecodeerd.getWidth() / bounds.outWidth;
			float factorY = (float) gedecodeerd.getHeight() / bounds.outHeight;
			// x and y stay inside the bitmap, and w and h are at least 1 and end at its edge, so
			// createBitmap gets bounds it accepts.
			int x = Math.min(gedecodeerd.getWidth() - 1, Math.round(deel.left * factorX));
			int y = Math.min(gedecodeerd.getHeight() - 1, Math.round(deel.top * factorY));
			int w = Math.max(1, Math.min(gedecodeerd.getWidth() - x, Math.round(deel.width() * factorX)));
			int h = Math.max(1, Math.min(gedecodeerd.getHeight() - y, Math.round(deel.height() * factorY)));

			Matrix matrix = new Matrix();
			matrix.postScale((float) doel[0] / w, (float) doel[1] / h);
			Bitmap resultaat = Bitmap.createBitmap(gedecodeerd, x, y, w, h, matrix, true);
			if (resultaat != gedecodeerd) gedecodeerd.recycle();

			putInCache(key, resultaat);
			return resultaat;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory cutting " + path);
			clearMemoryCache();
			return null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "cannot cut " + path, e);
			return null;
		}
	}

	//------------------------------------------ Resources and cache -------------------------------------------//

	public static Drawable fetchDrawableResource(int drawableRes) {
		Context context = BaseModel.getContext();
		// There is no context before BaseModel has one; callers get null.
		if (context == null) return null;
		try {
			return context.getDrawable(drawableRes);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "drawable not found: " + drawableRes);
			return null;
		}
	}

	public static void clearMemoryCache() {
		getMemoryCache().evictAll();
	}

	//------------------------------------------ Helpers -------------------------------------------//

	/**
	 * The size to scale a picture of bronBreedte x bronHoogte to. With keepAspectRatio it fits
	 * inside the asked size; a side of 0 follows from the other.
	 */
	private static int[] berekenDoelMaat(int bronBreedte, int bronHoogte, int reqWidth, int reqHeight, boolean keepAspectRatio) {
		int breedte;
		int hoogte;
		if (reqWidth <= 0 && reqHeight <= 0) {
			// With no size asked, the longest side is capped at 2048 and never enlarged. Example:
			// 4000x3000 gives 2048x1536.
			float schaal = Math.min(1f, (float) MAX_ZIJDE / Math.max(bronBreedte, bronHoogte));
			breedte = Math.round(bronBreedte * schaal);
			hoogte = Math.round(bronHoogte * schaal);
		} else if (reqHeight <= 0) {
			breedte = reqWidth;
			// Example: width 500 for 4000x3000 gives height 375.
			hoogte = Math.round((float) bronHoogte * reqWidth / bronBreedte);
		} else if (reqWidth <= 0) {
			hoogte = reqHeight;
			breedte = Math.round((float) bronBreedte * reqHeight / bronHoogte);
		} else if (keepAspectRatio) {
			float schaal = Math.min((float) reqWidth / bronBreedte, (float) reqHeight / bronHoogte);
			breedte = Math.round(bronBreedte * schaal);
			hoogte = Math.round(bronHoogte * schaal);
		} else {
			breedte = reqWidth;
			hoogte = reqHeight;
		}
		// At least 1 pixel, so the scale matrix and createBitmap never get a size of 0.
		return new int[]{Math.max(1, breedte), Math.max(1, hoogte)};
	}

	/** The largest power of two that keeps the decoded picture at least the target size. */
	private static int berekenInSampleSize(int breedte, int hoogte, int doelBreedte, int doelHoogte) {
		int inSampleSize = 1;
		// Example: 4000x3000 to 1000x750 gives 2, then 4; at 8 the width 500 is below 1000, so the
		// result is 4.
		while ((breedte / (inSampleSize * 2)) >= doelBreedte && (hoogte / (inSampleSize * 2)) >= doelHoogte) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static String cacheKey(String path, int reqWidth, int reqHeight, boolean keepAspectRatio, int orientation) {
		return path + "_" + reqWidth + "x" + reqHeight + "_" + keepAspectRatio + "_" + orientation;
	}

	private static Bitmap getFromCache(String key) {
		Bitmap bitmap = getMemoryCache().get(key);
		// A recycled bitmap cannot be drawn; it is dropped and counted as a miss.
		if (bitmap != null && bitmap.isRecycled()) {
			getMemoryCache().remove(key);
			return null;
		}
		return bitmap;
	}

	private static void putInCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) getMemoryCache().put(key, bitmap);
	}

	private static synchronized LruCache<String, Bitmap> getMemoryCache() {
		if (memoryCache == null) {
			// an eighth of the memory the app may use, in kilobytes
			int cacheGrootte = (int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8);
			memoryCache = new LruCache<String, Bitmap>(cacheGrootte) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// At least 1 KB, so very small bitmaps still count toward the limit.
					return Math.max(1, bitmap.getByteCount() / 1024);
				}
			};
		}
		return memoryCache;
	}

	private static synchronized ExecutorService getExecutor() {
		// A shut-down pool is replaced, so later loads still run.
		if (executor == null || executor.isShutdown()) {
			// Three daemon threads below normal priority: decoding never keeps the process alive
			// and yields to the UI thread.
			executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
				private final AtomicInteger nummer = new AtomicInteger(1);

				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "ImageManager-" + nummer.getAndIncrement());
					thread.setDaemon(true);
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			});
		}
		return executor;
	}

	private static synchronized Handler getMainHandler() {
		Looper mainLooper = Looper.getMainLooper();
		// Rebuilt when its looper is no longer the main looper, so posts always reach the UI
		// thread.
		if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
			mainHandler = new Handler(mainLooper);
		}
		return mainHandler;
	}
}
