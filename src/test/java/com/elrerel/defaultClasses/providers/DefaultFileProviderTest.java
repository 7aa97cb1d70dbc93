/*
 * Tests the content provider that serves a file whose absolute path is Base64-encoded in the URI's
 * first path segment, with the last segment as the name shown to callers. A query gives that name
 * and the size, the file's type and bytes are read back, and a path to a file that does not exist
 * gives no cursor.
 */
package com.elrerel.defaultClasses.providers;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.elrerel.joepsfotos.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class DefaultFileProviderTest extends AppTestBase {

    private static final String AUTHORITY = "com.elrerel.joepsfotos.DefaultFileProvider";

    private static Uri uri(File f, String name) {
        // Base64 without line breaks, with each / turned into -, keeps the encoded path in one URI
        // segment.
        String enc = Base64.encodeToString(f.getAbsolutePath().getBytes(), Base64.NO_WRAP).replace("/", "-");
        return Uri.parse("content://" + AUTHORITY + "/" + enc + "/" + name);
    }

    @Test
    public void servesTheFileNamedByItsEncodedPath() throws Exception {
        Robolectric.setupContentProvider(DefaultFileProvider.class, AUTHORITY);
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        // The file's own name differs from the name in the URI, so the display name has to come
        // from the URI.
        File f = tmp.newFile("kaart?????.jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4, 5});
        Uri uri = uri(f, "kaart.jpg");
        try (Cursor c = r.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("kaart.jpg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // Size is the file's length, 5 bytes here.
            assertEquals(5, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", r.getType(uri));
        try (InputStream in = r.openInputStream(uri)) {
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, in.readAllBytes());
        }
        // A file that was never created yields null from query.
        assertNull(r.query(uri(new File(f.getParent(), "weg.jpg"), "weg.jpg"), null, null, null, null));
    }
}
