/*
 * Tests image scaling and thumbnail loading with Robolectric's native graphics, so bitmaps are
 * really decoded and scaled. Each test builds a FotoAlbumKeuzeActivity before using the image
 * classes. The loading test also checks that a thumbnail is not put into a view that has moved on
 * to something else.
 */
package com.elrerel.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.elrerel.joepsfotos.AppTestBase;
import com.elrerel.joepsfotos.FotoAlbumKeuzeActivity;
import com.elrerel.joepsfotos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest extends AppTestBase {

    private FotoAlbumKeuzeActivity activity() {
        return Robolectric.buildActivity(FotoAlbumKeuzeActivity.class).setup().get();
    }

    @Test
    public void scaledBitmapHasTheScaledSize() {
        activity();
        // A 100×60 bitmap at scale 0.5 gives 50×30.
        ImageScaler s = new ImageScaler(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        s.setScale(0.5f);
        Bitmap b = s.drawBitmap();
        assertEquals(50, b.getWidth());
        assertEquals(30, b.getHeight());
        ImageScaler r = new ImageScaler(R.drawable.icon_push);
        // Separate x and y scales double the width and halve the height, checked against the
        // drawable's own size.
        r.setScale(2f, 0.5f);
        b = r.drawBitmap();
        assertEquals(r.getWidth() * 2, b.getWidth());
        assertEquals(r.getHeight() / 2, b.getHeight());
    }

    @Test
    public void thumbnailLoadsOnlyIntoAViewStillShowingIt() throws Exception {
        FotoAlbumKeuzeActivity a = activity();
        File f = tmp.newFile("foto.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView verlaten = new ImageView(a);
        ImageManager.loadImage(f.getPath(), 40, 40, verlaten);
        // The tag changes right after the load is queued, so when the image is ready this view no
        // longer shows that file and has to stay empty.
        verlaten.setTag("ander album");
        // Waits for the loader's queue to empty and then runs pending main-thread work, so any
        // delivery to the view has happened before the check.
        waitFor(() -> ImageManager.getFilesAlreadyInQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(verlaten.getDrawable());
        ImageView view = new ImageView(a);
        ImageManager.loadImage(f.getPath(), 40, 40, view);
        waitFor(() -> view.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The 80×40 picture fitted into 40×40 keeps its 2:1 ratio and becomes 40×20.
        assertEquals(40, b.getWidth());
        assertEquals(20, b.getHeight());
    }
}
