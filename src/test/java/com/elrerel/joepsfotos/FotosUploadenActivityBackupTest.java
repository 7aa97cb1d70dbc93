/*
 * Tests the upload screen for photo, postcard and wall decoration orders against the test backend.
 * The screen must send each file with its order data, set the order to STATUS_GEUPLOAD both
 * locally and on the backend, and then open the payment choice screen. order, formaat and foto
 * store rows with forced writes before start opens the screen for one order kind, and endsUploaded
 * waits for the next screen and checks both statuses. For https, the class installs a URL handler
 * whose connections, when opened from verstuurFoto, ignore a flush that comes after the reply was
 * read.
 */
package com.elrerel.joepsfotos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartFoto;
import com.elrerel.joepsfotos.dataClasses.Bestelling;
import com.elrerel.joepsfotos.dataClasses.Formaat;
import com.elrerel.joepsfotos.dataClasses.GekozenFormaat;
import com.elrerel.joepsfotos.dataClasses.GekozenFoto;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieRegel;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.joepsfotos.handlers.BestellingHandler;
import com.elrerel.joepsfotos.handlers.GekozenFotoHandler;
import com.elrerel.joepsfotos.handlers.WanddecoratieRegelHandler;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class FotosUploadenActivityBackupTest extends AppTestBase {

    // verstuurFoto closes its output stream after reading the reply. Android's HTTP stack (Okio)
    // ignores a flush on a closed stream, the JDK's throws; the upload's connections get
    // Android's behaviour here.
    private static final URL JDK_HTTPS = jdkHttps();

    static {
        // Static fields and blocks run in textual order, so JDK_HTTPS already holds the JDK's own
        // https handler before the factory is set. new URL(JDK_HTTPS, spec) takes that handler for
        // an https spec, so the JDK connection does the work. A null from the factory leaves every
        // other scheme to the default handlers. A second setURLStreamHandlerFactory call throws an
        // Error, which the catch absorbs.
        try {
            URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    HttpURLConnection c = (HttpURLConnection) new URL(JDK_HTTPS, u.toString()).openConnection();
                    // StackWalker checks whether verstuurFoto is on the current thread's stack.
                    // Only those connections get the wrapper, and every other https call gets the
                    // JDK connection unchanged.
                    return StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getMethodName().equals("verstuurFoto"))) ? new AndroidFlush(c) : c;
                }

                @Override
                protected int getDefaultPort() {
                    // 443 lets https URLs without a port resolve as usual.
                    return 443;
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this class
        }
    }

    private static URL jdkHttps() {
        try {
            return new URL("https://localhost/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forwards the calls the upload makes to the wrapped connection. Methods not overridden act on
     * this wrapper's own HttpURLConnection state, not on c.
     */
    private static final class AndroidFlush extends HttpURLConnection {
        private final HttpURLConnection c;
        /**
         * Set when the reply stream is requested and read by flush, possibly from a different call
         * path, hence volatile.
         */
        private volatile boolean read;

        AndroidFlush(HttpURLConnection c) {
            super(c.getURL());
            this.c = c;
        }

        @Override public void setDoInput(boolean b) { c.setDoInput(b); }
        @Override public void setDoOutput(boolean b) { c.setDoOutput(b); }
        @Override public void setUseCaches(boolean b) { c.setUseCaches(b); }
        @Override public void setChunkedStreamingMode(int n) { c.setChunkedStreamingMode(n); }
        @Override public void setRequestMethod(String m) throws ProtocolException { c.setRequestMethod(m); }
        @Override public void setRequestProperty(String k, String v) { c.setRequestProperty(k, v); }
        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return c.usingProxy(); }

        @Override
        public InputStream getInputStream() throws IOException {
            read = true;
            return c.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new FilterOutputStream(c.getOutputStream()) {
                // Forwarded in one call because FilterOutputStream's default writes one byte at a
                // time.
                @Override public void write(byte[] b, int o, int n) throws IOException { out.write(b, o, n); }
                // FilterOutputStream.close calls flush first, so once the reply has been read,
                // closing skips the flush on the JDK stream.
                @Override public void flush() throws IOException { if (!read) out.flush(); }
            };
        }
    }

    @Test
    public void fotoBestellingWordtGeuploadMetFormatenEnGaatNaarBetalen() throws Exception {
        // Photo 1 uses format 1, quantity 2 and no crop. Photo 2 uses format 2, quantity 1 and a
        // crop.
        order("SOORT_BESTELLING_FOTOS");
        formaat(1, "10x15");
        formaat(2, "13x18");
        File f1 = image("a.png"), f2 = image("b.png");
        foto(1, f1, 1, 2, false);
        foto(2, f2, 2, 1, true);
        Activity a = start("SOORT_BESTELLING_FOTOS").get();
        endsUploaded(a);

        // Uploads may arrive in either order, so each is matched by its fotoid.
        List<Map<String, String>> ups = backend.getUploads();
        assertEquals(2, ups.size());
        for (Map<String, String> u : ups) {
            boolean eerste = u.get("fotoid").equals("1");
            assertBytes(eerste ? f1 : f2, u);
            // The order data arrives as JSON in the jsondata field, with every number as a string,
            // in the first element of its data array.
            JSONObject d = new JSONObject(u.get("jsondata")).getJSONArray("data").getJSONObject(0);
            assertEquals(eerste ? "10x15" : "13x18", d.getString("formaat"));
            assertEquals(eerste ? "1" : "2", d.getString("formaatid"));
            assertEquals(eerste ? "2" : "1", d.getString("aantal"));
            if (eerste) {
                assertFalse(d.has("uitsnede"));
            } else {
                // the stored crop offsets go out negated
                assertEquals("-5", d.getString("offsetx"));
                assertEquals("7", d.getString("offsety"));
                assertEquals("40", d.getString("breedteuitsnede"));
                assertEquals("30", d.getString("hoogteuitsnede"));
            }
        }
        // The uploaded flag on photo 2 may be written later than the screen change, so the test
        // waits for it.
        waitFor(() -> ((GekozenFoto) new GekozenFotoHandler(1).getObjectByID(2)).isGeupload());
    }

    @Test
    public void pauzeTijdensUploadenStuurtDeRestEenKeer() throws Exception {
        order("SOORT_BESTELLING_FOTOS");
        formaat(1, "10x15");
        for (int id = 1; id <= 3; id++) foto(id, image(id + ".png"), 1, 1, false);
        ActivityController<FotosUploadenActivityBackup> c = start("SOORT_BESTELLING_FOTOS");
        // Pausing and resuming during the upload must not send any photo a second time.
        c.pause().resume();
        endsUploaded(c.get());
        // waitFor on the clock keeps driving the looper for 1.5 s, giving a second upload time to
        // arrive before photo 3 is counted.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        int keer = 0;
        for (Map<String, String> u : backend.getUploads()) if (u.get("fotoid").equals("3")) keer++;
        assertEquals(1, keer);
    }

    @Test
    public void ontbrekendBestandGeeftOngelijkeAantallenEnUploadtNiets() throws Exception {
        order("SOORT_BESTELLING_FOTOS");
        formaat(1, "10x15");
        foto(1, image("a.png"), 1, 1, false);
        // Photo 2 points at a file that was never made. The expected result is a dialog titled
        // Ongelijke aantallen, no uploads, no full-resolution request at all, no next screen and
        // an unchanged status, so this check runs before any upload starts.
        foto(2, new File(tmp.getRoot(), "weg.png"), 1, 1, false);
        Activity a = start("SOORT_BESTELLING_FOTOS").get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ongelijke aantallen", shadowOf(d).getTitle().toString());
        assertTrue(backend.getUploads().isEmpty());
        assertEquals(0, backend.getRequestCount("ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("STATUS_NIEUW", localStatus());
    }

    @Test
    public void ansichtkaartStuurtEerstKaartdataDanFoto() throws Exception {
        order("SOORT_BESTELLING_ANSICHTKAART");
        // the postcard screen makes the order's card
        Robolectric.buildActivity(AnsichtKaartStartActivity.class).setup();
        File f = image("k.png");
        // Card ID 1 links the photo and, below, the address to the card that the checks read as
        // the first card of order B1.
        AnsichtKaartFoto kf = new AnsichtKaartFoto();
        kf.setAppansichtkaartfotoid(1);
        kf.setAppansichtkaartid(1);
        kf.setPositie(1);
        kf.setData(f.getPath());
        SnappicFactory.getAnsichtKaartFotoHandler(1).addObject(kf);
        AnsichtKaartAfleveradres ad = new AnsichtKaartAfleveradres();
        ad.setID(1);
        ad.setAppansichtkaartid(1);
        ad.setNaam("Jan");
        ad.setAdres("Dorpsstraat");
        ad.setHuisnummer("3");
        ad.saveDataToDatabaseForced();
        Activity a = start("SOORT_BESTELLING_ANSICHTKAART").get();
        endsUploaded(a);

        // The card data must reach the backend before its photo.
        assertBefore("ACTIE_PLAATS_ANSICHTKAARTDATA", "ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE");
        JSONObject kaart = backend.getAnsichtkaartData("B1").getJSONObject(0);
        // These values are what the card made by the postcard screen is sent with.
        assertEquals(1, kaart.getInt("soort"));
        assertEquals("255,255,255", kaart.getString("kleurkader"));
        JSONObject adres = kaart.getJSONArray("afleveradressen").getJSONObject(0);
        // Street and house number are joined with one space into the adres field.
        assertEquals("Dorpsstraat 3", adres.getString("adres"));
        assertEquals("Jan", adres.getString("naam"));
        Map<String, String> u = backend.getUploads().get(0);
        // The photo upload carries its position on the card and the card ID.
        assertEquals("1", u.get("positie"));
        assertEquals("1", u.get("appansichtkaartenid"));
        assertBytes(f, u);
    }

    @Test
    public void wanddecoratieStuurtEerstRegelsDanFotoMetVeldid() throws Exception {
        order("SOORT_BESTELLING_WANDDECORATIE");
        // One wall decoration line (appid 1, order 1, quantity 1) and one photo position, linked
        // to it through kindid 1.
        WanddecoratieRegel r = new WanddecoratieRegel();
        r.setAppid(1);
        r.setBestellingID(1);
        r.setAantal(1);
        r.saveDataToDatabaseForced();
        File f = image("w.png");
        WanddecoratieRegelFotoPositie p = new WanddecoratieRegelFotoPositie();
        p.setID(1);
        p.setKindid(1);
        p.setPositie(1);
        p.setAfbeeldingLocatie(f.getPath());
        p.saveDataToDatabaseForced();
        Activity a = start("SOORT_BESTELLING_WANDDECORATIE").get();
        endsUploaded(a);

        // The lines must reach the backend before the photo.
        assertBefore("ACTIE_PLAATS_WANDDECORATIEDATA", "ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE");
        JSONObject regel = backend.getWanddecoratieRegels("B1").getJSONObject(0);
        assertEquals(1, regel.getInt("appid"));
        // The veldid the backend holds for the line must also be stored on the local line (waited
        // for, as it may be written later) and be sent with the photo upload.
        int veldid = regel.getInt("veldid");
        waitFor(() -> ((WanddecoratieRegel) new WanddecoratieRegelHandler(1).getObjectByID(1)).getVeldid() == veldid);
        Map<String, String> u = backend.getUploads().get(0);
        assertEquals(String.valueOf(veldid), u.get("wanddecoratieregelveldid"));
        assertBytes(f, u);
    }

    /**
     * Starts the backend with the standard catalogue, opens the database and stores order 1 with
     * backend ID B1 as STATUS_NIEUW, both locally and on the backend.
     */
    private void order(String soort) throws Exception {
        startBackend(catalogue());
        BaseModel.init(RuntimeEnvironment.getApplication());
        Bestelling b = new Bestelling();
        b.setBestellingID(1);
        b.setSoort(soort);
        b.setStatus("STATUS_NIEUW");
        b.setSnappic_bestellingenid("B1");
        b.saveDataToDatabaseForced();
        backend.setOrderStatus("B1", "STATUS_NIEUW");
    }

    private void formaat(int id, String omschrijving) {
        Formaat f = new Formaat();
        f.setID(id);
        f.setOmschrijving(omschrijving);
        f.saveDataToDatabaseForced();
    }

    /**
     * Stores photo id in order 1 with one chosen format whose own ID equals the photo's. With
     * uitsnede, the crop gets offsets 5 and -7 and a size of 40×30.
     */
    private void foto(int id, File file, int formaatID, int aantal, boolean uitsnede) {
        GekozenFoto g = new GekozenFoto();
        g.setAppfotoid(id);
        g.setBestellingID(1);
        g.setData(file.getPath());
        g.saveDataToDatabaseForced();
        GekozenFormaat gf = new GekozenFormaat();
        gf.setAppformaatid(id);
        gf.setGekozenFotoID(id);
        gf.setFormaatID(formaatID);
        gf.setAantal(aantal);
        if (uitsnede) {
            gf.setUitsnede(true);
            gf.setOffsetx(5);
            gf.setOffsety(-7);
            gf.setBreedteUitsnede(40);
            gf.setHoogteUitsnede(30);
        }
        gf.saveDataToDatabaseForced();
    }

    /**
     * A 4×3 PNG, whose bytes are later compared with what the backend received.
     */
    private File image(String name) throws Exception {
        File f = tmp.newFile(name);
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private ActivityController<FotosUploadenActivityBackup> start(String soort) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FotosUploadenActivityBackup.class)
                .putExtra("BESTELLING_SOORT", soort);
        // setup runs the screen through create, start and resume, and window focus is then given
        // as well.
        return Robolectric.buildActivity(FotosUploadenActivityBackup.class, i).setup().windowFocusChanged(true);
    }

    private void endsUploaded(Activity a) {
        // peek leaves the intent in place, so the next line can take it and check its target.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(BetaalKeuzeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("STATUS_GEUPLOAD", localStatus());
        assertEquals("STATUS_GEUPLOAD", backend.getOrderStatus("B1"));
    }

    private String localStatus() {
        return ((Bestelling) new BestellingHandler().getObjectByID(1)).getStatus();
    }

    private void assertBefore(String first, String then) {
        List<String> acties = new ArrayList<>();
        // Request actions are kept in arrival order. first must appear, and before the first
        // occurrence of then; if then is absent, indexOf gives -1 and the check fails.
        for (Map<String, String> r : backend.getRequests()) acties.add(r.get("actions"));
        assertTrue(acties.toString(), acties.indexOf(first) >= 0 && acties.indexOf(first) < acties.indexOf(then));
    }

    private static void assertBytes(File original, Map<String, String> upload) throws Exception {
        // The backend saves each uploaded image to a file named in the afbeelding field, and its
        // bytes must equal the original's.
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(upload.get("afbeelding")).toPath()));
    }
}
