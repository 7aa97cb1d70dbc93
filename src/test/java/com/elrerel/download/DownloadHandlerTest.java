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
        waitFor(() -> backend.getRequestCount("ACTIE_HAAL_INSTELLINGEN") == instellingenAntwoorden && knop.isShown());
        c.pause().stop().destroy();
    }

    @Test
    public void newerSettingsImageIsDownloadedOnce() throws Exception {
        JSONObject cat = catalogue();
        cat.getJSONObject("instellingen").put("socialmedia_afbeelding_ansichtkaart", URL)
                .put("epochsocialmedia_afbeelding_ansichtkaart", 1700000000);
        cat.put("afbeeldingen", new JSONObject().put("/x.png", new File("stubs/catalogue/afbeeldingen/socialmedia_afbeelding_ansichtkaart.png").getAbsolutePath()));
        startBackend(cat);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "socialmedia_afbeelding_ansichtkaart.jpg");

        start(1);
        waitFor(() -> file.length() > 0 && !DownloadHandler.isDownloadInQueueWithDownloadIdentifier(URL));
        assertEquals(1, backend.getGetCount("/x.png"));

        start(2);
        assertFalse(DownloadHandler.isDownloadInQueueWithDownloadIdentifier(URL));
        assertEquals(1, backend.getGetCount("/x.png"));
    }
}
