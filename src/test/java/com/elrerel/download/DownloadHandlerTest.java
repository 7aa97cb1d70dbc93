/*
 * Tests the download queue. An image URL in the settings is fetched when the start screen loads
 * and not fetched again on a second start, and a failed download reaches every listener and leaves
 * the queue. start opens the start screen, waits until the settings have been fetched the given
 * number of times and the start button shows, then closes the screen.
 */
package com.elrerel.download;

import static org.junit.Assert.*;

import android.view.View;

import com.elrerel.joepsfotos.AppTestBase;
import com.elrerel.joepsfotos.R;
import com.elrerel.joepsfotos.StartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class DownloadHandlerTest extends AppTestBase {

    private static final String URL = "https://www.uploadserver.example/x.png";

    private void start(int instellingenAntwoorden) {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        c.windowFocusChanged(true);
        View knop = c.get().findViewById(R.id.fotosStartKnopStartActivity);
        // The request count adds up over the whole test, so the second start waits for 2.
        waitFor(() -> backend.getRequestCount("ACTIE_HAAL_INSTELLINGEN") == instellingenAntwoorden && knop.isShown());
        c.pause().stop().destroy();
    }

    @Test
    public void newerSettingsImageIsDownloadedOnce() throws Exception {
        JSONObject cat = catalogue();
        cat.getJSONObject("instellingen").put("socialmedia_afbeelding_ansichtkaart", URL)
                .put("epochsocialmedia_afbeelding_ansichtkaart", 1700000000);
        // The backend serves this PNG for the path /x.png.
        cat.put("afbeeldingen", new JSONObject().put("/x.png", new File("stubs/catalogue/afbeeldingen/socialmedia_afbeelding_ansichtkaart.png").getAbsolutePath()));
        startBackend(cat);
        // The download is stored in the app's files folder under a .jpg name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "socialmedia_afbeelding_ansichtkaart.jpg");

        start(1);
        // Done means the file has content and the URL has left the queue.
        waitFor(() -> file.length() > 0 && !DownloadHandler.isDownloadInQueueWithDownloadIdentifier(URL));
        assertEquals(1, backend.getGetCount("/x.png"));

        start(2);
        assertFalse(DownloadHandler.isDownloadInQueueWithDownloadIdentifier(URL));
        assertEquals(1, backend.getGetCount("/x.png"));
    }

    @Test
    public void failedDownloadReachesEveryListenerAndLeavesTheQueue() {
        // a file: URL is no HTTP connection; the first listener removes itself when told
        String url = new File(tmp.getRoot(), "x.png").toURI().toString();
        Download[] gehoord = {null};
        // This listener removes itself from inside its own callback. The second listener still
        // being told shows the dispatch carries on while the list changes.
        DownloadHandler.addDownloadListener(new Luisteraar() {
            @Override
            public boolean fileDownloaded(Download download) {
                DownloadHandler.removeDownloadListener(this);
                return false;
            }
        });
        DownloadHandler.addDownloadListener(new Luisteraar() {
            @Override
            public boolean fileDownloaded(Download download) {
                gehoord[0] = download;
                return true;
            }
        });
        DownloadHandler.downloadFile(new Download("x.png", "test", url));
        waitFor(() -> gehoord[0] != null);
        // isGelukt false marks the failure, and the URL must also be out of the queue afterwards.
        assertFalse(gehoord[0].isGelukt());
        assertFalse(DownloadHandler.isDownloadInQueueWithDownloadIdentifier(url));
    }

    /**
     * Empty bodies for the callbacks these tests ignore, so each listener writes only
     * fileDownloaded.
     */
    private abstract static class Luisteraar implements DownloadListener {
        @Override public void fileRegisterdToBeDownloaded(Download download) { }
        @Override public void downloadProgress(Download download, int bytesRead) { }
        @Override public void fileDownloadedButAlreadyHandled(Download download) { }
    }
}
