/*
 * Drives StartActivity under Robolectric against a backend started per test from a JSON catalogue,
 * and checks what the start screen loads, stores, shows and opens. start() builds the activity and
 * gives it window focus, and startLoaded() then waits until the photo start button is visible. The
 * helpers read views, the "JOEPSFOTOS" shared preferences, the next started intent and the latest
 * AlertDialog that is still showing. Tests that need local data save Bestelling, AnsichtKaart or
 * Formaat rows before the activity is built, so that its loading round sees them.
 */
package com.elrerel.joepsfotos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaart;
import com.elrerel.joepsfotos.dataClasses.Bestelling;
import com.elrerel.joepsfotos.dataClasses.Formaat;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class StartActivityTest extends AppTestBase {

    /**
     * The nine backend actions of one loading round; tests count requests per action to check that
     * each was asked once per round, or twice after one retry.
     */
    private static final String[] ACTIES = {"ACTIE_HAAL_INSTELLINGEN", "ACTIE_HAAL_FORMATEN", "ACTIE_HAAL_TEKSTEN",
            "ACTIE_HAAL_VERZENDKOSTEN", "ACTIE_HAAL_ENVELOPPEN", "ACTIE_HAAL_RECLAMES", "ACTIE_HAAL_VESTIGINGEN",
            "ACTIE_HAAL_STAFFELS", "ACTIE_HAAL_VERTALINGEN"};

    /**
     * Set by start(); openOrderAtStartLeadsToItsScreen uses it to pause, stop and destroy one
     * activity before it builds the next.
     */
    private ActivityController<StartActivity> controller;

    private StartActivity start() {
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        // Every test that waits for loading needs this step, because setup() leaves the window
        // without focus.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private StartActivity startLoaded() {
        StartActivity a = start();
        // The photo start button turning visible is taken as the end of loading, whatever else the
        // screen shows.
        waitFor(() -> shown(a, R.id.fotosStartKnopStartActivity));
        return a;
    }

    private static boolean shown(StartActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(StartActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Tests both read and seed values here, such as PREFERENCES_KEY_appmodules and
     * leveringsvoorwaarden_goedgekeurd.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("JOEPSFOTOS", Context.MODE_PRIVATE);
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so two calls in a row give the class
     * and then null.
     */
    private static Class<?> next(StartActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : shadowOf(i).getIntentClass();
    }

    /**
     * Gives null when the click started no activity, for example when it only opened a dialog.
     */
    private static Class<?> click(StartActivity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    /**
     * A dismissed dialog gives null, so a wait on dialog() != null waits for a dialog that is
     * actually open.
     */
    private static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Depth-first search for the first TextView whose text equals tekst exactly, used for choices
     * that have no known id; gives null when none matches.
     */
    private static View find(View v, String tekst) {
        if (v instanceof TextView && tekst.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), tekst);
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * BaseModel.init is called first so the forced save that follows can reach the database before
     * the activity starts.
     */
    private static Bestelling order(int id, String soort, String status, String snappicId, boolean uploading) {
        BaseModel.init(RuntimeEnvironment.getApplication());
        Bestelling b = new Bestelling();
        b.setBestellingID(id);
        b.setSoort(soort);
        b.setStatus(status);
        b.setSnappic_bestellingenid(snappicId);
        b.setIsAanHetUploaden(uploading);
        b.saveDataToDatabaseForced();
        return b;
    }

    /**
     * Sets one value under "instellingen" in the catalogue, e.g. ("appmodules",
     * "Ansichtkaart,Foto,Wanddecoratie,WeBook") makes all four module buttons appear.
     */
    private JSONObject catalogue(String setting, String value) throws Exception {
        JSONObject c = catalogue();
        c.getJSONObject("instellingen").put(setting, value);
        return c;
    }

    @Test
    public void startLoadsStoresAndShowsModuleButtons() throws Exception {
        startBackend(catalogue());
        StartActivity a = startLoaded();
        // The action name is the assertion message, so a failure names the action that was not
        // asked exactly once.
        for (String actie : ACTIES) assertEquals(actie, 1, backend.getRequestCount(actie));
        assertEquals(2, SnappicFactory.getFormaatHandler().getNumberOfObject());
        assertNotNull(SnappicFactory.getTekstenHandler().getObjectByID(53));
        assertEquals(1, SnappicFactory.getLandHandler().getNumberOfObject());
        assertEquals(1, SnappicFactory.getEnvelopHandler().getNumberOfObject());
        assertEquals(1, SnappicFactory.getVestigingenHandler().getNumberOfObject());
        assertEquals("Ansichtkaart,Foto", prefs().getString("PREFERENCES_KEY_appmodules", null));
        assertEquals("Foto's bestellen", text(a, R.id.fotosStartKnopStartActivity));
        assertEquals("Kaart maken", text(a, R.id.ansichtkaartStartKnopStartActivity));
        assertTrue(shown(a, R.id.ansichtkaartStartKnopStartActivity));
        assertFalse(shown(a, R.id.wanddecoratieStartKnopStartActivity));
        assertFalse(shown(a, R.id.weBookStartKnopStartActivity));
        // No order was saved in this test, so the history button stays hidden.
        assertFalse(shown(a, R.id.history));
    }

    @Test
    public void noConnectionShowsOneDialogWhoseRetryLoads() throws Exception {
        // No backend is started yet, so the first round cannot be answered.
        StartActivity a = start();
        waitFor(() -> dialog() != null);
        // Half a second more lets the round's other failing requests finish; the count of shown
        // dialogs must still be one.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Nogmaals proberen", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        startBackend(catalogue());
        // The retry runs after the backend is up, so this second round loads and no new dialog is
        // added.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(a, R.id.fotosStartKnopStartActivity));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noConnectionWithLocalFormatsOpensStartScreen() {
        // No backend at all: a stored format and stored modules "Foto" are enough for the start
        // screen to open without a dialog.
        BaseModel.init(RuntimeEnvironment.getApplication());
        Formaat f = new Formaat();
        f.setID(1);
        f.setOmschrijving("10x15");
        f.saveDataToDatabaseForced();
        prefs().edit().putString("PREFERENCES_KEY_appmodules", "Foto").commit();
        StartActivity a = startLoaded();
        assertNull(ShadowDialog.getLatestDialog());
        // The stored modules name only Foto, so the postcard button stays hidden.
        assertFalse(shown(a, R.id.ansichtkaartStartKnopStartActivity));
    }

    @Test
    public void deliveryTermsMustBeAcceptedBeforeNavigating() throws Exception {
        startBackend(catalogue("leveringsvoorwaarden", "Ja"));
        StartActivity a = startLoaded();
        waitFor(() -> dialog() != null);
        assertEquals("Akkoord?", shadowOf(dialog()).getMessage().toString());
        // Until the terms are accepted, the photo button starts nothing.
        assertNull(click(a, R.id.fotosStartKnopStartActivity));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's pending main-looper work before the preference is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("leveringsvoorwaarden_goedgekeurd", false));
        assertEquals(NieuweBestellingActivity.class, click(a, R.id.fotosStartKnopStartActivity));
    }

    @Test
    public void startButtonsInfoAndHistoryReachTheirScreens() throws Exception {
        // One paid order is saved so the history button is shown.
        order(1, "SOORT_BESTELLING_FOTOS", "STATUS_BETAALD", "S1", false);
        startBackend(catalogue("appmodules", "Ansichtkaart,Foto,Wanddecoratie,WeBook"));
        StartActivity a = startLoaded();
        assertEquals(NieuweBestellingActivity.class, click(a, R.id.fotosStartKnopStartActivity));
        assertEquals(AnsichtKaartStartActivity.class, click(a, R.id.ansichtkaartStartKnopStartActivity));
        assertEquals(WanddecoratieStartActivity.class, click(a, R.id.wanddecoratieStartKnopStartActivity));
        assertEquals(WeBookUitlegActivity.class, click(a, R.id.weBookStartKnopStartActivity));
        assertEquals(ColofonActivity.class, click(a, R.id.infoStartActivity));
        assertTrue(shown(a, R.id.history));
        assertEquals(OverzichtHistorischeBestellingenActivity.class, click(a, R.id.history));
    }

    @Test
    public void postcardWithOpenDesignAsksContinueNewOrCancel() throws Exception {
        // An order of kind postcard with status nieuw and one AnsichtKaart gives an open design,
        // so the button asks first.
        order(1, "SOORT_BESTELLING_ANSICHTKAART", "STATUS_NIEUW", "", false);
        AnsichtKaart k = new AnsichtKaart();
        k.setAppansichtkaartid(1);
        k.setBestellingID(1);
        k.setSoort(1);
        k.saveDataToDatabaseForced();
        startBackend(catalogue());
        StartActivity a = startLoaded();
        View root = a.getWindow().getDecorView();
        String[] keuzes = {"Doorgaan met huidig ontwerp", "Annuleren", "Nieuw ontwerp starten"};
        Class<?>[] naar = {AnsichtKaartStartActivity.class, null, AnsichtKaartStartActivity.class};
        // i = 0 continues and keeps the card (count 1), i = 1 cancels, starts nothing and keeps
        // it, i = 2 starts a new design and removes it (count 0).
        for (int i = 0; i < 3; i++) {
            assertNull(click(a, R.id.ansichtkaartStartKnopStartActivity));
            find(root, keuzes[i]).performClick();
            assertEquals(keuzes[i], naar[i], next(a));
            // Whatever is chosen, the choices are gone afterwards.
            assertNull(find(root, keuzes[i]));
            assertEquals(i < 2 ? 1 : 0, SnappicFactory.getAnsichtKaartHandler(1).getNumberOfObject());
        }
        // With no card left, the button goes straight to the postcard screen.
        assertEquals(AnsichtKaartStartActivity.class, click(a, R.id.ansichtkaartStartKnopStartActivity));
    }

    @Test
    public void openOrderAtStartLeadsToItsScreen() throws Exception {
        startBackend(catalogue());
        // Only one order is open at each start: after each round the handled order is set to
        // betaald, so the next start finds the next one.
        Bestelling[] orders = {order(1, "SOORT_BESTELLING_FOTOS", "STATUS_NIEUW", "S1", true),
                order(2, "SOORT_BESTELLING_FOTOS", "STATUS_OPENSTAANDE_BETALING", "S2", false),
                order(3, "SOORT_BESTELLING_FOTOS", "STATUS_GEUPLOAD", "S3", false)};
        Class<?>[] naar = {FotosUploadenActivityBackup.class, IDealPollingActivity.class, BetaalKeuzeActivity.class};
        for (int i = 0; i < 3; i++) {
            StartActivity a = start();
            // peek leaves the intent in the queue, so next(a) still reads it.
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(naar[i], next(a));
            // The old activity is destroyed before the next one is built on the same controller
            // field.
            controller.pause().stop().destroy();
            orders[i].setStatus("STATUS_BETAALD");
            orders[i].saveDataToDatabaseForced();
        }
    }

    /**
     * Both orders have status nieuw on the backend too, so each is checked and neither leads to
     * another screen.
     */
    @Test
    public void bookedNewOrdersAreCheckedOneAfterAnother() throws Exception {
        order(1, "SOORT_BESTELLING_FOTOS", "STATUS_NIEUW", "S1", false);
        order(2, "SOORT_BESTELLING_FOTOS", "STATUS_NIEUW", "S2", false);
        startBackend(catalogue());
        backend.setOrderStatus("S1", "STATUS_NIEUW");
        backend.setOrderStatus("S2", "STATUS_NIEUW");
        StartActivity a = startLoaded();
        assertEquals(2, backend.getRequestCount("ACTIE_HAAL_STATUS_BESTELLING"));
        assertNull(next(a));
    }

    /**
     * The backend knows only S2, so the check of S1 fails, yet S2 is still checked and loading
     * still ends.
     */
    @Test
    public void failedStatusCheckStillEndsLoading() throws Exception {
        order(1, "SOORT_BESTELLING_FOTOS", "STATUS_NIEUW", "S1", false);
        order(2, "SOORT_BESTELLING_FOTOS", "STATUS_NIEUW", "S2", false);
        startBackend(catalogue());
        backend.setOrderStatus("S2", "STATUS_NIEUW");
        StartActivity a = startLoaded();
        assertEquals(2, backend.getRequestCount("ACTIE_HAAL_STATUS_BESTELLING"));
        assertEquals("Mislukt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(next(a));
    }

    @Test
    public void failedAnswerOffersRetryThatWaitsForItsWholeRound() throws Exception {
        // Without "instellingen" the round's answer is a failure, so a retry dialog appears.
        JSONObject c = catalogue();
        c.remove("instellingen");
        startBackend(c);
        StartActivity a = start();
        waitFor(() -> dialog() != null);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the retried round fails again; the eight answers of the first round do not count in it
        waitFor(() -> Arrays.stream(ACTIES).allMatch(actie -> backend.getRequestCount(actie) == 2) && dialog() != null);
        // Another half second shows that no extra dialog appears and the loading view stays up.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(shown(a, R.id.gegevensLadenStartActivity));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void paymentReturnLinkOpensPaymentScreen() {
        String[] status = {"SUCCESS", "CANCELLED", "ONBEKEND"};
        // A status other than SUCCESS or CANCELLED starts no screen.
        Class<?>[] naar = {IDealPollingActivity.class, BetalingMisluktActivity.class, null};
        for (int i = 0; i < 3; i++) {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("fotovalkenswaardmollie://betaling/" + status[i]));
            StartActivity a = Robolectric.buildActivity(StartActivity.class, in).setup().get();
            assertEquals(status[i], naar[i], next(a));
        }
    }
}
