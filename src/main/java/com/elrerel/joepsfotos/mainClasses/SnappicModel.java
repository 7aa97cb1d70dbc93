package com.elrerel.joepsfotos.mainClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.Database;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;

/**
 * App-specifieke statische hulpfuncties bovenop BaseModel (context, activiteit, database en
 * resources komen uit BaseModel). Alles wat views of dialogen raakt, loopt via de main thread.
 */
public class SnappicModel extends BaseModel {

    /**
     * The handler is created lazily on the main Looper. Anything posted to it runs on the main
     * thread, whichever thread posted it.
     */
    private static Handler hoofdHandler;

    /**
     * De vertaling van de tekst in de taal van het toestel (Locale.getDefault().getLanguage()),
     * uit de tabel Vertalingen (tekst, taal, vertaling); zonder vertaling de tekst zelf.
     */
    public static String translate(String text) {
        // null and the empty string come back unchanged without a database query.
        if (text == null || text.equals("")) {
            return text;
        }
        String result = text;
        Cursor cursor = null;
        try {
            Database database = getDatabase();
            if (database != null) {
                // Only the language code is used, so nl_BE and nl_NL both look up rows with taal
                // nl.
                cursor = database.query("SELECT vertaling FROM Vertalingen WHERE tekst = ? AND taal = ? LIMIT 1",
                        new String[]{text, Locale.getDefault().getLanguage()});
                if (cursor != null && cursor.getCount() > 0) {
                    String vertaling = cursor.getString(0);
                    // An empty vertaling counts as missing, so the original text is kept.
                    if (vertaling != null && !vertaling.equals("")) {
                        result = vertaling;
                    }
                }
            }
        } catch (Exception e) {
            // bijvoorbeeld een database zonder tabel Vertalingen: dan de tekst zelf
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // toont een melding met alleen een OK-knop op de huidige activiteit
    public static void makeAlertViewWithOnlyAnOKButton(final String title, final String message) {
        opMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // With no activity, or one that is finishing, the alert is dropped, since a dialog
                // needs a live window.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                // The button label is also translated, so it follows the device language.
                builder.setPositiveButton(translate("OK"), null);
                builder.create().show();
            }
        });
    }

    public static void makeToast(final String text, final boolean lang) {
        opMainThread(new Runnable() {
            @Override
            public void run() {
                // Without a context from BaseModel the toast is silently dropped.
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, text, lang ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // voert de runnable na millis milliseconden uit op de main thread (ook vanaf een andere thread)
    public static void postDelayed(Runnable runnable, long millis) {
        getHoofdHandler().postDelayed(runnable, millis);
    }

    /**
     * Zet een kopie van het bestand in de galerij (MediaStore.Images) en geeft de DISPLAY_NAME die
     * de kopie daar kreeg, of null als het niet lukte.
     */
    public static String saveFileToDeviceGallery(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        Context context = getContext();
        if (!file.isFile() || context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String naam = file.getName();
        // Unknown or non-image types fall back to image/jpeg. For example, foto.png stays
        // image/png and foto.dat becomes image/jpeg.
        String mimeType = URLConnection.guessContentTypeFromName(naam);
        if (mimeType == null || !mimeType.startsWith("image/")) {
            mimeType = "image/jpeg";
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, naam);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // From Android 10 (Q) the image goes under Pictures and stays pending, hidden from other
        // apps, until IS_PENDING is cleared after the copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        Uri uri;
        try {
            // insert can throw or return null. Either way no gallery entry exists yet, so there is
            // nothing to clean up.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (uri == null) {
            return null;
        }

        // de bytes kopieren
        boolean gekopieerd = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = resolver.openOutputStream(uri);
            if (out == null) {
                // A missing stream is treated like any copy failure, so the empty entry is deleted
                // below.
                throw new IOException("geen output stream voor " + uri);
            }
            // The file is copied in 8 KiB chunks, so large photos are never held in memory at
            // once.
            byte[] buffer = new byte[8192];
            int gelezen;
            while ((gelezen = in.read(buffer)) != -1) {
                out.write(buffer, 0, gelezen);
            }
            out.flush();
            gekopieerd = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // een fout bij het sluiten na een volledige kopie maakt de kopie niet ongeldig
            sluit(in);
            sluit(out);
        }
        // A failed copy deletes the half-written entry so no broken image stays in the gallery. A
        // failed delete is ignored and still returns null.
        if (!gekopieerd) {
            try {
                resolver.delete(uri, null, null);
            } catch (Exception ignored) {
            }
            return null;
        }

        // Clearing IS_PENDING makes the image visible. If that update fails, it is only logged and
        // the name is still returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues klaar = new ContentValues();
            klaar.put(MediaStore.Images.Media.IS_PENDING, 0);
            try {
                resolver.update(uri, klaar, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // de naam die de galerij gaf (bij een dubbele naam kan die afwijken)
        String displayName = naam;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String gekregen = cursor.getString(0);
                if (gekregen != null && !gekregen.equals("")) {
                    displayName = gekregen;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    // de kleur (ARGB) van een kleur-resource, 0 als die er niet is
    public static int getColorFromResources(int colorRes) {
        Context context = getContext();
        if (context != null) {
            try {
                // An unknown resource id throws and ends in 0. Since 0 is also fully transparent,
                // callers cannot tell a missing colour from transparent.
                return context.getColor(colorRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    // het lettertype van de app: een systeemlettertype, met behoud van vet/cursief
    public static void setFont(TextView textView) {
        if (textView != null) {
            Typeface huidig = textView.getTypeface();
            // The current style is kept, so a bold label stays bold. Without a typeface, NORMAL is
            // used.
            textView.setTypeface(Typeface.SANS_SERIF, huidig != null ? huidig.getStyle() : Typeface.NORMAL);
        }
    }

    public static void setViewVisible(View view) {
        zetZichtbaarheid(view, View.VISIBLE);
    }

    // zoekt de view op de huidige activiteit
    public static void setViewInvisible(int viewId) {
        zetZichtbaarheid(zoekView(viewId), View.INVISIBLE);
    }

    public static void setViewInvisible(View view) {
        zetZichtbaarheid(view, View.INVISIBLE);
    }

    // zoekt de view op de huidige activiteit en laat hem ook geen ruimte meer innemen
    public static void setViewInvisibleWithGone(int viewId) {
        zetZichtbaarheid(zoekView(viewId), View.GONE);
    }

    //------------------------------------------ Private functions -------------------------------------------//
    private static View zoekView(int viewId) {
        Activity activity = getActivity();
        // This returns null when there is no activity or the id is not in its layout.
        // zetZichtbaarheid then does nothing.
        return activity != null ? activity.findViewById(viewId) : null;
    }

    private static void zetZichtbaarheid(final View view, final int visibility) {
        if (view == null) {
            return;
        }
        opMainThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    private static void sluit(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are logged, not thrown, so out is still closed after closing in
                // fails.
                closeable.close();
            } catch (Exception e) {
                log("SnappicModel - sluiten mislukt: " + e);
            }
        }
    }

    /**
     * The method is synchronized so two threads never create two main-thread handlers.
     */
    private static synchronized Handler getHoofdHandler() {
        if (hoofdHandler == null) {
            hoofdHandler = new Handler(Looper.getMainLooper());
        }
        return hoofdHandler;
    }

    // direct als we al op de main thread zitten, anders via de main Looper
    private static void opMainThread(Runnable runnable) {
        // Running directly on the main thread keeps the call order. Posting would run the change
        // only after messages already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHoofdHandler().post(runnable);
        }
    }
}
