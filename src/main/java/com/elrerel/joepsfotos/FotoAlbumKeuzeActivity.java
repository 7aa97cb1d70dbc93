/*
 * Lists the device's image albums, grouped by media-store bucket, and lets the user open one or
 * take a new photo. setAlbums queries MediaStore images, skips names starting with a dot and
 * counts images per bucket into fotoAlbums, which setAlbumAdapter hands to a fresh AlbumAdapter. A
 * missing storage or camera permission triggers a request with code 30 or 20, and
 * onRequestPermissionsResult resumes the matching step once it is granted. A camera photo is
 * written to a temp file whose path is kept in mCurrentPhotoPath. On result it is saved to the
 * gallery, found again in the media store, and added to the open photo order with the default
 * format and quantity one.
 */
package com.elrerel.joepsfotos;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.joepsfotos.adapter.AlbumAdapter;
import com.elrerel.joepsfotos.dataClasses.Bestelling;
import com.elrerel.joepsfotos.dataClasses.Formaat;
import com.elrerel.joepsfotos.dataClasses.Foto;
import com.elrerel.joepsfotos.dataClasses.FotoAlbum;
import com.elrerel.joepsfotos.dataClasses.GekozenFormaat;
import com.elrerel.joepsfotos.dataClasses.GekozenFoto;
import com.elrerel.joepsfotos.handlers.GekozenFormaatHandler;
import com.elrerel.joepsfotos.handlers.GekozenFotoHandler;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;
import com.elrerel.joepsfotos.mainClasses.SnappicModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FotoAlbumKeuzeActivity extends BaseActivity {
	
	/**
	 * Albums keyed by BUCKET_ID, rebuilt by setAlbums and read by the adapter; cleared and set to
	 * null in onDestroy.
	 */
	private HashMap<Long, FotoAlbum> fotoAlbums;
	private Button sluiten;
	private ImageView maakFoto;
	private AlbumAdapter adapter;
	private ListView albums;
	/**
	 * Static, so the path outlives the activity instance while the camera app runs; set by
	 * createImageFile and read when request 5 returns.
	 */
	private static String mCurrentPhotoPath;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		// Code 30 comes from setAlbums for read access, and 20 from the photo button or
		// createImageFile. Only the first grant result is checked, which for the two-permission
		// request in createImageFile is WRITE_EXTERNAL_STORAGE.
		if (requestCode == 30 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setAlbums();
			// The list is refreshed only when an adapter exists.
			if (adapter == null) {
				return;
			}
			adapter.setObjects(new ArrayList<>(fotoAlbums.values()));
			adapter.notifyDataSetChanged();
		} else if (requestCode == 20 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if(maakFoto != null) {
				// Replays the button click so the capture flow starts again now that permission is
				// granted.
				maakFoto.performClick();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (requestCode == 5 && resultCode == RESULT_OK) {
			// Request code 5 is the capture started in setListeners. The returned file name is
			// used to find the new image, and null stops here.
			String uploadBestandNaam = SnappicModel.saveFileToDeviceGallery(mCurrentPhotoPath);
			if (uploadBestandNaam == null) {
				return;
			}
			String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATA };
			// Finds the image by DISPLAY_NAME, and only the first matching row is used.
			Cursor fotoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DISPLAY_NAME + "=?", new String[] {uploadBestandNaam}, null);
			if (fotoCursor != null) {
				if (fotoCursor.moveToFirst()) {
					// Names beginning with a dot are ignored, the same filter setAlbums applies.
					if (!fotoCursor.getString(fotoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)).substring(0,1).equals(".")) {
						voegFotoToe(new Foto(fotoCursor));
						SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_genomen)), false);
						// Rebuilds the counts and a new adapter so the new photo's album shows its
						// updated count.
						setAlbums();
						setAlbumAdapter();
					}
				}
				fotoCursor.close();
			}
		}
		// super runs for every request code, including 5.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("NullableProblems")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fotoalbumkeuze);
		
		fotoAlbums = new HashMap<>();
		
		sluiten = findViewById(R.id.sluitenFotoAlbumKeuze);
		maakFoto = findViewById(R.id.maakFotoFotoAlbumKeuze);
		albums = findViewById(R.id.albums);
		
		SnappicModel.setFont(sluiten);

		setListeners();

		// Without read permission setAlbums only requests it and returns, so the adapter starts
		// empty and is refilled in onRequestPermissionsResult.
		setAlbums();
		setAlbumAdapter();
	}
	
	@Override
	protected void backAction() {
		startActivity(new Intent(this, NieuweBestellingActivity.class));
	}
	
	@Override
	protected void onDestroy() {
		// Fields are released only when the flag is false; the photo button sets it to true just
		// before launching the camera.
		if (!isStopTheFinishOfAnActiviy()) {
			adapter.viewHasBeenDestroyed();
			fotoAlbums.clear();
			sluiten = null;
			maakFoto = null;
			adapter = null;
			fotoAlbums = null;
			albums = null;
		}
		super.onDestroy();
	}
	
	private void setAlbumAdapter() {
		adapter = new AlbumAdapter();
		adapter.setObjects(new ArrayList<>(fotoAlbums.values()));
		albums.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void setAlbums() {
		// Up to API 32 (S_V2) images are read with READ_EXTERNAL_STORAGE, and from API 33 with
		// READ_MEDIA_IMAGES; both use request code 30.
		if (Build.VERSION.SDK_INT <=  Build.VERSION_CODES.S_V2) {
			if (!isPermissionGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
				startRequestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, 30);
				return;
			}
		} else {
			if (!isPermissionGranted(android.Manifest.permission.READ_MEDIA_IMAGES)) {
				startRequestPermission(android.Manifest.permission.READ_MEDIA_IMAGES, 30);
				return;
			}
		}

		String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATA };
		Cursor fotoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " DESC");
		if (fotoCursor != null) {
			// Opnieuw tellen, anders worden de aantallen bij een herhaalde aanroep opgeteld
			fotoAlbums.clear();
			if (fotoCursor.moveToFirst()) {
				while (!fotoCursor.isAfterLast()) {
					String displayName = fotoCursor.getString(fotoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
					// Null names are skipped, names starting with "." are skipped, and empty names
					// are counted.
					if (displayName != null && (displayName.length() < 1 || !displayName.substring(0, 1).equals("."))) {
						long bucketId = fotoCursor.getLong(fotoCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
						// A bucket's first row builds the FotoAlbum from the cursor at that row,
						// and each further row adds one. For example, three visible images in
						// bucket 7 give one put and two calls to verhoogAantalMet1.
						if (!fotoAlbums.containsKey(bucketId)) {
							fotoAlbums.put(bucketId, new FotoAlbum(fotoCursor));
						} else {
							fotoAlbums.get(bucketId).verhoogAantalMet1();
						}
					}
					fotoCursor.moveToNext();
				}
			}
			fotoCursor.close();
		}
	}

	private void setListeners() {
		sluiten.setOnClickListener(view -> backAction());

		maakFoto.setOnClickListener(view -> {
									Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

									// Proceeds only when some app handles ACTION_IMAGE_CAPTURE;
									// otherwise the click does nothing.
									if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
										File photoFile = null;
										try {
											// createImageFile returns null when it requests write
											// permission before API 29 or cannot make the folder,
											// so nothing is launched; a grant under code 20 then
											// replays the click.
											photoFile = createImageFile();
										} catch (IOException ex) {
											ex.printStackTrace();
										}
										if (photoFile != null) {
											// Camera permission is checked after the file exists;
											// on a grant, code 20 replays the click and a new file
											// is made.
											if (!isPermissionGranted(android.Manifest.permission.CAMERA)) {
												startRequestPermission(android.Manifest.permission.CAMERA, 20);
												return;
											}
											// Set so onDestroy keeps the fields if the activity is
											// destroyed while the camera runs.
											setStopTheFinishOfAnActiviy(true);
											// The authority string must match the app's declared
											// FileProvider; the content URI lets the camera app
											// write to this app's file.
											Uri photoURI = FileProvider.getUriForFile(this,
													"com.elrerel.joepsfotos.FileProvider",
													photoFile);
											takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
											takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
											startActivityForResult(takePictureIntent, 5);
										}
									}
								});

		albums.setOnItemClickListener((parent, v, position, id) -> {
			// Opens FotoKeuzeActivity with the tapped album's bucket id and display name, and does
			// nothing when SnappicModel.getContext() is null.
			FotoAlbum fotoAlbum = (FotoAlbum) adapter.getItem(position);
			if (SnappicModel.getContext() != null) {
				Intent intent = new Intent(SnappicModel.getContext(), FotoKeuzeActivity.class);
				intent.putExtra("bucket_id", fotoAlbum.getBucketID());
				intent.putExtra("bucket_display_name", fotoAlbum.getDisplayName());
				startActivity(intent);
			}
		});
	}
	
	private File createImageFile() throws IOException {
		File storageDir;
		// Before API 29 (Q) the photo goes in the app's external Pictures folder, which here first
		// requires WRITE_EXTERNAL_STORAGE; from Q on the cache directory is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (!isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				startRequestPermission(
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
								android.Manifest.permission.CAMERA},
						20);
				return null;
			}
			storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		} else {
			storageDir = getCacheDir();
		}
		// Continues only when the folder already exists or can be created.
		if (storageDir == null || !(storageDir.exists() || storageDir.mkdirs())) {
			SnappicModel.log("BaseFragment - createImageFile -> !storageDir.mkdirs()");
			if (storageDir != null) {
				SnappicModel.log("BaseFragment - createImageFile -> storageDir: " + storageDir.getAbsolutePath());
			}
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// createTempFile puts a generated number between prefix and suffix, giving
		// JPEG_<timestamp>_<number>.jpg, so two photos in the same second get distinct files.
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
		// Each new file overwrites the path that onActivityResult will save.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void voegFotoToe(Foto foto) {

		// Geef de bestelling die hoort bij de fotos
		Bestelling bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_FOTOS");
		// The photo joins an order only when the handler returns one for SOORT_BESTELLING_FOTOS;
		// otherwise it just appears in the albums.
		if (bestelling != null) {

			GekozenFotoHandler gekozenFotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());

			// Standaard format
			Formaat formaat = SnappicFactory.getFormaatHandler().getStandaardFormaat();

			// Nieuwe GekozenFoto
			GekozenFoto gekozenFoto = new GekozenFoto();
			gekozenFoto.setBenodigdeData(foto);
			// The id and position come from the handler bound to this order's ID, as its next free
			// values.
			gekozenFoto.setAppfotoid(gekozenFotoHandler.getVolgendID());
			gekozenFoto.setVolgorde(gekozenFotoHandler.getVolgendVolgorde());

			gekozenFoto.setBestellingID(bestelling.getBestellingID());

			// The chosen-format handler is fetched with 0, not with the order's ID.
			GekozenFormaatHandler gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(0);

			// Nieuwe GekozenFormaat
			GekozenFormaat gekozenFormaat = new GekozenFormaat();
			gekozenFormaat.setAppformaatid(gekozenFormaatHandler.getVolgendID());
			gekozenFormaat.setFormaatID(formaat.getID());
			gekozenFormaat.setAantal(1);
			// Links the format entry to the photo through its appfotoid, so the photo's id must be
			// set first.
			gekozenFormaat.setGekozenFotoID(gekozenFoto.getAppfotoid());

			gekozenFotoHandler.addObject(gekozenFoto);
			gekozenFormaatHandler.addObject(gekozenFormaat);

		}
	}

}
