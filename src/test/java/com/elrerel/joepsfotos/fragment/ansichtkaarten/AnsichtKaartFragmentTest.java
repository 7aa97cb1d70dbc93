/*
 * Drives the postcard start activity under Robolectric through one picture slot's cycle: picking a
 * gallery photo, cropping it, replacing it and deleting it. Before the activity is built, the test
 * grants read-media permission and registers an activity that answers ACTION_PICK. After each step
 * it checks the buttons the slot's menu shows. The helpers find those buttons by walking the view
 * tree under android.R.id.content, click one by its label and hand back the next activity started
 * for result. The test then answers that activity with receiveResult and checks both the factory's
 * handler and a new handler built for the same card id.
 */
package com.elrerel.joepsfotos.fragment.ansichtkaarten;

import static android.provider.MediaStore.Images.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elrerel.joepsfotos.AnsichtKaartStartActivity;
import com.elrerel.joepsfotos.AppTestBase;
import com.elrerel.joepsfotos.FotoBijsnijdenActivity;
import com.elrerel.joepsfotos.R;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartFoto;
import com.elrerel.joepsfotos.handlers.AnsichtKaartFotoHandler;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class AnsichtKaartFragmentTest extends AppTestBase {

    /**
     * Set by the test before any helper runs, because tekst, knoppen, tik and galerijFoto all read
     * it.
     */
    private AnsichtKaartStartActivity activity;

    @Test
    public void fotoKiezenBijsnijdenEnVerwijderenOpEenPositie() throws Exception {
        // Granted before setup(), so the permission already holds when the activity's lifecycle
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        // Without a ResolveInfo registered for ACTION_PICK, no activity in Robolectric's package
        // manager would resolve the library's pick intent.
        ResolveInfo galerij = new ResolveInfo();
        galerij.activityInfo = new ActivityInfo();
        galerij.activityInfo.packageName = "com.example.galerij";
        galerij.activityInfo.name = "com.example.galerij.Kies";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK), galerij);
        activity = Robolectric.buildActivity(AnsichtKaartStartActivity.class).setup().get();
        // The slot views carry their position as a string tag, so tag "1" is the slot that
        // getAnsichtKaartFotoVoorPositie(1) is later asked about.
        ImageView positie1 = activity.findViewById(R.id.root).findViewWithTag("1");
        waitFor(() -> toontPlus(positie1));
        // The card id comes from the arguments of the fragment in kaartHouderAnsichtKaartStart,
        // under "appansichtkaartID"; this handler object is queried for position 1 throughout.
        AnsichtKaartFotoHandler fotos = SnappicFactory.getAnsichtKaartFotoHandler(activity.getFragmentManager()
                .findFragmentById(R.id.kaartHouderAnsichtKaartStart).getArguments().getInt("appansichtkaartID"));

        positie1.performClick();
        // An empty slot offers exactly these three buttons, in this view-tree order.
        assertEquals(List.of(tekst(R.string.camera), tekst(R.string.bibliotheek), tekst(R.string.annuleren)), knoppen());
        IntentForResult kies = tik(R.string.bibliotheek);
        // The library pick uses request code 10; the crop screen later uses 15.
        assertEquals(10, kies.requestCode);
        Uri rij = galerijFoto();
        shadowOf(activity).receiveResult(kies.intent, Activity.RESULT_OK, new Intent().setData(rij));
        AnsichtKaartFoto foto = fotos.getAnsichtKaartFotoVoorPositie(1);
        // The stored photo's data must equal the DATA column of the MediaStore row that the fake
        // gallery returned.
        try (Cursor c = activity.getContentResolver().query(rij, new String[]{DATA}, null, null, null)) {
            c.moveToFirst();
            assertEquals(c.getString(0), foto.getData());
        }
        // A second handler for the same card id must also count exactly one photo.
        assertEquals(1, new AnsichtKaartFotoHandler(fotos.getAppansichtkaartID()).getNumberOfObject());
        waitFor(() -> positie1.getDrawable() instanceof BitmapDrawable && !toontPlus(positie1));

        positie1.performClick();
        // Once filled, the slot offers five buttons: crop and delete are added around the three
        // from before.
        assertEquals(List.of(tekst(R.string.foto_bijsnijden), tekst(R.string.camera), tekst(R.string.bibliotheek),
                tekst(R.string.foto_verwijderen), tekst(R.string.annuleren)), knoppen());
        IntentForResult bijsnijden = tik(R.string.foto_bijsnijden);
        assertEquals(15, bijsnijden.requestCode);
        assertEquals(FotoBijsnijdenActivity.class.getName(), bijsnijden.intent.getComponent().getClassName());
        assertEquals(foto.getData(), bijsnijden.intent.getStringExtra("BIJSNIJDEN_KEY_AFBEELDING_URL"));
        // The extras are floats, but the check below expects "10 20 300 200 1.5": 10.7 comes back
        // as 10, so the fraction is dropped rather than rounded, while the scale keeps 1.5.
        Intent uitsnede = new Intent().putExtra("BIJSNIJDEN_KEY_X", 10.7f).putExtra("BIJSNIJDEN_KEY_Y", 20f)
                .putExtra("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", 300f).putExtra("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", 200f)
                .putExtra("BIJSNIJDEN_KEY_SCALE", 1.5f);
        shadowOf(activity).receiveResult(bijsnijden.intent, Activity.RESULT_OK, uitsnede);
        assertTrue(foto.isUitsnede());
        assertEquals("10 20 300 200 1.5", foto.getOffsetx() + " " + foto.getOffsety() + " " + foto.getBreedteUitsnede()
                + " " + foto.getHoogteUitsnede() + " " + foto.getScale());

        // a new photo at the position drops the old crop
        positie1.performClick();
        // A new gallery row is made, so this is a second, distinct photo for the same position.
        kies = tik(R.string.bibliotheek);
        shadowOf(activity).receiveResult(kies.intent, Activity.RESULT_OK, new Intent().setData(galerijFoto()));
        // The check is on the instance fetched after the first pick, so the test expects that
        // instance to lose its crop.
        assertFalse(foto.isUitsnede());

        positie1.performClick();
        tik(R.string.foto_verwijderen);
        // After deletion the position is empty in this handler and in a new handler, and the slot
        // shows the plus image again.
        assertNull(fotos.getAnsichtKaartFotoVoorPositie(1));
        assertEquals(0, new AnsichtKaartFotoHandler(fotos.getAppansichtkaartID()).getNumberOfObject());
        assertTrue(toontPlus(positie1));
    }

    /**
     * A null drawable counts as not showing the plus; otherwise the drawable must have been
     * created from the ansichtkaart_plus resource.
     */
    private static boolean toontPlus(ImageView view) {
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.ansichtkaart_plus;
    }

    private String tekst(int id) {
        return activity.getString(id);
    }

    /**
     * Gives the labels in depth-first tree order, which is the order the menu assertions compare
     * against.
     */
    private List<String> knoppen() {
        List<String> teksten = new ArrayList<>();
        for (Button knop : knoppen(activity.findViewById(android.R.id.content), new ArrayList<>())) teksten.add(knop.getText().toString());
        return teksten;
    }

    /**
     * Children are visited by index, so buttons come out in layout order; each is appended to the
     * given list, which is also returned.
     */
    private static List<Button> knoppen(View view, List<Button> lijst) {
        if (view instanceof Button) lijst.add((Button) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) knoppen(((ViewGroup) view).getChildAt(i), lijst);
        return lijst;
    }

    /**
     * Clicks every button whose text matches the label, or none if none matches, then returns
     * whatever activity was next started for result; after the delete tap that return value is
     * ignored.
     */
    private IntentForResult tik(int label) {
        for (Button knop : knoppen(activity.findViewById(android.R.id.content), new ArrayList<>()))
            if (knop.getText().toString().equals(tekst(label))) knop.performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Each call inserts a new MediaStore row named kaart.jpg under DCIM and writes an 8×6
     * all-black JPEG through the resolver, so the row has real image bytes to load.
     */
    private Uri galerijFoto() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues waarden = new ContentValues();
        waarden.put(DISPLAY_NAME, "kaart.jpg");
        waarden.put(RELATIVE_PATH, "DCIM");
        Uri rij = resolver.insert(EXTERNAL_CONTENT_URI, waarden);
        try (OutputStream uit = resolver.openOutputStream(rij)) {
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", uit);
        }
        return rij;
    }
}
