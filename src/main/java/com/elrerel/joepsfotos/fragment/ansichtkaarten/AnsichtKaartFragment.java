/*
 * Fills the photo slots of one picture postcard and lets the user change them. The layout comes
 * from the arguments. Each ImageView in it carries a numeric position tag, and the handler from
 * SnappicFactory holds one AnsichtKaartFoto per position. Tapping a slot stores its position in
 * gekozenPositie and opens the KnoppenOverlay menu. The menu starts the camera (request 5), the
 * gallery picker (10), the crop screen (15) or a delete. onActivityResult writes the returned
 * image or crop into the handler and calls zetPlaatjesOpnieuw, which reloads every slot and
 * reports fragmentDone once each found view has a load started.
 */
package com.elrerel.joepsfotos.fragment.ansichtkaarten;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.elrerel.defaultClasses.BaseFragment;
import com.elrerel.image.ImageManager;
import com.elrerel.joepsfotos.FotoBijsnijdenActivity;
import com.elrerel.joepsfotos.R;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartFoto;
import com.elrerel.joepsfotos.handlers.AnsichtKaartFotoHandler;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;
import com.elrerel.joepsfotos.mainClasses.SnappicModel;
import com.elrerel.joepsfotos.overlay.KnoppenOverlay;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnsichtKaartFragment extends BaseFragment {

	/**
	 * Looked up in onActivityCreated from the appansichtkaartID argument, so every method that
	 * reads a photo needs onActivityCreated to have run first.
	 */
	private AnsichtKaartFotoHandler ansichtKaartFotoHandler;
	/**
	 * Plain colour of the last crossfade target. It is reused as the start of the next crossfade,
	 * so TransitionDrawables never get nested. One field is shared by every background view.
	 */
	private ColorDrawable vorigeDrawable;
	private RelativeLayout layout;
	/**
	 * Set in onActivityCreated and cleared by the first zetPlaatjesOpnieuw call, so it triggers at
	 * most one automatic reload.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener listener;

	/**
	 * Used as button tags in the overlay. The click dispatcher recognises a tag by comparing its
	 * class with this enum.
	 */
	private enum AnsichtkaartActies{
		FOTO_BIJSNIJDEN, FOTO_MAKEN, KIEZEN_UIT_BIBLIOTHEEK, FOTO_VERWIJDEREN, ANNULEREN
	}

	/**
	 * Both counters are reset and filled during one synchronous pass of zetPlaatjesOpnieuw. Found
	 * counts every ImageView; gevuld counts only those for which a bitmap load was started.
	 */
	private int aantalViewsGevonden;
	private int aantalViewsGevuld;
	private KnoppenOverlay knoppenOverlay;
	/**
	 * Static, so it is shared by all instances and kept while this fragment waits for a result
	 * from another activity. It is set only by the slot click listener.
	 */
	private static int gekozenPositie;
	/**
	 * Static path of the temp file handed to the camera. It is read back when request 5 returns,
	 * because with EXTRA_OUTPUT the camera writes the file and the result Intent need not carry
	 * the image.
	 */
	private static String mCurrentPhotoPath;
	/**
	 * Card type from the soortKaart argument. It picks the crop resolution in
	 * setResolutieVoorIntent; an unknown or missing type gives 0 x 0.
	 */
	private int soortKaart;

	/**
	 * Reads the handler, card type and metClick flag from the arguments. It wires click listeners
	 * into the activity's root layout only when metClick is true or absent, then registers a
	 * one-shot layout listener and builds the action overlay.
	 */
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		int appAnsichtkaartID= this.getArguments().getInt("appansichtkaartID", 0);
		ansichtKaartFotoHandler = SnappicFactory.getAnsichtKaartFotoHandler(appAnsichtkaartID);
		Bundle bundle = this.getArguments();
		if (bundle!=null){
			soortKaart = bundle.getInt("soortKaart",0);
		}
		if (activity!=null) {
			layout = activity.findViewById(R.id.root);
			if (this.getArguments().getBoolean("metClick", true)) {
				setListeners(layout);
			}
			// Reloads the images on the second global layout callback rather than the first.
			// zetPlaatjesOpnieuw then unregisters this listener, so later layout passes do not
			// reload again.
			listener =new ViewTreeObserver.OnGlobalLayoutListener() {
				private int aantal;
				@Override
				public void onGlobalLayout() {
					aantal++;
					if (aantal==2)zetPlaatjesOpnieuw(layout);
				}
			};
			layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
			knoppenOverlay = new KnoppenOverlay(getLayoutInflater(),41);
			// Runs the action stored in the tapped button's tag. ANNULEREN has no branch, so the
			// dispatcher does nothing for it beyond what the overlay does itself.
			knoppenOverlay.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view != null){
						if (view.getTag()!=null){
							if (view.getTag().getClass().equals(AnsichtkaartActies.class)){
								AnsichtkaartActies actie = (AnsichtkaartActies) view.getTag();
								if (actie == AnsichtkaartActies.FOTO_BIJSNIJDEN){
									snijFotoBij();
								} else if (actie == AnsichtkaartActies.FOTO_MAKEN){
									maakFoto();
								} else if (actie == AnsichtkaartActies.KIEZEN_UIT_BIBLIOTHEEK){
									maakFotoKeuzeUitBibliotheek();
								}
								else if (actie == AnsichtkaartActies.FOTO_VERWIJDEREN){
									fotoVerwijderen();
								}
							}
						}
					}
				}
			});
			knoppenOverlay.setAutoReset(true);
		}
	}

	/**
	 * Handles three request codes: 5 for the camera, 10 for the gallery pick and 15 for the crop
	 * screen. Any other code, or a result that is not RESULT_OK, only reaches super.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if ((requestCode == 5) && (resultCode == Activity.RESULT_OK)) {
			if (activity!=null) {
				// Als een foto op is geslagen in de gallery, dan deze ook in de AnsichtkaartFoto-tabel zetten
				// oftewel de ansichtkaart verversen
				String retVal = SnappicModel.saveFileToDeviceGallery(mCurrentPhotoPath);
				// A null return means the gallery save produced no name to look up, so the slot is
				// left unchanged.
				if (retVal == null) return;
				// De foto is in de gallery opgeslagen
				// Op zoek gaan naar deze foto in de galery
				String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
				// Finds the saved image again by its display name and takes the first match. Its
				// content URI is then built from _ID, so the camera and gallery results share the
				// same processImageUpdate path.
				Cursor cursor = activity.getContentResolver().query(
				   MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				   MediaStore.Images.Media.DISPLAY_NAME + "=?",
				   new String[]{retVal}, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
						if (!displayName.substring(0, 1).equals(".")) {
							Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
							processImageUpdate(uri);
						}
					}
					cursor.close();
				}
			}
		} else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			if (activity!=null) {
				// The picker returns a content URI. processImageUpdate does nothing if it is null.
				Uri resultUri = data.getData();
				processImageUpdate(resultUri);
			}
		} else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			processImageUpdateVoorBijsnijden(extras);
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * The layout resource comes from the layoutID argument. Its ImageViews must carry numeric
	 * string tags, because both setListeners and zetPlaatjesOpnieuw parse them as positions.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		int layoutID = this.getArguments().getInt("layoutID", 0);
		return inflater.inflate(layoutID, container, false);
	}

	@Override
	public void onDestroy() {
		vorigeDrawable = null;
		if (knoppenOverlay!=null){
			knoppenOverlay.instanceWillBeDestroyed();
			knoppenOverlay=null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Laat de achtergrond van het kader met een overgang naar de nieuwe kleur gaan
	public void setKaderKleur(int kleurResourceID, int animatieLengteMillis){
		// Does nothing until onActivityCreated has found the root layout. Otherwise every
		// ViewGroup with id background fades to the colour over the given milliseconds.
		if (layout!=null) {
			zetAchtergrondkleur(layout,kleurResourceID,0,animatieLengteMillis);
		}
	}

	/**
	 * Code 20 retries the camera flow and code 30 retries the gallery flow once the first
	 * permission is granted. An empty grantResults, as after a cancelled dialog, falls through to
	 * super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode==20 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			maakFoto();
		} else if (requestCode==30 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			maakFotoKeuzeUitBibliotheek();
		} else {
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		File storageDir = null;
		// Below Android Q the file goes to the app's external Pictures directory and needs
		// WRITE_EXTERNAL_STORAGE. The method then asks for that and CAMERA under code 20 and
		// returns null, so maakFoto stops and is re-run on grant. From Q on the cache directory is
		// used without asking.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
			if (!activity.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
				activity.startRequestPermission(permissions,20);
				return null;
			}
			storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		} else {
			storageDir = activity.getCacheDir();
		}

		if (storageDir != null && (storageDir.exists() || storageDir.mkdirs())) {
			// The name is JPEG_, a yyyyMMdd_HHmmss stamp and an underscore, followed by the random
			// part and .jpg that createTempFile adds. Two photos in the same second still get
			// different files.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File image = File.createTempFile(
					imageFileName,  /* prefix */
					".jpg",         /* suffix */
					storageDir      /* directory */
			);
			mCurrentPhotoPath = image.getAbsolutePath();
			return image;
		}
		SnappicModel.log("BaseFragment - createImageFile -> !storageDir.mkdirs()");
		if (storageDir!=null) SnappicModel.log("BaseFragment - createImageFile -> storageDir: "+storageDir.getAbsolutePath());
		return null;
	}

	/**
	 * Turns the EXIF orientation into clockwise degrees: 90, 180 or 270. Normal, mirrored or
	 * undefined orientations, and any failure to read the file, give 0.
	 */
	private int getRotation(String imagePath){
		int rotate = 0;
		try {
			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

			int orientation = exif.getAttributeInt(
			   ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * A picked or saved image is written to the photo at gekozenPositie. An existing photo is
	 * updated, loses its crop and is saved. Otherwise a new one gets the next ID from the handler
	 * and is added to it. The upload flag is cleared either way.
	 */
	private void processImageUpdate(Uri resultUri){
		if (resultUri!=null) {
			// we hebben uri verkregen, op zoek gaan naar displaynaam, bucketID en volledige data
			String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
			// Re-queries the URI for _ID, DATA and ORIENTATION, because the gallery ID, file path
			// and rotation are all stored on the photo.
			Cursor cursor = activity.getContentResolver().query(resultUri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					// Images whose display name starts with a dot are ignored, and the slot keeps
					// its old photo.
					if (!displayName.substring(0, 1).equals(".")) {
						// Als de naam niet begint met een punt, dan wil ik deze foto ook wel
						// gebruiken...
						AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);
						if (ansichtKaartFoto != null) {
							ansichtKaartFoto.setGalaryID(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
							ansichtKaartFoto.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
							ansichtKaartFoto.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
							ansichtKaartFoto.setGeupload(false);
							// the old photo's crop does not fit the new one
							ansichtKaartFoto.setUitsnede(false);
							ansichtKaartFoto.saveDataToDatabase();
						} else {
							// Dit is een nieuwe foto
							ansichtKaartFoto = new AnsichtKaartFoto();
							ansichtKaartFoto.setGalaryID(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
							ansichtKaartFoto.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
							ansichtKaartFoto.setAppansichtkaartfotoid(ansichtKaartFotoHandler.getVolgendID());
							ansichtKaartFoto.setPositie(gekozenPositie);
							ansichtKaartFoto.setAppansichtkaartid(ansichtKaartFotoHandler.getAppansichtkaartID());
							ansichtKaartFoto.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
							ansichtKaartFoto.setGeupload(false);
							ansichtKaartFotoHandler.addObject(ansichtKaartFoto);
						}
					}
				}
			}
			// The slots are redrawn even when nothing was stored, for example a hidden file or an
			// empty cursor.
			if (layout!=null) {
				zetPlaatjesOpnieuw(layout);
			}
			if (cursor!=null) cursor.close();
		}
	}

	/**
	 * Stores the crop from the FotoBijsnijdenActivity result on the photo at gekozenPositie.
	 * Offsets and sizes arrive as floats and are truncated, so 12.7 becomes 12, while the scale
	 * stays a float.
	 */
	private void processImageUpdateVoorBijsnijden(Bundle extras){
		// De uitgesneden foto opslaan in de database
		AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);
		if (ansichtKaartFoto != null) {
			ansichtKaartFoto.setGeupload(false);
			ansichtKaartFoto.setOffsetx((int)extras.getFloat("BIJSNIJDEN_KEY_X"));
			ansichtKaartFoto.setOffsety((int)extras.getFloat("BIJSNIJDEN_KEY_Y"));
			ansichtKaartFoto.setBreedteUitsnede((int)extras.getFloat("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN"));
			ansichtKaartFoto.setHoogteUitsnede((int)extras.getFloat("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN"));
			ansichtKaartFoto.setScale(extras.getFloat("BIJSNIJDEN_KEY_SCALE"));
			ansichtKaartFoto.setUitsnede(true);
			ansichtKaartFoto.saveDataToDatabase();
			// The memory cache is emptied before the redraw below loads the slot images again.
			ImageManager.clearMemoryCache();
		}
		if (layout!=null) {
			zetPlaatjesOpnieuw(layout);
		}
	}

	// Toont bij een klik op een ImageView met positie de keuzeknoppen voor die positie
	private View.OnClickListener imageViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View view ) {
			// The tag must parse as an integer. Positions of 0 or less are not photo slots and
			// open no menu.
			int positie = Integer.valueOf((String) view.getTag());
			if (positie>0){
				gekozenPositie = positie;
				AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);
				if (ansichtKaartFoto!=null){
					// Crop and delete are offered only when the position already has a photo. An
					// empty slot gets camera, library and cancel, with a separator after each
					// button but the last.
					knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_bijsnijden)), AnsichtkaartActies.FOTO_BIJSNIJDEN);
					knoppenOverlay.addStreepje();
				}
				knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.camera)), AnsichtkaartActies.FOTO_MAKEN);
				knoppenOverlay.addStreepje();
				knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.bibliotheek)), AnsichtkaartActies.KIEZEN_UIT_BIBLIOTHEEK);
				knoppenOverlay.addStreepje();
				if (ansichtKaartFoto!=null){
					knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_verwijderen)),AnsichtkaartActies.FOTO_VERWIJDEREN);
					knoppenOverlay.addStreepje();
				}
				knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), AnsichtkaartActies.ANNULEREN);
				knoppenOverlay.onOpenSluitActie();

			}
		}
	};

	/**
	 * Walks the whole view tree depth-first and attaches the slot listener to every ImageView at
	 * any depth. ViewGroups themselves get no listener.
	 */
	private void setListeners( ViewGroup layout ) {
		int aantal = layout.getChildCount();
		for( int i=0; i<aantal; i++ ) {
			View v = layout.getChildAt( i );
	      if( v instanceof ViewGroup ) setListeners( (ViewGroup) v );
	      else if( v instanceof ImageView ) {
	         v.setOnClickListener( imageViewClickListener );
	      }
      }
	}

	/**
	 * Removing the one-shot layout listener here means an explicit refresh also stops the pending
	 * automatic one.
	 */
	private void zetPlaatjesOpnieuw( final ViewGroup layout ) {
		if (listener != null) {
			layout.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
			listener = null;
		}

		// Eerst de plaatjes herstellen
		aantalViewsGevonden = 0;
		aantalViewsGevuld = 0;
		zetPlaatjesOpnieuw(layout,0);

		// Als alle gevonden plaatjes gevuld worden, het fragment als klaar melden
		if (aantalViewsGevonden==aantalViewsGevuld) {
			SnappicModel.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (fragmentListener!=null) fragmentListener.fragmentDone();
				}
			}, 200);
		}

	}

	private void zetPlaatjesOpnieuw( ViewGroup layout, int niveau ) {
		int aantal = layout.getChildCount();
		for( int i=0; i<aantal; i++ ) {
			View v = layout.getChildAt( i );
			if( v instanceof ViewGroup ) {
            niveau++;
            zetPlaatjesOpnieuw( (ViewGroup) v, niveau );
         } else if( v instanceof ImageView ) {
				aantalViewsGevonden++;
				int positie = Integer.valueOf((String) v.getTag());
				if (positie>0){
					final ImageView img = (ImageView) v;
					setAfbeeldingInImageView(positie, img);
				}
			}
		}
	}

	/**
	 * Recurses through every ViewGroup, including the background views themselves. Only ViewGroups
	 * are checked for the background id.
	 */
	private void zetAchtergrondkleur( ViewGroup layout, int kleurID, int niveau, int animatieLengteMillis ) {
		int aantal = layout.getChildCount();
		for( int i=0; i<aantal; i++ ) {
			View v = layout.getChildAt( i );
			if( v instanceof ViewGroup) {
				niveau++;
				int viewID = v.getId();
				// Als het een achtergrond is
				if (viewID== R.id.background){
					ColorDrawable newDrawable = new ColorDrawable(SnappicModel.getColorFromResources(kleurID));
					Drawable[] backgrounds = new Drawable[2];
					// A TransitionDrawable here comes from an earlier call. Using the stored plain
					// colour starts the fade from the last target colour instead of wrapping the
					// old transition.
					if (v.getBackground() instanceof TransitionDrawable){
						backgrounds[0] = vorigeDrawable;
					} else {
						backgrounds[0] = v.getBackground();
					}
					backgrounds[1] = newDrawable;
					TransitionDrawable crossfader = new TransitionDrawable(backgrounds);
					v.setBackgroundDrawable(crossfader);
					crossfader.startTransition(animatieLengteMillis);
					vorigeDrawable = new ColorDrawable(SnappicModel.getColorFromResources(kleurID));
				}
				zetAchtergrondkleur((ViewGroup) v, kleurID, niveau, animatieLengteMillis);
			}
		}
	}

	/**
	 * Loads the photo for one position into its view, or shows the plus drawable when there is no
	 * photo. A photo with a null or empty path returns with nothing set and is not counted as
	 * filled.
	 */
	private void setAfbeeldingInImageView(int positie, final ImageView img) {
		final AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(positie);
		if (ansichtKaartFoto != null && img != null) {
			if (ansichtKaartFoto.getData() == null || ansichtKaartFoto.getData().equals("")) return;
			int requestedWidth = 0;
			int requestedHeight = 0;
			requestedWidth = img.getWidth();
			requestedHeight = img.getHeight();
			// Cropped photos, and views not measured yet, go through the cropped fetch. The larger
			// ratio of crop size to view size divides both crop sides, so the request keeps the
			// crop's aspect and fits the view. Example: a 1600x1028 crop in a 400x400 view gives
			// ratios 4 and 2.57, scale 4, and a request of 400x257.
			if (ansichtKaartFoto.isUitsnede() || requestedWidth <= 0 || requestedHeight <= 0) {
				aantalViewsGevuld++;
				float scaleX = (float) ansichtKaartFoto.getBreedteUitsnede() / (float) requestedWidth;
				float scaleY = (float) ansichtKaartFoto.getHoogteUitsnede() / (float) requestedHeight;
				float scale = scaleX;
				if (scaleY > scaleX) scale = scaleY;
				ImageManager.fetchBitmapAnsichtkaartBijgesneden(ansichtKaartFoto, (int) ((float) ansichtKaartFoto.getBreedteUitsnede() / scale), (int) ((float) ansichtKaartFoto.getHoogteUitsnede() / scale), img);
			} else {
				// For an uncropped photo only the longer side of the view is requested and the
				// other is passed as 0. A 600x400 view asks for width 600; a square view passes
				// both sides.
				if (requestedWidth > requestedHeight) requestedHeight = 0;
				else if (requestedHeight > requestedWidth) requestedWidth = 0;
				aantalViewsGevuld++;
				final int finalRequestedWidth = requestedWidth;
				final int finalRequestedHeight = requestedHeight;
				// The decode, including the EXIF rotation read, runs off the UI thread. The bitmap
				// is set back on the UI thread only if SnappicModel still has an activity.
				Thread t = new Thread(new Runnable() {
					public void run() {
						final Bitmap bitmap = ImageManager.fetchBitmapScaled(ansichtKaartFoto.getData(), finalRequestedWidth, finalRequestedHeight, true, true, getRotation(ansichtKaartFoto.getData()));
						Activity activity = SnappicModel.getActivity();
						if (activity!=null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									img.setImageBitmap(bitmap);
									img.setScaleType(ImageView.ScaleType.CENTER_CROP);
								}
							});
						}
					}
				});
				t.start();

			}
		} else if (img != null) {
			// Slot without a photo: shows the add placeholder centred inside instead of cropped.
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setImageDrawable(ImageManager.fetchDrawableResource(R.drawable.ansichtkaart_plus));
		}
	}

	/**
	 * Nothing happens when no app handles ACTION_IMAGE_CAPTURE. The file is created before the
	 * CAMERA check, so a denied-then-granted run creates a new file and overwrites
	 * mCurrentPhotoPath.
	 */
	private void maakFoto(){
		// Camera
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				ex.printStackTrace();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				if (!activity.isPermissionGranted(Manifest.permission.CAMERA)){
					activity.startRequestPermission(Manifest.permission.CAMERA,20);
					return;
				}
				activity.setStopTheFinishOfAnActiviy(true);
				// The authority must match the FileProvider declared in the manifest. The read and
				// write grant flags let the camera app write to this content URI.
				Uri photoURI = FileProvider.getUriForFile(activity,
				   "com.elrerel.joepsfotos.FileProvider",
				   photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(takePictureIntent, 5);
			}
		}
	}

	private void maakFotoKeuzeUitBibliotheek(){
		boolean hasPermission = false;
		// S_V2 is API 32. From API 33 gallery access uses READ_MEDIA_IMAGES instead of
		// READ_EXTERNAL_STORAGE. Either request uses code 30, so a grant re-enters this method.
		if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.S_V2){
			hasPermission = activity.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
		} else {
			hasPermission = activity.isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES);
		}
		if (!hasPermission){
			if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.S_V2){
				activity.startRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,30);
			} else {
				activity.startRequestPermission(Manifest.permission.READ_MEDIA_IMAGES,30);
			}
			return;
		}
		Intent composePictureIntent = new Intent(Intent.ACTION_PICK);
		// Ensure that there's a gallery activity to handle the intent
		if (composePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.setStopTheFinishOfAnActiviy(true);
			composePictureIntent.setType("image/*");
			startActivityForResult(composePictureIntent, 10);
		}
	}

	/**
	 * Opens the crop screen for the photo at gekozenPositie with its file path and the target
	 * resolution. It adds the stored crop when one exists, so editing starts from the previous
	 * frame. The result comes back as request 15.
	 */
	private void snijFotoBij(){
		AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);
		if (ansichtKaartFoto!=null) {
			activity.setStopTheFinishOfAnActiviy(true);
			Intent fotoBijsnijdenIntent = new Intent(activity, FotoBijsnijdenActivity.class);
			fotoBijsnijdenIntent.putExtra("BIJSNIJDEN_KEY_AFBEELDING_URL", ansichtKaartFoto.getData());
			fotoBijsnijdenIntent.putExtra("BIJSNIJDEN_KEY_HOOGTE_EN_BREEDTE_MOGEN_GEDRAAIT_WORDEN", false);
			setResolutieVoorIntent(fotoBijsnijdenIntent);
			// Eventueel het bijgesneden kader door laten geven
			if (ansichtKaartFoto.isUitsnede()) {
				fotoBijsnijdenIntent.putExtra("BIJSNIJDEN_KEY_X", ansichtKaartFoto.getOffsetx());
				fotoBijsnijdenIntent.putExtra("BIJSNIJDEN_KEY_Y", ansichtKaartFoto.getOffsety());
				fotoBijsnijdenIntent.putExtra("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", ansichtKaartFoto.getBreedteUitsnede());
				fotoBijsnijdenIntent.putExtra("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", ansichtKaartFoto.getHoogteUitsnede());
				fotoBijsnijdenIntent.putExtra("BIJSNIJDEN_KEY_SCALE", ansichtKaartFoto.getScale());
			}
			startActivityForResult(fotoBijsnijdenIntent, 15);
		}
	}

	/**
	 * Picks the on-screen size of the selected slot from the card type and position; each known
	 * size has 800 as its longer side. For type 3, position 3 gets 613x800 and other positions
	 * 800x510. For type 4 it is position 1 that is 613x800.
	 */
	private void setResolutieVoorIntent(Intent intent){
		int weergaveBreedte = 0;
		int weergaveHoogte = 0;
		switch (soortKaart) {
			case 1: {
				weergaveBreedte = 800;
				weergaveHoogte = 514;
				break;
			}
			case 2: {
				weergaveBreedte = 613;
				weergaveHoogte = 800;
				break;
			}
			case 3: {
				if (gekozenPositie == 3) {
					weergaveBreedte = 613;
					weergaveHoogte = 800;
				} else {
					weergaveBreedte = 800;
					weergaveHoogte = 510;
				}
				break;
			}
			case 4: {
				if (gekozenPositie == 1) {
					weergaveBreedte = 613;
					weergaveHoogte = 800;
				} else {
					weergaveBreedte = 800;
					weergaveHoogte = 510;
				}
				break;
			}
			case 5:
			case 6: {
				weergaveBreedte = 800;
				weergaveHoogte = 510;
				break;
			}
			case 7: {
				if (gekozenPositie == 1) {
					weergaveBreedte = 800;
					weergaveHoogte = 514;
				} else {
					weergaveBreedte = 800;
					weergaveHoogte = 510;
				}
				break;
			}
			case 8: {
				if (gekozenPositie == 1) {
					weergaveBreedte = 800;
					weergaveHoogte = 514;
				} else {
					weergaveBreedte = 800;
					weergaveHoogte = 510;
				}
				break;
			}

		}
		intent.putExtra("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_BREEDTE", weergaveBreedte);
		intent.putExtra("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_HOOGTE", weergaveHoogte);
	}

	/**
	 * Deletes by the photo's ID and redraws, so the emptied slot shows the add placeholder. With
	 * no photo at the position only the redraw happens.
	 */
	private void fotoVerwijderen(){
		AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);
		if (ansichtKaartFoto!=null) {
			ansichtKaartFotoHandler.removeObjectByID(ansichtKaartFoto.getID());
		}
		// Plaatjes opnieuw zetten
		if (layout!=null) {
			zetPlaatjesOpnieuw(layout);
		}
	}
}
