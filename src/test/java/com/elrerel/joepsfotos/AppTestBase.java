/*
 * Base class of the app's Robolectric tests. Before each test it empties the static state of the
 * listed app classes by reflection and resets the download queue. A test may start a backend from
 * a catalogue it builds, and that backend is stopped afterwards. waitFor drives the main looper
 * while background threads run, until a condition holds or time runs out. JUnit runs this @Before
 * ahead of a subclass's own, so subclasses see empty state when their set-up begins.
 */
package com.elrerel.joepsfotos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.Database;
import com.elrerel.download.DownloadHandler;
import com.elrerel.image.ImageManager;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;
import com.elrerel.joepsfotos.mainClasses.SnappicModel;
import com.elrerel.stubs.backend.BackendStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the tests: the app's static state is reset before each test (a real process
 * starts empty, while Robolectric keeps statics between tests), the backend stand-in is started
 * with a catalogue the test writes, and the main looper is run until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected BackendStandIn backend;

    @Before
    public void resetApp() throws Exception {
        // For each listed class, a static map or collection is emptied in place, which also resets
        // final ones. Any other non-primitive static is set to null unless it is final, so final
        // non-collection statics and primitives keep their values.
        for (Class<?> c : new Class<?>[]{BaseModel.class, SnappicModel.class, SnappicFactory.class, CallCollector.class, ImageManager.class, Database.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Primitives are skipped because f.set(null, null) on one would throw.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                // Lets the reset reach private fields.
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (!Modifier.isFinal(f.getModifiers())) f.set(null, null);
            }
        }
        // DownloadHandler is reset through its own close hook, not by reflection.
        DownloadHandler.onAppClose();
    }

    @After
    public void stopBackend() {
        // Only tests that called startBackend have a backend to stop.
        if (backend != null) backend.stop();
    }

    /** A small catalogue: the settings the start screen reads and the eight data lists. */
    protected JSONObject catalogue() throws Exception {
        JSONObject instellingen = new JSONObject()
                .put("appmodules", "Ansichtkaart,Foto")
                .put("bestellenknoptekstleeg", "Foto's bestellen")
                .put("ansichtkaartknoptekstleeg", "Kaart maken")
                .put("leveringsvoorwaarden", "Nee");
        // Tests change or add entries on the returned object before passing it to startBackend, as
        // the download test does with the settings.
        return new JSONObject()
                .put("instellingen", instellingen)
                .put("formaten", new JSONArray()
                        .put(new JSONObject().put("ID", 1).put("omschrijving", "10x15").put("prijs", 0.29).put("standaard", false))
                        .put(new JSONObject().put("ID", 2).put("omschrijving", "13x18").put("prijs", 0.49).put("standaard", true)))
                .put("teksten", new JSONArray()
                        .put(new JSONObject().put("ID", 53).put("titel", "Leveringsvoorwaarden").put("tekst", "Akkoord?")))
                .put("verzendkosten", new JSONArray().put(new JSONObject().put("ID", 1).put("naam", "Nederland")))
                .put("enveloppen", new JSONArray().put(new JSONObject().put("ID", 1).put("omschrijving", "Wit")))
                .put("reclames", new JSONArray())
                .put("vestigingen", new JSONArray().put(new JSONObject().put("ID", 1).put("naam", "Centrum")))
                .put("staffels", new JSONArray())
                .put("vertalingen", new JSONArray());
    }

    protected BackendStandIn startBackend(JSONObject catalogue) throws Exception {
        // The file and the backend's folder live in the test's temporary folder and go away with
        // it. newFile throws if the file already exists, so a test can start only one backend.
        File file = tmp.newFile("catalogue.json");
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        // Kept in a field so tests can read the backend's requests and stopBackend can stop it.
        backend = BackendStandIn.start(file, tmp.newFolder("backend"));
        return backend;
    }

    /** Runs the main looper (its clock in step) until the condition holds, for at most 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached in time");
            // Each pass moves the main looper's clock on by 50 ms, so delayed posts come due, then
            // sleeps 10 ms so background threads can move. The looper's clock therefore runs well
            // ahead of real time within the 20 s limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on until the condition holds or
                // time runs out.
                Thread.currentThread().interrupt();
            }
        }
    }
}
