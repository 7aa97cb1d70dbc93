/*
 * Runs StartActivity against a backend built from the catalogue file, with storage under target,
 * and polls the paused main looper in step with the real clock until a start button or a dialog
 * shows. It then renders the window, with any showing dialog, to a PNG and prints the visible
 * texts and the backend's request and image counters. The activity and the backend are torn down
 * in finally whatever the outcome, and the run fails only when neither outcome came within the
 * time limit.
 */
package com.elrerel.joepsfotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.stubs.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;

/**
 * Starts the app's start screen against the backend stand-in (stubs/catalogue/catalogue.json),
 * waits until it has loaded (a start button shows) or a dialog appears, saves the screen as
 * target/screens/start.png and prints the texts it shows. Not a test of its own (the name has no
 * "Test"): run it with {@code mvn test -Dtest=StartLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    /**
     * A real-clock limit on the polling loop, not on simulated looper time.
     */
    private static final long MAX_WACHTTIJD_MS = 30_000;
    /**
     * Used both as the simulated time each idle step runs and as the real sleep between steps.
     */
    private static final long STAP_MS = 100;

    /**
     * Any one of these being shown counts as loaded.
     */
    private static final int[] START_KNOPPEN = {
            R.id.fotosStartKnopStartActivity,
            R.id.ansichtkaartStartKnopStartActivity,
            R.id.wanddecoratieStartKnopStartActivity,
            R.id.weBookStartKnopStartActivity,
    };

    @Test
    public void start() throws Exception {
        // Falls back to the working directory when the basedir property is not set.
        File basedir = new File(System.getProperty("basedir", "."));
        File catalogus = new File(basedir, "stubs/catalogue/catalogue.json");
        File opslag = new File(basedir, "target/stub-backend-storage/start-launcher");
        File scherm = new File(basedir, "target/screens/start.png");

        BackendStandIn backend = BackendStandIn.start(catalogus, opslag);
        // Stays null if setup() throws, so finally then skips the teardown.
        ActivityController<StartActivity> controller = null;
        try {
            controller = Robolectric.buildActivity(StartActivity.class).setup();
            // Robolectric's setup() gives no window focus; StartActivity loads on the first focus
            controller.windowFocusChanged(true);
            StartActivity activity = controller.get();

            // the main looper runs in step with the real clock, so the network threads can answer
            long start = System.currentTimeMillis();
            String uitkomst = null;
            // Each round first runs main-looper work due within the next step, then checks both
            // outcomes, and only sleeps when neither showed, giving network threads real time to
            // post answers.
            while (System.currentTimeMillis() - start < MAX_WACHTTIJD_MS) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STAP_MS));
                // Start buttons are checked before dialogs, so if both show the outcome is "start
                // buttons shown".
                if (zichtbareStartKnop(activity)) {
                    uitkomst = "start buttons shown";
                    break;
                }
                if (getOpenDialog() != null) {
                    uitkomst = "dialog shown";
                    break;
                }
                Thread.sleep(STAP_MS);
            }
            // a little more time for the image downloads the settings started
            for (int i = 0; i < 10; i++) {
                Thread.sleep(STAP_MS);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STAP_MS));
            }
            // Measured after the extra rounds, so the printed time includes them.
            long duur = System.currentTimeMillis() - start;

            // Read again here, so a dialog that opened during the extra rounds is drawn and
            // printed too.
            Dialog dialog = getOpenDialog();
            bewaarScherm(activity, dialog, scherm);

            System.out.println("=== StartLauncher: " + (uitkomst == null ? "nothing shown within " + MAX_WACHTTIJD_MS + " ms" : uitkomst) + " after " + duur + " ms");
            System.out.println("screen: " + scherm.getAbsolutePath());
            System.out.println("texts on screen:");
            for (String tekst : getTeksten(activity.getWindow().getDecorView())) {
                System.out.println("  " + tekst);
            }
            if (dialog != null) {
                System.out.println("dialog texts:");
                for (String tekst : getTeksten(dialog.getWindow().getDecorView())) {
                    System.out.println("  " + tekst);
                }
            }
            // Printed before the failure check, so a run that fails still shows what the backend
            // was asked.
            System.out.println("backend requests: " + backend.getRequestCounts());
            System.out.println("image GETs: ansichtkaart " + backend.getGetCount("/socialmedia_afbeelding_ansichtkaart.png")
                    + ", bestellingen " + backend.getGetCount("/socialmedia_afbeelding_bestellingen.png")
                    + ", wanddecoratie " + backend.getGetCount("/socialmedia_afbeelding_wanddecoratie.png"));

            // A dialog counts as an outcome, so an error dialog does not fail the run.
            if (uitkomst == null) {
                fail("the start screen showed neither a start button nor a dialog within " + MAX_WACHTTIJD_MS + " ms; see " + scherm);
            }
        } finally {
            if (controller != null) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException | LinkageError e) {
                    // an error while closing must not hide the run's own result
                    System.out.println("closing the activity failed: " + e);
                }
            }
            // The backend is stopped even when closing the activity failed, since that failure is
            // caught above.
            backend.stop();
        }
    }

    private static boolean zichtbareStartKnop(StartActivity activity) {
        for (int id : START_KNOPPEN) {
            View knop = activity.findViewById(id);
            // isShown also needs every ancestor visible and the view attached, so a visible button
            // inside a hidden container does not count.
            if (knop != null && knop.getVisibility() == View.VISIBLE && knop.isShown()) {
                return true;
            }
        }
        return false;
    }

    private static Dialog getOpenDialog() {
        // Only the latest dialog is looked at; if it is dismissed, an older one still open is not
        // found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Draws the activity's window (and a showing dialog over it, dimmed behind) into a PNG. */
    private static void bewaarScherm(StartActivity activity, Dialog dialog, File bestand) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int breedte = decor.getWidth();
        int hoogte = decor.getHeight();
        // A window never laid out has size zero; it is then laid out to the display size, e.g. 720
        // x 1280 px for 360 x 640 dp at xhdpi.
        if (breedte <= 0 || hoogte <= 0) {
            breedte = activity.getResources().getDisplayMetrics().widthPixels;
            hoogte = activity.getResources().getDisplayMetrics().heightPixels;
            leg(decor, breedte, hoogte, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(breedte, hoogte, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);

        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            if (dialogDecor.getWidth() <= 0 || dialogDecor.getHeight() <= 0) {
                // The dialog gets 90% of the width, e.g. 648 of 720 px, and at most the full
                // height, so it keeps only the height it needs.
                leg(dialogDecor, breedte * 9 / 10, hoogte, false);
            }
            // Dims the window already drawn, at alpha 120 of 255, before the dialog goes on top.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            // Centres the dialog; Math.max keeps the offset at zero when the dialog is wider or
            // taller than the screen.
            int links = Math.max(0, (breedte - dialogDecor.getWidth()) / 2);
            int boven = Math.max(0, (hoogte - dialogDecor.getHeight()) / 2);
            // save and restore keep the translation from outlasting the dialog drawing.
            canvas.save();
            canvas.translate(links, boven);
            dialogDecor.draw(canvas);
            canvas.restore();
        }

        // Creates target/screens when it is missing, before the stream opens.
        bestand.getParentFile().mkdirs();
        try (FileOutputStream uit = new FileOutputStream(bestand)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, uit);
        }
    }

    private static void leg(View view, int breedte, int hoogte, boolean exactHoogte) {
        // The width is always exact; the height is exact for the window and AT_MOST for a dialog.
        view.measure(View.MeasureSpec.makeMeasureSpec(breedte, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(hoogte, exactHoogte ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        // Lays out at the origin with the measured size; bewaarScherm moves the dialog by canvas
        // translation instead.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** The texts of every shown TextView (buttons included), in layout order. */
    private static List<String> getTeksten(View view) {
        List<String> teksten = new ArrayList<>();
        verzamel(view, teksten);
        return teksten;
    }

    private static void verzamel(View view, List<String> teksten) {
        // A hidden view is skipped together with its whole subtree.
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence tekst = ((TextView) view).getText();
            if (tekst != null && tekst.length() > 0) {
                // The class name is the label when the view has no id or its id has no resource
                // name.
                String naam = view.getClass().getSimpleName();
                if (view.getId() != View.NO_ID) {
                    try {
                        naam = view.getResources().getResourceEntryName(view.getId());
                    } catch (RuntimeException e) {
                        // a generated id has no name
                    }
                }
                // Newlines become " | " so each text stays on one printed line.
                teksten.add(naam + ": " + tekst.toString().replace("\n", " | "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup groep = (ViewGroup) view;
            for (int i = 0; i < groep.getChildCount(); i++) {
                verzamel(groep.getChildAt(i), teksten);
            }
        }
    }
}
