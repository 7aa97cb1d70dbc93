package com.elrerel.joepsfotos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.joepsfotos.mainClasses.SnappicModel;

/**
 * Crop screen, started by AnsichtKaartFragment for result 15. It shows the photo; OK returns
 * RESULT_OK with the crop as five float extras (BIJSNIJDEN_KEY_X, _Y, _BREEDTE_UITSNEDEN,
 * _HOOGTE_UITSNEDEN, _SCALE) in the photo's pixels; back returns RESULT_CANCELED.
 * The crop is the one it was given, else the largest centred crop with the aspect
 * BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_BREEDTE:HOOGTE, with scale 1.
 */
public class FotoBijsnijdenActivity extends BaseActivity {

    //grootste zijde van de getoonde (verkleinde) foto
    private static final int MAX_ZIJDE_WEERGAVE = 1600;

    private ImageView foto;
    private Button ok;
    private String pad;
    //de uitsnede in pixels van de foto; leeg als de foto niet te lezen is
    private float x, y, breedte, hoogte, scale;
    private boolean uitsnedeBekend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto_bijsnijden);

        foto = findViewById(R.id.fotoFotoBijsnijden);
        ok = findViewById(R.id.okFotoBijsnijden);
        SnappicModel.setFont(ok);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        pad = extras.getString("BIJSNIJDEN_KEY_AFBEELDING_URL");

        // Only the size is read here, so the crop is known at once; the photo follows.
        int fotoBreedte = 0;
        int fotoHoogte = 0;
        if (pad != null && pad.length() > 0) {
            BitmapFactory.Options grootte = new BitmapFactory.Options();
            grootte.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pad, grootte);
            // The decoder reports -1 for an unreadable file; clamping to 0 means no crop is
            // computed for it.
            fotoBreedte = Math.max(grootte.outWidth, 0);
            fotoHoogte = Math.max(grootte.outHeight, 0);
        }
        // The crop is settled before the OK button, so its enabled state is right from the start.
        bepaalUitsnede(extras, fotoBreedte, fotoHoogte);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okAction();
            }
        });
        // Without a crop there is nothing to return.
        ok.setEnabled(uitsnedeBekend);

        if (fotoBreedte > 0 && fotoHoogte > 0) {
            laadFoto(fotoBreedte, fotoHoogte);
        }
    }

    @Override
    protected void backAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The bitmap is released from the view before the reference goes.
        if (foto != null) {
            foto.setImageDrawable(null);
        }
        foto = null;
        ok = null;
        super.onDestroy();
    }

    private void okAction() {
        // Without a crop, OK acts like back and returns RESULT_CANCELED.
        if (!uitsnedeBekend) {
            backAction();
            return;
        }
        Intent resultaat = new Intent();
        resultaat.putExtra("BIJSNIJDEN_KEY_X", x);
        resultaat.putExtra("BIJSNIJDEN_KEY_Y", y);
        resultaat.putExtra("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", breedte);
        resultaat.putExtra("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", hoogte);
        resultaat.putExtra("BIJSNIJDEN_KEY_SCALE", scale);
        setResult(RESULT_OK, resultaat);
        finish();
    }

    /**
     * The given crop when its width and height are above 0, else the largest centred crop of the
     * wanted aspect (the whole photo when no aspect is given). The given values may be int or float.
     */
    private void bepaalUitsnede(Bundle extras, int fotoBreedte, int fotoHoogte) {
        float gegevenBreedte = geefGetal(extras, "BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", 0f);
        float gegevenHoogte = geefGetal(extras, "BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", 0f);
        // A given crop is used as it is, without checking it against the photo, even when the
        // photo cannot be read.
        if (gegevenBreedte > 0 && gegevenHoogte > 0) {
            x = geefGetal(extras, "BIJSNIJDEN_KEY_X", 0f);
            y = geefGetal(extras, "BIJSNIJDEN_KEY_Y", 0f);
            breedte = gegevenBreedte;
            hoogte = gegevenHoogte;
            scale = geefGetal(extras, "BIJSNIJDEN_KEY_SCALE", 1f);
            // A missing or non-positive scale becomes 1.
            if (scale <= 0) {
                scale = 1f;
            }
            uitsnedeBekend = true;
            return;
        }
        if (fotoBreedte <= 0 || fotoHoogte <= 0) {
            uitsnedeBekend = false;
            return;
        }

        int doelBreedte = extras.getInt("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_BREEDTE", 0);
        int doelHoogte = extras.getInt("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_HOOGTE", 0);
        if (doelBreedte <= 0 || doelHoogte <= 0) {
            // Unknown aspect: the whole photo.
            doelBreedte = fotoBreedte;
            doelHoogte = fotoHoogte;
        } else if (extras.getBoolean("BIJSNIJDEN_KEY_HOOGTE_EN_BREEDTE_MOGEN_GEDRAAIT_WORDEN", false)
                && (doelBreedte > doelHoogte) != (fotoBreedte > fotoHoogte)) {
            // Turning the frame is allowed: follow the photo's orientation.
            int wissel = doelBreedte;
            doelBreedte = doelHoogte;
            doelHoogte = wissel;
        }

        // Example: a 4000x3000 photo and 800:514 gives 4000x2570 at y 215.
        if ((long) fotoBreedte * doelHoogte > (long) fotoHoogte * doelBreedte) {
            hoogte = fotoHoogte;
            breedte = (float) fotoHoogte * doelBreedte / doelHoogte;
        } else {
            breedte = fotoBreedte;
            hoogte = (float) fotoBreedte * doelHoogte / doelBreedte;
        }
        x = (fotoBreedte - breedte) / 2f;
        y = (fotoHoogte - hoogte) / 2f;
        scale = 1f;
        uitsnedeBekend = true;
    }

    private static float geefGetal(Bundle extras, String key, float standaard) {
        // Bundle.get returns the boxed value, so Integer and Float extras both count; a missing or
        // non-numeric value gives the default.
        Object waarde = extras.get(key);
        if (waarde instanceof Number) {
            return ((Number) waarde).floatValue();
        }
        return standaard;
    }

    /**
     * Decodes the photo sampled down off the UI thread.
     */
    private void laadFoto(final int fotoBreedte, final int fotoHoogte) {
        final String bestand = pad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sample = 1;
                // The sample doubles until the longest side fits 1600. Example: 4000 gives 2, then
                // 4, and 1000 fits.
                while (Math.max(fotoBreedte, fotoHoogte) / sample > MAX_ZIJDE_WEERGAVE) {
                    sample *= 2;
                }
                BitmapFactory.Options opties = new BitmapFactory.Options();
                opties.inSampleSize = sample;
                final Bitmap bitmap = BitmapFactory.decodeFile(bestand, opties);
                if (bitmap == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // foto is null after onDestroy, so a decode that finishes late is dropped.
                        if (foto != null) {
                            foto.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }
}
