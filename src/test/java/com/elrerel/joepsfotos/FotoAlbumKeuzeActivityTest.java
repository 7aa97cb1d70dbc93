/*
 * Tests the album picker screen. On start it asks for permission to read images. Once that is
 * granted, it lists one album per media bucket with its count of visible photos, and tapping an
 * album opens the photo picker for that bucket. A photo taken with the camera joins the open photo
 * order with the standard format. Photos are inserted into Robolectric's MediaStore with real JPEG
 * bytes, so the screen's queries find readable images.
 */
package com.elrerel.joepsfotos;

import static android.Manifest.permission.*;
import static android.provider.MediaStore.Images.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.elrerel.joepsfotos.adapter.AlbumAdapter;
import com.elrerel.joepsfotos.dataClasses.*;
import com.elrerel.joepsfotos.handlers.BestellingHandler;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class FotoAlbumKeuzeActivityTest extends AppTestBase {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void albumsPerBucketNaToestemmingEnKeuzeOpentAlbum() throws Exception {
        // Bucket 11 has two visible photos and one whose name starts with a dot. Bucket 22 has one
        // visible photo, and bucket 33 has only a dot file. The expected albums are DCIM with 2
        // and Pictures with 1 and nothing more, so dot-named files are not counted and a bucket
        // left with none shows no album.
        foto("a.jpg", "DCIM", 11);
        foto("b.jpg", "DCIM", 11);
        foto(".c.jpg", "DCIM", 11);
        foto("d.jpg", "Pictures", 22);
        foto(".e.jpg", "Pictures", 33);
        FotoAlbumKeuzeActivity activity = Robolectric.buildActivity(FotoAlbumKeuzeActivity.class).setup().get();
        ListView albums = activity.findViewById(R.id.albums);
        ShadowActivity.PermissionsRequest vraag = shadowOf(activity).getLastRequestedPermission();
        // The screen asks for READ_MEDIA_IMAGES alone, with code 30, and lists nothing until the
        // answer comes.
        assertEquals(30, vraag.requestCode);
        assertArrayEquals(new String[]{READ_MEDIA_IMAGES}, vraag.requestedPermissions);
        assertEquals(0, albums.getAdapter().getCount());

        // The grant is made in the app's shadow first, then the result is delivered by hand, as
        // the system does after its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES);
        activity.onRequestPermissionsResult(30, vraag.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlbumAdapter adapter = (AlbumAdapter) albums.getAdapter();
        assertEquals(2, adapter.getCount());
        FotoAlbum dcim = (FotoAlbum) adapter.getItem(0);
        FotoAlbum pictures = (FotoAlbum) adapter.getItem(1);
        // Both albums are compared in one string, so a failure shows every value at once. DCIM is
        // expected first.
        assertEquals("DCIM 11 2, Pictures 22 1", dcim.getDisplayName() + " " + dcim.getBucketID() + " " + dcim.getAantal()
                + ", " + pictures.getDisplayName() + " " + pictures.getBucketID() + " " + pictures.getAantal());

        // Tapping the first row has to open FotoKeuzeActivity with the bucket's ID and name as
        // extras.
        albums.performItemClick(null, 0, adapter.getItemId(0));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(FotoKeuzeActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(11L, album.getLongExtra("bucket_id", 0));
        assertEquals("DCIM", album.getStringExtra("bucket_display_name"));
    }

    @Test
    public void cameraFotoKomtInOpenFotoBestelling() throws Exception {
        // Both permissions are granted up front, and an activity is registered for the capture
        // intent so it has an app to resolve to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES, CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        FotoAlbumKeuzeActivity activity = Robolectric.buildActivity(FotoAlbumKeuzeActivity.class).setup().get();
        // Only format 2 is marked standaard, so the new photo should get format 2.
        SnappicFactory.getFormaatHandler().addObject(new Formaat(new JSONObject("{ID:1,omschrijving:'10x15',standaard:false}")));
        SnappicFactory.getFormaatHandler().addObject(new Formaat(new JSONObject("{ID:2,omschrijving:'13x18',standaard:true}")));
        BestellingHandler bestellingen = SnappicFactory.getBestellingHandler();
        Bestelling bestelling = new Bestelling();
        // The order takes its ID from the handler's next ID and is added as a new photo order,
        // which is where the camera result should land.
        bestelling.setBestellingID(bestellingen.getVolgendID());
        bestelling.setStatus("STATUS_NIEUW");
        bestelling.setSoort("SOORT_BESTELLING_FOTOS");
        bestellingen.addObject(bestelling);

        activity.findViewById(R.id.maakFotoFotoAlbumKeuze).performClick();
        // The capture goes out with request code 5. The test writes a JPEG to the EXTRA_OUTPUT URI
        // the screen gave, as a camera app would, and then returns RESULT_OK.
        ShadowActivity.IntentForResult vraag = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, vraag.requestCode);
        try (OutputStream uit = resolver.openOutputStream(vraag.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            jpeg(uit);
        }
        shadowOf(activity).receiveResult(vraag.intent, Activity.RESULT_OK, null);

        // The order holds exactly one photo, and its path ends in .jpg and decodes as an image. A
        // toast confirms the photo.
        ArrayList<?> fotos = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getAllObjects();
        assertEquals(1, fotos.size());
        GekozenFoto foto = (GekozenFoto) fotos.get(0);
        assertTrue(foto.getData(), foto.getData().endsWith(".jpg") && ImageIO.read(new java.io.File(foto.getData())) != null);
        assertEquals(activity.getString(R.string.foto_genomen), ShadowToast.getTextOfLatestToast());
        // Exactly one chosen format is made for the photo: the standard one, ID 2, with quantity
        // 1.
        ArrayList<?> formaten = SnappicFactory.getGekozenFormaatHandler(foto.getAppfotoid()).getAllObjects();
        assertEquals(1, formaten.size());
        GekozenFormaat formaat = (GekozenFormaat) formaten.get(0);
        assertEquals(2, formaat.getFormaatID());
        assertEquals(1, formaat.getAantal());
    }

    /**
     * Inserts a MediaStore image row with the given name, folder and bucket ID, then writes a
     * small JPEG into it.
     */
    private void foto(String naam, String map, long bucket) throws Exception {
        ContentValues rij = new ContentValues();
        rij.put(DISPLAY_NAME, naam);
        rij.put(RELATIVE_PATH, map);
        rij.put(BUCKET_ID, bucket);
        try (OutputStream uit = resolver.openOutputStream(resolver.insert(EXTERNAL_CONTENT_URI, rij))) {
            jpeg(uit);
        }
    }

    private static void jpeg(OutputStream uit) throws Exception {
        // An 8×6 RGB image without an alpha channel, which ImageIO's JPEG writer accepts.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", uit);
    }
}
