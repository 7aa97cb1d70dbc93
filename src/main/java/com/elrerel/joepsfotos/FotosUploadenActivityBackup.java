/*
 * Uploads the photo files of one Bestelling, picked by the BESTELLING_SOORT intent extra, shows
 * the progress in a bar and a percentage, and then marks the Bestelling as uploaded.
 * verschaalEnUploadFotos builds a queue with one four-slot entry per file, for a photo,
 * ansichtkaart or wanddecoratie Bestelling. Ansichtkaart and wanddecoratie Bestellingen first send
 * their order data, and callCollectorListener starts the UploadFoto task only when that reply is
 * ok. The task posts each file through verstuurFoto, and the replies come back through
 * CallCollector to the same listener, which flags each record uploaded and counts confirmations
 * and failures. Once all are confirmed, uploadenVoltooid reports the new status and its reply
 * opens BetaalKeuzeActivity; if failures complete the count, checkFotos offers a retry. The
 * counters, max and progressTotaal are shared by the UI thread, the task and the listener, and
 * onPause stops the task through the static shouldBreak flag and cancellation.
 */
package com.elrerel.joepsfotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.image.ImageManager;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaart;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartFoto;
import com.elrerel.joepsfotos.dataClasses.Bestelling;
import com.elrerel.joepsfotos.dataClasses.Formaat;
import com.elrerel.joepsfotos.dataClasses.GekozenFormaat;
import com.elrerel.joepsfotos.dataClasses.GekozenFoto;
import com.elrerel.joepsfotos.dataClasses.Ontwerp;
import com.elrerel.joepsfotos.dataClasses.Teksten;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieAfwerking;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieFormaat;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieMateriaal;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieOptie;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieProduct;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieRegel;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieUitvoering;
import com.elrerel.joepsfotos.handlers.AnsichtKaartAfleveradresHandler;
import com.elrerel.joepsfotos.handlers.AnsichtKaartFotoHandler;
import com.elrerel.joepsfotos.handlers.GekozenFormaatHandler;
import com.elrerel.joepsfotos.handlers.GekozenFotoHandler;
import com.elrerel.joepsfotos.handlers.WanddecoratieRegelHandler;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;
import com.elrerel.joepsfotos.mainClasses.SnappicModel;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all run state in fields, so a run holds only between the reset in verschaalEnUploadFotos
 * and its last callback. Each new run, whether from a retry or a resume, wipes the counts of the
 * run before it.
 */
public class FotosUploadenActivityBackup extends BaseActivity {

    /**
     * Reassigned for each photo in setUploadsVoorBestellingSoortFoto, so it holds the handler of
     * the last photo processed.
     */
    private GekozenFormaatHandler gekozenFormaatHandler;
    /**
     * Set in onCreate for the Bestelling; the listener resolves each confirmed GekozenFoto id
     * through it.
     */
    private GekozenFotoHandler gekozenFotoHandler;
    /**
     * Null when the Bestelling has no ansichtkaart, and ansichtKaartFotoHandler then stays null as
     * well.
     */
    private AnsichtKaart ansichtKaart;
    private AnsichtKaartFotoHandler ansichtKaartFotoHandler;
    /**
     * Null when no Bestelling matches. onCreate then leaves the screen, and
     * verschaalEnUploadFotos, uploadenVoltooid, backAction and the listener branches that use this
     * field check it for null first.
     */
    private Bestelling bestelling;
    private ImageView progressBar;
    private TextView progressPercentage;
    private Button terug;
    /**
     * Full pixel width of the progress bar, measured after layout. The bar shows progress by
     * shrinking its right margin from this width down to 0.
     */
    private int orgineleBreedte;
    /**
     * The running UploadFoto task, if any; onPause cancels it and drops the reference.
     */
    private AsyncTask<ArrayList<ArrayList<Object>>, Integer, String> uploadFoto;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
     * this screen is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Denominator of the progress: the summed byte sizes of the queued files. verstuurFoto raises
     * it when an attempt fails after part of the file was already counted.
     */
    private int max;
    /**
     * Progress so far, in the same file-byte units as max. Nothing lowers it during a run, so a
     * retried file adds on top of its earlier partial progress.
     */
    private int progressTotaal;
    /**
     * Photos whose reply carried a positive fotoid, counted only in the listener.
     */
    private int aantalFotosGehad;
    /**
     * Photos this run expects. Entries whose file is missing are counted too, so it can exceed
     * dataArray's size.
     */
    private int totaalAantalFotos;
    /**
     * Failures, counted by UploadFoto after five failed attempts and by the listener for a
     * rejected reply. When failures plus confirmations reach totaalAantalFotos, checkFotos runs.
     */
    private int aantalMislukt;
    /**
     * Static, so every instance of this class and its task share it. onPause sets it, onResume
     * clears it, and the task stops at its next check while it is set.
     */
    public static boolean shouldBreak=false;
    private boolean alertGetoond;
    /**
     * Maps an ansichtkaart soort to the highest photo position uploaded for that soort; it is
     * filled in onCreate.
     */
    private SparseIntArray toegestaandeAantalFotosPerSoort;
    /**
     * Set when an ansichtkaart or wanddecoratie file is queued, meaning the Bestelling data must
     * be sent and accepted before any file goes out.
     */
    private boolean eerstCallNodig;
    /**
     * Set when at least one entry went into dataArray; with no entries the run completes at once.
     */
    private boolean fotosGevonden;
    /**
     * Upload queue. Each entry is a four-slot list: the File, the Bestelling, a JSON string (empty
     * except for photo entries) and the photo record. verstuurFoto reads the slots back in that
     * order.
     */
    private ArrayList<ArrayList<Object>> dataArray;

    /**
     * Receives the replies that CallCollector dispatches, both for queued actions and for the
     * upload responses that verstuurFoto hands over. It is registered only between onResume and
     * onPause, so replies that arrive while paused are not counted.
     */
    private CallCollectorListener callCollectorListener = new CallCollectorListener() {

        // Branches on the action name. The three upload branches share one rule: a confirmation
        // raises aantalFotosGehad and completes the run when it reaches totaalAantalFotos. A
        // failure raises aantalMislukt and calls checkFotos once failures plus confirmations equal
        // the total.
        @Override
        public void onActionResponse(String serveractie, String status, Object data) {
            if (serveractie.equals("ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE")) {
                if (status.equals("ok")) {
                    // A reply with status ok can still carry a fotoid of 0 or less, which counts
                    // as a failure below. Otherwise the GekozenFoto is flagged and saved, and
                    // setUploadsVoorBestellingSoortFoto leaves flagged photos out of later runs.
                    int fotoid=JSON.getIntFromJSONObject((JSONObject)data, "fotoid");
                    if (fotoid>0) {
                        GekozenFoto gekozenFoto=(GekozenFoto)gekozenFotoHandler.getObjectByID(fotoid);
                        gekozenFoto.setGeupload(true);
                        gekozenFoto.saveDataToDatabase();
                        aantalFotosGehad++;
                        if (FotosUploadenActivityBackup.this.aantalFotosGehad == FotosUploadenActivityBackup.this.totaalAantalFotos) {
                            uploadenVoltooid();
                        }
                    } else {
                        aantalMislukt++;
                        if (aantalMislukt+aantalFotosGehad==totaalAantalFotos) {
                            FotosUploadenActivityBackup.this.checkFotos();
                        }
                    }
                }else{
                    aantalMislukt++;
                    if (aantalMislukt+aantalFotosGehad==totaalAantalFotos) {
                        FotosUploadenActivityBackup.this.checkFotos();
                    }
                }
                System.gc();
            } else if (serveractie.equals("ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE")) {
                // Same counting for ansichtkaart photos, with the id resolved through
                // ansichtKaartFotoHandler and the flag saved on the AnsichtKaartFoto.
                if (status.equals("ok")) {
                    int fotoid=JSON.getIntFromJSONObject((JSONObject)data, "fotoid");
                    if (fotoid>0) {
                        AnsichtKaartFoto ansichtKaartFoto=(AnsichtKaartFoto)ansichtKaartFotoHandler.getObjectByID(fotoid);
                        ansichtKaartFoto.setGeupload(true);
                        ansichtKaartFoto.saveDataToDatabase();
                        aantalFotosGehad++;
                        if (FotosUploadenActivityBackup.this.aantalFotosGehad == FotosUploadenActivityBackup.this.totaalAantalFotos) {
                            uploadenVoltooid();
                        }
                    } else {
                        aantalMislukt++;
                        if (aantalMislukt+aantalFotosGehad==totaalAantalFotos) {
                            FotosUploadenActivityBackup.this.checkFotos();
                        }
                    }
                }else{
                    aantalMislukt++;
                    if (aantalMislukt+aantalFotosGehad==totaalAantalFotos) {
                        FotosUploadenActivityBackup.this.checkFotos();
                    }
                }
                System.gc();
            } else if (serveractie.equals("ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE")) {
                if (status.equals("ok")) {
                    if (bestelling!=null) {
                        String snappic_bestellingenid = bestelling.getSnappic_bestellingenid();
                        // An ok reply counts only when its snappic_bestellingid equals this
                        // Bestelling's; a reply for another Bestelling changes no counter.
                        if (snappic_bestellingenid.equals(JSON.getStringFromJSONObject((JSONObject) data, "snappic_bestellingid"))) {
                            int fotoid = JSON.getIntFromJSONObject((JSONObject) data, "fotoid");
                            if (fotoid > 0) {
                                // Found in two steps. The reply's wanddecoratieregelveldid picks
                                // the WanddecoratieRegel by the veldid saved in the
                                // ACTIE_PLAATS_WANDDECORATIEDATA branch below. That regel's
                                // position handler then resolves fotoid, which verstuurFoto sends
                                // as the position's own ID.
                                WanddecoratieRegelFotoPositie positie = (WanddecoratieRegelFotoPositie) SnappicFactory.getWanddecoratieRegelFotoPositieHandler(SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID()).getWanddecoratieRegelViaVeldId(JSON.getIntFromJSONObject((JSONObject) data, "wanddecoratieregelveldid")).getID()).getObjectByID(JSON.getIntFromJSONObject((JSONObject) data, "fotoid"));
                                positie.setGeupload(true);
                                positie.saveDataToDatabase();
                                aantalFotosGehad++;
                                if (FotosUploadenActivityBackup.this.aantalFotosGehad == FotosUploadenActivityBackup.this.totaalAantalFotos) {
                                    uploadenVoltooid();
                                }
                            } else {
                                aantalMislukt++;
                                if (aantalMislukt + aantalFotosGehad == totaalAantalFotos) {
                                    FotosUploadenActivityBackup.this.checkFotos();
                                }
                            }
                        }
                    }
                } else {
                    aantalMislukt++;
                    if (aantalMislukt + aantalFotosGehad == totaalAantalFotos) {
                        FotosUploadenActivityBackup.this.checkFotos();
                    }
                }
                System.gc();
            } else if (serveractie.equals("ACTIE_UPDATE_STATUS_BESTELLING")) {
                // Reply to the status update queued by uploadenVoltooid. The next screen opens
                // only when it is ok; any other status leaves the user on this screen.
                if (status.equals("ok")) {
                    bestellingKlaar();
                }
            } else if (serveractie.equals("ACTIE_PLAATS_ANSICHTKAARTDATA")) {
                // Reply to verstuurKaartenData. Once it is ok, the queue built earlier in
                // verschaalEnUploadFotos is uploaded, and the Bestelling is flagged as uploading
                // first.
                if (status.equals("ok")) {
                    if (bestelling!=null) {
                        bestelling.setIsAanHetUploaden(true);
                        bestelling.saveDataToDatabaseForced();
                        uploadFoto = new FotosUploadenActivityBackup.UploadFoto();
                        uploadFoto.execute(dataArray);
                    }
                }
            } else if (serveractie.equals("ACTIE_PLAATS_WANDDECORATIEDATA")) {
                // Reply to verstuurWanddecoratieData. It is acted on only when it names this
                // Bestelling.
                if (status.equals("ok")) {
                    if (bestelling!=null) {
                        String snappic_bestellingenid=bestelling.getSnappic_bestellingenid();
                        if (snappic_bestellingenid.equals(JSON.getStringFromJSONObject((JSONObject)data, "snappic_bestellingid"))) {
                            WanddecoratieRegelHandler wanddecoratieRegelHandler=SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
                            // Each element pairs the appid sent for a regel with a veldid. The
                            // veldid is stored on the regel because verstuurFoto sends it with
                            // every position photo and the upload replies are matched back by it.
                            // Elements missing either key, or naming an unknown regel, are
                            // skipped.
                            JSONArray jsonArray = JSON.getJSONArrayFromData((JSONObject)data, "appidveldid");
                            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                JSONObject jsonAppidveldid=JSON.getJSONObjectFromJSONArray(jsonArray, i);
                                if ((JSON.hasKey(jsonAppidveldid, "appid")) && (JSON.hasKey(jsonAppidveldid, "veldid"))) {
                                    WanddecoratieRegel wanddecoratieRegel=(WanddecoratieRegel)wanddecoratieRegelHandler.getObjectByID(JSON.getIntFromJSONObject(jsonAppidveldid, "appid"));
                                    if (wanddecoratieRegel!=null) {
                                        wanddecoratieRegel.setVeldid(JSON.getIntFromJSONObject(jsonAppidveldid, "veldid"));
                                        wanddecoratieRegel.saveDataToDatabase();
                                    }
                                }
                            }
                            // The task starts only after every veldid is saved, because
                            // verstuurFoto looks the regel up again to read it.
                            bestelling.setIsAanHetUploaden(true);
                            bestelling.saveDataToDatabaseForced();
                            uploadFoto = new FotosUploadenActivityBackup.UploadFoto();
                            SnappicModel.log("dataArray: "+dataArray.size());
                            uploadFoto.execute(dataArray);
                        }
                    }
                }
            }
        }


        // Does nothing; connection failures during file upload show up as failed attempts in
        // UploadFoto.
        @Override
        public void noInternetConnection() {

        }
    };

    /**
     * The first run starts here rather than in onResume, because it needs the bar's width and
     * getWidth only reports that after layout. This happens only while isFromOnCreate is set;
     * otherwise onResume starts the run. Setting the right margin to the full width shows the bar
     * empty before any progress.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && isFromOnCreate) {
            AnimationDrawable animation = (AnimationDrawable) progressBar.getDrawable();
            animation.setCallback(progressBar);
            animation.setVisible(true, true);
            animation.start();
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            orgineleBreedte = progressBar.getWidth();
            layoutParams.rightMargin = orgineleBreedte;
            progressBar.setLayoutParams(layoutParams);
            addProgress(0);
            startUploaden();
            // After 200 ms, if the launching intent's boolean extra checked below is true, Teksten
            // record 16 is shown in an OK-only alert. Nothing is shown when that record is
            // missing.
            SnappicModel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = FotosUploadenActivityBackup.this.getIntent().getExtras();
                    if (bundle != null) {
                        boolean iDealMelding = bundle.getBoolean("iDealMelding", false);
                        if (iDealMelding) {
                            Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(16);
                            if (teksten != null) {
                                SnappicModel.makeAlertViewWithOnlyAnOKButton(teksten.getTitel(), teksten.getTekst());
                            }
                        }
                    }
                }
            }, 200);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns to OverzichtBestellingActivity with the same BESTELLING_SOORT. It first clears and
     * force-saves the uploading flag so the stored Bestelling is no longer marked as uploading. A
     * task that is still running is stopped by onPause when this screen leaves the foreground, not
     * here.
     */
    @Override
    protected void backAction() {
        if (bestelling!=null) {
            bestelling.setIsAanHetUploaden(false);
            bestelling.saveDataToDatabaseForced();
        }
        Intent intent = new Intent(this, OverzichtBestellingActivity.class);
        intent.putExtra("BESTELLING_SOORT", getIntent().getStringExtra("BESTELLING_SOORT"));
        startActivity(intent);
    }

    /**
     * Looks up the Bestelling for the BESTELLING_SOORT extra and loads its handlers; the upload
     * itself starts later. When no Bestelling is found it leaves through backAction, but only
     * after the views and the wake lock exist, because onResume and onPause use them without null
     * checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos_uploaden);
        // Example: soort 5 maps to 4, so only card photos at positions 1 to 4 are queued. A soort
        // not listed makes SparseIntArray.get return 0, so only photos at position 0 or below
        // would pass.
        toegestaandeAantalFotosPerSoort=new SparseIntArray(8);
        toegestaandeAantalFotosPerSoort.put(1, 1);
        toegestaandeAantalFotosPerSoort.put(2, 2);
        toegestaandeAantalFotosPerSoort.put(3, 3);
        toegestaandeAantalFotosPerSoort.put(4, 3);
        toegestaandeAantalFotosPerSoort.put(5, 4);
        toegestaandeAantalFotosPerSoort.put(6, 5);
        toegestaandeAantalFotosPerSoort.put(7, 2);
        toegestaandeAantalFotosPerSoort.put(8, 2);

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(5);
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(getIntent().getStringExtra("BESTELLING_SOORT"));
        if (bestelling!=null) {
            gekozenFotoHandler=SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
            // The ansichtkaart handler is keyed by the Bestelling's getID, while the photo handler
            // uses getBestellingID.
            ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();
            if (ansichtKaart!=null) {
                ansichtKaartFotoHandler = SnappicFactory.getAnsichtKaartFotoHandler(ansichtKaart.getID());
            }
        }
        if (teksten != null) {
            ((TextView) findViewById(R.id.titelFotosUploaden)).setText(teksten.getTitel());
            ((TextView) findViewById(R.id.tekstFotosUploaden)).setText(teksten.getTekst());
        }
        progressBar = findViewById(R.id.progressBar);
        progressPercentage = findViewById(R.id.progressPercentage);
        terug = findViewById(R.id.sluitenFotosUploaden);
        SnappicModel.setFont(findViewById(R.id.titelFotosUploaden));
        SnappicModel.setFont(progressPercentage);
        SnappicModel.setFont(terug);

        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the lock is held, so the device
        // stays awake during a long upload. The lock is first acquired in onResume.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        if (bestelling==null) {
            backAction();
        }
    }

    /**
     * Stops the run when the screen leaves the foreground. Unregistering the listener means later
     * replies are not counted. shouldBreak makes the task stop at its next check, and cancel(true)
     * also interrupts its thread, which ends a 200 ms wait between attempts early.
     */
    @Override
    protected void onPause() {
        wakeLock.release();
        CallCollector.removeCallCollectorListener(callCollectorListener);
        shouldBreak=true;
        if (uploadFoto!=null) {
            uploadFoto.cancel(true);
            uploadFoto=null;
        }
        super.onPause();
    }

    /**
     * Mirrors onPause. After a pause the whole run restarts through startUploaden, because
     * verschaalEnUploadFotos rebuilds the queue and resets every counter. For photo Bestellingen,
     * records already flagged as uploaded are left out of the new queue.
     */
    @Override
    protected void onResume() {
        wakeLock.acquire();
        CallCollector.addCallCollectorListener(callCollectorListener);
        shouldBreak=false;
        if (!isFromOnCreate) {
            startUploaden();
        }
        super.onResume();
    }

    /**
     * Drops references to views and data. addProgress and the Runnable it posts check the view
     * fields for null, so a progress call after this changes nothing.
     */
    @Override
    protected void onDestroy() {
        terug = null;
        progressBar = null;
        progressPercentage = null;
        bestelling = null;
        gekozenFormaatHandler = null;
        wakeLock = null;
        gekozenFotoHandler = null;
        super.onDestroy();
    }

    /**
     * Adds toAdd file bytes to progressTotaal and redraws the bar and the percentage. It is called
     * from the UploadFoto thread, so the margin is computed there and only the view changes are
     * posted to the UI thread. Example: a width of 400, max 10000 and progressTotaal 2500 give
     * 0.25, a right margin of 300 and the text "25 %".
     */
    private void addProgress(int toAdd) {
        if (progressBar!=null) {
            progressTotaal = progressTotaal + toAdd;
            // With max at 0 this division gives NaN or infinity, which is why
            // verschaalEnUploadFotos sets max to 100 for its first call.
            final float percentageProgress = (float) progressTotaal / (float) max;
            final RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.rightMargin = (int) ((float) orgineleBreedte - ((float) orgineleBreedte * percentageProgress));
            // A progressTotaal above max would give a negative margin, so the margin is clamped to
            // 0; the percentage text is not clamped.
            if (layoutParams.rightMargin < 0) {
                layoutParams.rightMargin = 0;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FotosUploadenActivityBackup.this.progressBar != null) {
                        FotosUploadenActivityBackup.this.progressBar.setLayoutParams(layoutParams);
                    }
                    if (FotosUploadenActivityBackup.this.progressPercentage != null) {
                        FotosUploadenActivityBackup.this.progressPercentage.setText(String.format("%.0f %s", ((float) FotosUploadenActivityBackup.this.progressTotaal / (float) FotosUploadenActivityBackup.this.max) * 100f, "%"));
                    }
                }
            });
        }
    }

    /**
     * Closes a run that had failures. When at least one failure was counted and SnappicModel has a
     * context, it offers a dialog built from Teksten record 31. Ja restarts the whole run on the
     * UI thread through startUploaden; Nee only closes the dialog. With no failures it does
     * nothing, because uploadenVoltooid, called from the listener, completes a fully confirmed run
     * instead.
     */
    private void checkFotos() {
        if ((aantalMislukt>0) && (SnappicModel.getContext()!=null)) {
            final AlertDialog.Builder builder=new AlertDialog.Builder(SnappicModel.getContext());
            Teksten teksten=(Teksten)SnappicFactory.getTekstenHandler().getObjectByID(31);
            if (teksten!=null) {
                builder.setTitle(teksten.getTitel());
                builder.setMessage(teksten.getTekst());
            }
            builder.setNegativeButton(SnappicModel.translate("Nee"), null); // Do nothing on Nee
            builder.setPositiveButton(SnappicModel.translate("Ja"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Runnable runnable=new Runnable() {
                        @Override
                        public void run() {
                            startUploaden();
                        }
                    };
                    FotosUploadenActivityBackup.this.runOnUiThread(runnable);
                }
            });
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    if (!alertGetoond) {
                        alertGetoond=true;
                        builder.create().show();
                    }
                }
            };
            // alertGetoond, checked and set together on the UI thread, keeps the dialog from
            // appearing twice when both the task and the listener reach the end condition.
            // startUploaden resets it.
            if (!alertGetoond) {
                FotosUploadenActivityBackup.this.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Every run starts here: the first from onWindowFocusChanged, later ones from onResume or the
     * retry dialog.
     */
    private void startUploaden() {
        alertGetoond=false;
        verschaalEnUploadFotos();
    }

    /**
     * Sets the Bestelling to STATUS_GEUPLOAD, force-saves it, and queues
     * ACTIE_UPDATE_STATUS_BESTELLING with its server id and the new status. The listener opens the
     * next screen only when that reply is ok. It is called when confirmations reach the total, or
     * directly when a run finds nothing to upload.
     */
    private void uploadenVoltooid() {
        if (FotosUploadenActivityBackup.this.bestelling!=null) {
            FotosUploadenActivityBackup.this.bestelling.setStatus("STATUS_GEUPLOAD");
            FotosUploadenActivityBackup.this.bestelling.saveDataToDatabaseForced();
            HashMap<String, Object> instructions = new HashMap<>();
            instructions.put("snappic_bestellingid", FotosUploadenActivityBackup.this.bestelling.getSnappic_bestellingenid());
            instructions.put("status", FotosUploadenActivityBackup.this.bestelling.getStatus());
            CallCollector.addAction("ACTIE_UPDATE_STATUS_BESTELLING", instructions, 0, true);
        }
    }

    /**
     * Opens BetaalKeuzeActivity on the UI thread. BESTELLING_SOORT is read from the activity that
     * SnappicModel reports as current, not from this one, and nothing opens if that activity or
     * its intent is null.
     */
    private void bestellingKlaar() {
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(SnappicModel.getContext(), BetaalKeuzeActivity.class);
                Activity activity=SnappicModel.getActivity();
                if ((activity!=null) && (activity.getIntent()!=null)) {
                    intent.putExtra("BESTELLING_SOORT", activity.getIntent().getStringExtra("BESTELLING_SOORT"));
                    FotosUploadenActivityBackup.this.startActivity(intent);
                }
            }
        };
        FotosUploadenActivityBackup.this.runOnUiThread(runnable);
    }

    /**
     * Queues the ansichtkaart photos whose position does not exceed the limit for the card's
     * soort; the uploaded flag is not consulted here. Every qualifying photo counts toward the
     * total, but only one whose file exists is queued and adds its size to max. Example: soort 2
     * allows positions 1 and 2. If the photos are at positions 1, 2 and 3 and one of the first two
     * is missing, the total is 2 with 1 entry, so verschaalEnUploadFotos reports the mismatch.
     */
    private void setUploadsVoorBestellingSoortAnsichtkaart() {
        if (ansichtKaartFotoHandler!=null) {
            int aantal=toegestaandeAantalFotosPerSoort.get(ansichtKaart.getSoort());
            dataArray=new ArrayList<>(aantal);
            for (BaseObject baseObject:ansichtKaartFotoHandler.getAllObjects()) {
                AnsichtKaartFoto ansichtKaartFoto=(AnsichtKaartFoto)baseObject;
                if (ansichtKaartFoto.getPositie()<=aantal) {
                    File bestand = new File(ansichtKaartFoto.getData());
                    if (bestand.isFile()) {
                        // This makes verschaalEnUploadFotos send the card data through
                        // verstuurKaartenData before any file.
                        eerstCallNodig=true;
                        max += bestand.length();
                        ArrayList<Object> file = new ArrayList<>(4);
                        file.add(bestand);
                        file.add(bestelling);
                        // Card photos carry no format JSON, so verstuurFoto leaves out the
                        // jsondata part for them.
                        file.add("");
                        file.add(ansichtKaartFoto);
                        dataArray.add(file);
                        fotosGevonden=true;
                    }
                    totaalAantalFotos++;
                }
            }
        }
    }

    /**
     * Queues each GekozenFoto of the Bestelling not yet flagged as uploaded, together with a JSON
     * string, built by hand, describing its chosen formats. A photo counts toward the total even
     * when its file is missing or it has no chosen format, but it is queued only when both are
     * present. Either case therefore leads to the mismatch alert.
     */
    private void setUploadsVoorBestellingSoortFoto() {
        ArrayList<BaseObject> objects=SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getAllObjects();
        dataArray=new ArrayList<>(objects.size());
        for (BaseObject object:objects) {
            GekozenFoto gekozenFoto=(GekozenFoto)object;
            if (!gekozenFoto.isGeupload()) {
                // A stored width of 0 means the original size is still unknown. It is read once
                // through ImageManager's bitmap options and saved, so later runs skip this step.
                if (gekozenFoto.getOrgineleBreedte()==0) {
                    BitmapFactory.Options options = ImageManager.getBitmapImageOptions(gekozenFoto.getData());
                    gekozenFoto.setOrgineleBreedte(options.outWidth);
                    gekozenFoto.setOrgineleHoogte(options.outHeight);
                    gekozenFoto.saveDataToDatabase();
                }
                // The shared field is replaced for each photo; only the current photo's formats
                // are read from it.
                gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(gekozenFoto.getAppfotoid());
                ArrayList<BaseObject> gekozenFormaten = gekozenFormaatHandler.getAllObjects();
                String formaatStringVoorJson = "";
                for (BaseObject baseObject : gekozenFormaten) {
                    GekozenFormaat gekozenFormaat = (GekozenFormaat) baseObject;
                    if (!formaatStringVoorJson.equals("")) {
                        formaatStringVoorJson = formaatStringVoorJson + ",";
                    }
                    Formaat formaat = (Formaat) SnappicFactory.getFormaatHandler().getObjectByID(gekozenFormaat.getFormaatID());
                    if (formaat != null) {
                        // One object per GekozenFormaat whose Formaat record exists, with every
                        // value written as a quoted string, for example
                        // {"appformaatid":"12","formaat":"…","formaatid":"3","aantal":"2"}.
                        formaatStringVoorJson = formaatStringVoorJson + "{\"appformaatid\":\"" + gekozenFormaat.getAppformaatid() + "\",\"formaat\":\"" + formaat.getOmschrijving() + "\",\"formaatid\":\"" + gekozenFormaat.getFormaatID() + "\",\"aantal\":\"" + gekozenFormaat.getAantal() + "\"";
                        if (gekozenFormaat.isUitsnede()) {
                            formaatStringVoorJson = formaatStringVoorJson + ",\"uitsnede\":\"" + gekozenFormaat.isUitsnede() + "\"";
                            // Crop offsets are sent with their sign flipped, so a stored offsetx
                            // of -40 goes out as "40"; the crop width and height are sent
                            // unchanged.
                            formaatStringVoorJson = formaatStringVoorJson + ",\"offsetx\":\"" + gekozenFormaat.getOffsetx() * -1 + "\"";
                            formaatStringVoorJson = formaatStringVoorJson + ",\"offsety\":\"" + gekozenFormaat.getOffsety() * -1 + "\"";
                            formaatStringVoorJson = formaatStringVoorJson + ",\"breedteuitsnede\":\"" + gekozenFormaat.getBreedteUitsnede() + "\"";
                            formaatStringVoorJson = formaatStringVoorJson + ",\"hoogteuitsnede\":\"" + gekozenFormaat.getHoogteUitsnede() + "\"";
                        }
                        formaatStringVoorJson = formaatStringVoorJson + "}";
                    }
                }
                // Wraps the list as {"data": […]}. A photo with no formats would give {"data":
                // []}, but such a photo is not queued below.
                formaatStringVoorJson = "{\"data\": [" + formaatStringVoorJson + "]}";
                File bestand = new File(gekozenFoto.getData());
                if (bestand.isFile()) {
                    if (gekozenFormaten.size() > 0) {
                        max += bestand.length();
                        ArrayList<Object> file = new ArrayList<>(4);
                        file.add(bestand);
                        file.add(bestelling);
                        file.add(formaatStringVoorJson);
                        file.add(gekozenFoto);
                        dataArray.add(file);
                        fotosGevonden=true;
                    }
                }
                totaalAantalFotos++;
            }
        }
    }

    /**
     * Queues every photo position of every WanddecoratieRegel of the Bestelling, without checking
     * any uploaded flag. A position counts toward the total even if its image file is missing or
     * unreadable, which then triggers the mismatch alert. Any readable file sets eerstCallNodig,
     * so the regels are sent first through verstuurWanddecoratieData.
     */
    private void setUploadsVoorBestellingSoortWanddecoratie() {
        ArrayList<BaseObject> regels=SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID()).getAllObjects();
        dataArray=new ArrayList<>(regels.size());
        for (BaseObject object:regels) {
            WanddecoratieRegel wanddecoratieRegel = (WanddecoratieRegel) object;
            ArrayList<BaseObject> wanddecoratieRegelFotoPosities=SnappicFactory.getWanddecoratieRegelFotoPositieHandler(wanddecoratieRegel.getID()).getAllObjects();
            for (BaseObject wandDecoratieFoto:wanddecoratieRegelFotoPosities) {
                WanddecoratieRegelFotoPositie regelFotoPositie=(WanddecoratieRegelFotoPositie)wandDecoratieFoto;
                File file = new File(regelFotoPositie.getAfbeeldingLocatie());
                if ((file.isFile()) && (file.canRead())) {
                    eerstCallNodig=true;
                    max += file.length();
                    ArrayList<Object> fileInfo = new ArrayList<>(4);
                    fileInfo.add(file);
                    fileInfo.add(bestelling);
                    fileInfo.add("");
                    fileInfo.add(regelFotoPositie);
                    dataArray.add(fileInfo);
                    fotosGevonden=true;
                }
                totaalAantalFotos++;
            }

        }
    }

    /**
     * Resets the counters and the progress, builds dataArray for the Bestelling's soort, then
     * picks how the run goes on. A count mismatch only shows an alert and uploads nothing. Photo
     * Bestellingen start UploadFoto at once. Ansichtkaart and wanddecoratie Bestellingen send
     * their data first and the listener starts the task. With nothing queued the run completes
     * immediately.
     */
    private void verschaalEnUploadFotos() {
        if (bestelling!=null) {
            totaalAantalFotos =0;
            aantalMislukt=0;
            aantalFotosGehad=0;
            // max is 100 only for this addProgress(0), which draws 0 %; it is then cleared so the
            // setUploads methods can sum file sizes into it.
            max = 100; // alle progress bij elkaar opgeteld.
            progressTotaal = 0;
            addProgress(0);
            max = 0; // alle progress bij elkaar opgeteld.
            fotosGevonden=false;
            eerstCallNodig=false;
            if (bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")) {
                setUploadsVoorBestellingSoortFoto();
            } else if (bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")) {
                setUploadsVoorBestellingSoortAnsichtkaart();
            } else if (bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")) {
                setUploadsVoorBestellingSoortWanddecoratie();
            }
            // Example: three pending photos where one file no longer exists give a total of 3 and
            // 2 entries. This run then uploads nothing, and the alert is all the user sees.
            if (totaalAantalFotos!=dataArray.size()) {
                SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate("Ongelijke aantallen"), SnappicModel.translate("Het aantal foto's dat geupload moet worden komt niet overeen met het aantal gekozen foto's. Waarschijnlijk zitter er foto's tussen die niet goed werken."));
            } else {
                // For photo Bestellingen eerstCallNodig stays false, so they take this branch and
                // upload straight away.
                if ((fotosGevonden) && (!eerstCallNodig)) {
                    bestelling.setIsAanHetUploaden(true);
                    bestelling.saveDataToDatabaseForced();
                    uploadFoto = new FotosUploadenActivityBackup.UploadFoto();
                    uploadFoto.execute(dataArray);
                } else if ((fotosGevonden) && eerstCallNodig) {
                    if (bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")) {
                        verstuurKaartenData();
                    } else if (bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")) {
                        verstuurWanddecoratieData();
                    }
                } else {
                    // Nothing was queued and nothing was expected; for a photo Bestelling this
                    // means every photo is already flagged. max 1 plus one added unit shows 100 %
                    // before the run completes.
                    max = 1;
                    addProgress(1);
                    uploadenVoltooid();
                }
            }
        }
    }

    /**
     * Sends the ansichtkaart and its afleveradressen as a one-element JSON array under
     * "ansichtkaarten", with the Bestelling's server id. The ok reply to
     * ACTIE_PLAATS_ANSICHTKAARTDATA then starts the file upload.
     */
    private void verstuurKaartenData() {
        JSONArray afleveradressen=new JSONArray();
        JSONArray dataArray = new JSONArray();
        JSONObject ansichtkaart = new JSONObject();
        ArrayList<BaseObject> afleveradressenBase = new AnsichtKaartAfleveradresHandler(ansichtKaart.getAppansichtkaartid()).getAllObjects();
        for (BaseObject afleveradresBase:afleveradressenBase) {
            AnsichtKaartAfleveradres afleveradres=(AnsichtKaartAfleveradres)afleveradresBase;
            JSONObject jsonadres=new JSONObject();
            // Street and house number are joined with one space, so "Kerkstraat" and "12" become
            // "Kerkstraat 12".
            JSON.addKeyValueToJSONObject(jsonadres, "adres", afleveradres.getAdres() + " " + afleveradres.getHuisnummer());
            JSON.addKeyValueToJSONObject(jsonadres, "land", afleveradres.getLand());
            JSON.addKeyValueToJSONObject(jsonadres, "naam", afleveradres.getNaam());
            JSON.addKeyValueToJSONObject(jsonadres, "persoonlijketekst", afleveradres.getPersoonlijkeTekst());
            JSON.addKeyValueToJSONObject(jsonadres, "postcode", afleveradres.getPostcode());
            JSON.addKeyValueToJSONObject(jsonadres, "woonplaats", afleveradres.getPlaats());
            afleveradressen.put(jsonadres);
        }
        JSON.addKeyValueToJSONObject(ansichtkaart, "ontwerp", ansichtKaart.getTekst());
        JSON.addKeyValueToJSONObject(ansichtkaart, "soort", ansichtKaart.getSoort());
        JSON.addKeyValueToJSONObject(ansichtkaart, "appansichtkaartenid", ansichtKaart.getAppansichtkaartid());
        // Colours go out as "r,g,b" strings that getColorInRGB builds from colour resource ids.
        JSON.addKeyValueToJSONObject(ansichtkaart, "kleurkader", getColorInRGB(ansichtKaart.getKleurKader()));
        JSON.addKeyValueToJSONObject(ansichtkaart, "kleurtekst", getColorInRGB(ansichtKaart.getKleurTekst()));
        JSON.addKeyValueToJSONObject(ansichtkaart, "afleveradressen", afleveradressen);
        JSON.addKeyValueToJSONObject(ansichtkaart,"tekst",ansichtKaart.getTekst());
        dataArray.put(ansichtkaart);
        HashMap<String, Object> instructions = new HashMap<>(2);
        instructions.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
        instructions.put("ansichtkaarten", dataArray.toString());
        CallCollector.addAction("ACTIE_PLAATS_ANSICHTKAARTDATA", instructions, 0, true);
    }

    /**
     * Sends one JSON object per WanddecoratieRegel. Each local reference (materiaal, product,
     * uitvoering, formaat, ontwerp, ophangsysteem, afwerking) is replaced by the server id stored
     * on the referenced record, or by an empty string when that record is not found. The reply
     * maps each appid back to a veldid and starts the upload.
     */
    private void verstuurWanddecoratieData() {
        JSONArray dataArray = new JSONArray();
        int jsonObjectNummer = 0;
        ArrayList<BaseObject> regels=SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID()).getAllObjects();
        for (BaseObject wdRegel:regels) {
            WanddecoratieRegel wanddecoratieRegel = (WanddecoratieRegel) wdRegel;
            WanddecoratieMateriaal wanddecoratieMateriaal = (WanddecoratieMateriaal) SnappicFactory.getWanddecoratieMateriaalHandler().getObjectByID(wanddecoratieRegel.getMateriaalid());
            WanddecoratieProduct wanddecoratieProduct = (WanddecoratieProduct) SnappicFactory.getWanddecoratieProductHandler().getObjectByID(wanddecoratieRegel.getProductid());
            // The uitvoering is looked up in the handler for the regel's product, and the formaat
            // in the handler for its uitvoering, so both lookups depend on the parent id.
            WanddecoratieUitvoering wanddecoratieUitvoering = (WanddecoratieUitvoering) SnappicFactory.getWanddecoratieUitvoeringHandler(wanddecoratieRegel.getProductid()).getObjectByID(wanddecoratieRegel.getUitvoeringid());
            WanddecoratieFormaat wanddecoratieFormaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(wanddecoratieRegel.getUitvoeringid()).getObjectByID(wanddecoratieRegel.getFormaatid());
            Ontwerp ontwerp = (Ontwerp) SnappicFactory.getOntwerpHandler().getObjectByID(wanddecoratieRegel.getOntwerpid());
            WanddecoratieOphangsysteem wanddecoratieOphangsysteem = (WanddecoratieOphangsysteem) SnappicFactory.getWanddecoratieOphangsysteemHandler().getObjectByID(wanddecoratieRegel.getOphangsysteemid());
            WanddecoratieAfwerking wanddecoratieAfwerking = (WanddecoratieAfwerking) SnappicFactory.getWanddecoratieAfwerkingHandler().getObjectByID(wanddecoratieRegel.getAfwerkingid());
            StringBuilder opties = new StringBuilder();
            // Opties holds local option ids separated by commas. Parts that are not integers, or
            // that have no WanddecoratieOptie, are dropped, and the rest become server ids.
            // Example: "3,x,7" with no option 7 gives only option 3's server id. A part with a
            // space, such as " 7", fails Integer.valueOf and is dropped as well.
            if (wanddecoratieRegel.getOpties() != null) {
                String[] optiesArray = wanddecoratieRegel.getOpties().split(",");
                Integer int_getal;
                for (String string_getal : optiesArray) {
                    try {
                        int_getal = Integer.valueOf(string_getal);
                    } catch (NumberFormatException e) {
                        int_getal = null;
                    }
                    if (int_getal != null) {
                        WanddecoratieOptie wanddecoratieOptie = (WanddecoratieOptie) SnappicFactory.getWanddecoratieOptieHandler().getObjectByID(int_getal.intValue());
                        if (wanddecoratieOptie != null) {
                            if (opties.length() > 0) {
                                opties.append(",");
                            }
                            opties.append(wanddecoratieOptie.getSnappic_wd_optiesid());
                        }
                    }
                }
            }
            JSONObject wanddecoratieRegels = new JSONObject();
            JSON.addKeyValueToJSONObject(wanddecoratieRegels, "appid", wanddecoratieRegel.getAppid());
            JSON.addKeyValueToJSONObject(wanddecoratieRegels, "orientatie", wanddecoratieRegel.getOrientatie());
            JSON.addKeyValueToJSONObject(wanddecoratieRegels, "aantal", wanddecoratieRegel.getAantal());
            JSON.addKeyValueToJSONObject(wanddecoratieRegels, "lijnen", wanddecoratieRegel.getLijnen());
            JSON.addKeyValueToJSONObject(wanddecoratieRegels, "kleur", wanddecoratieRegel.getKleurKader());
            JSON.addKeyValueToJSONObject(wanddecoratieRegels, "opties", opties.toString());
            if (wanddecoratieMateriaal != null) {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "materiaalid", wanddecoratieMateriaal.getSnappic_wd_materialenid());
            } else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "materiaalid", "");
            }
            if (wanddecoratieProduct != null) {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "productid", wanddecoratieProduct.getSnappic_wd_productenid());
            } else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "productid", "");
            }
            if (wanddecoratieUitvoering != null) {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "uitvoeringid", wanddecoratieUitvoering.getSnappic_wd_producten_uitvoeringenid());
            } else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "uitvoeringid", "");
            }
            if (wanddecoratieFormaat != null) {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "formaatid", wanddecoratieFormaat.getSnappic_wd_producten_formatenid());
            } else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "formaatid", "");
            }
            if (ontwerp != null) {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "ontwerpid", ontwerp.getSnappic_ontwerpenid());
            } else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "ontwerpid", "");
            }
            if (wanddecoratieOphangsysteem != null) {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "ophangsystemen", wanddecoratieOphangsysteem.getSnappic_wd_ophangsystemenid());
            } else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "ophangsystemen", "");
            }
            if (wanddecoratieAfwerking != null) {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "afwerking", wanddecoratieAfwerking.getSnappic_wd_afwerkingenid());
            } else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegels, "afwerking", "");
            }
            // Objects are placed at consecutive indexes from 0, in regel order.
            JSON.addObjectToJSONArray(dataArray, jsonObjectNummer, wanddecoratieRegels);
            jsonObjectNummer++;
        }
        HashMap<String, Object> instructions = new HashMap<>(2);
        instructions.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
        instructions.put("wanddecoratieregels", dataArray.toString());
        CallCollector.addAction("ACTIE_PLAATS_WANDDECORATIEDATA", instructions, 0, true);
    }

    /**
     * Resolves a colour resource id and writes its red, green and blue channels as decimals,
     * leaving out alpha; 0xFF336699 gives "51,102,153".
     */
    private String getColorInRGB(int colorID) {
        int color = SnappicModel.getColorFromResources(colorID);
        return "" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color);
    }

    /**
     * Sends one queued entry as a single multipart POST and returns whether the body was fully
     * sent and a response was read. The file is read fully into memory, Base64-encoded and written
     * in chunks of up to 1024 bytes while addProgress moves the bar. Text fields come first and
     * the file part last, and which fields are written depends on the record type in slot 3. Any
     * exception outside the chunk loop makes it return false, which UploadFoto counts as a failed
     * attempt.
     */
    private boolean verstuurFoto(ArrayList<Object> bestandlocatie) {
        InputStream inputStream = null;
        byte[] firstpart = null;
        GekozenFoto gekozenFoto=null;
        AnsichtKaartFoto ansichtKaartFoto=null;
        WanddecoratieRegelFotoPositie wanddecoratieRegelFotoPositie=null;
        // The slot order matches the setUploads methods: file, Bestelling, JSON string, record. A
        // record of any other type leaves all three record variables null, so no id or action
        // field is written.
        File file=((File)bestandlocatie.get(0));
        Bestelling bestelling=((Bestelling)bestandlocatie.get(1));
        String jsonString=((String)bestandlocatie.get(2));
        if (bestandlocatie.get(3) instanceof GekozenFoto) {
            gekozenFoto=(GekozenFoto)bestandlocatie.get(3);
        } else if (bestandlocatie.get(3) instanceof AnsichtKaartFoto) {
            ansichtKaartFoto=(AnsichtKaartFoto)bestandlocatie.get(3);
        } else if (bestandlocatie.get(3) instanceof WanddecoratieRegelFotoPositie) {
            wanddecoratieRegelFotoPositie=(WanddecoratieRegelFotoPositie)bestandlocatie.get(3);
        }
        // A file that cannot be opened fails the attempt before any connection is made.
        try {
            inputStream = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Every text part below has the same shape: Content-Disposition with the field name,
        // Content-Type, Content-Length, a blank line, then the value. Each part ends by writing
        // the next boundary line, so every part starts right after a boundary.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        DataOutputStream outputStream = null;
        HttpURLConnection con;
        boolean bestandVerstuurd=false;
        try {
            URL url = new URL("https://www.uploadserver.example/appdata/requestHandler.php");
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            // Chunked streaming sends the body as it is written. Without it, HttpURLConnection
            // buffers the whole body in memory to work out its length.
            con.setChunkedStreamingMode(1024);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            outputStream = new DataOutputStream(con.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            String id=bestelling.getSnappic_bestellingenid();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"snappic_bestellingid\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + id.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(id + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // Always "true", because the file part below is always Base64-encoded.
            String metBase64String=String.valueOf(true);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"metbase64encoding\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + metBase64String.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(metBase64String + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // Only photo entries carry a non-empty JSON string, so only they get a jsondata part.
            if ((jsonString != null) && (!jsonString.equals(""))) {
                outputStream.writeBytes("Content-Disposition: form-data; name=\"jsondata\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + jsonString.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(jsonString + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            }
            // The listener reads a fotoid from the reply and resolves it with getObjectByID on the
            // handler for that action.
            if (gekozenFoto!=null) {
                String gekozenFotoid=String.valueOf(gekozenFoto.getAppfotoid());

                outputStream.writeBytes("Content-Disposition: form-data; name=\"fotoid\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + gekozenFotoid.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(gekozenFotoid + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                // The action value is the same name the listener branches on for this kind of
                // photo.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"actions\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: 37" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE" + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            } else if (ansichtKaartFoto!=null) {
                String ansichtKaartFotoid=String.valueOf(ansichtKaartFoto.getAppansichtkaartfotoid());
                outputStream.writeBytes("Content-Disposition: form-data; name=\"fotoid\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + ansichtKaartFotoid.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(ansichtKaartFotoid + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                String ansichtKaartFotopositie=String.valueOf(ansichtKaartFoto.getPositie());
                outputStream.writeBytes("Content-Disposition: form-data; name=\"positie\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + ansichtKaartFotopositie.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(ansichtKaartFotopositie + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                String ansichtKaartFotokaartid=String.valueOf(ansichtKaartFoto.getAppansichtkaartid());
                outputStream.writeBytes("Content-Disposition: form-data; name=\"appansichtkaartenid\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + ansichtKaartFotokaartid.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(ansichtKaartFotokaartid + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                outputStream.writeBytes("Content-Disposition: form-data; name=\"actions\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: 50" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE" + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                // The uitsnede field is always sent: "j" for a cropped photo, empty otherwise. The
                // four crop fields follow only for a cropped photo, with the offsets as stored
                // rather than negated as in the photo JSON.
                String uitsnede="";
                if (ansichtKaartFoto.isUitsnede()) {
                    uitsnede="j";
                }
                outputStream.writeBytes("Content-Disposition: form-data; name=\"uitsnede\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + uitsnede.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(uitsnede + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                if (ansichtKaartFoto.isUitsnede()) {
                    String ansichtKaartFotoOffsetx=String.valueOf(ansichtKaartFoto.getOffsetx());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"offsetx\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + ansichtKaartFotoOffsetx.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(ansichtKaartFotoOffsetx + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                    String ansichtKaartFotoOffsety=String.valueOf(ansichtKaartFoto.getOffsety());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"offsety\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + ansichtKaartFotoOffsety.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(ansichtKaartFotoOffsety + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                    String ansichtKaartFotoBreedteUitsnede=String.valueOf(ansichtKaartFoto.getBreedteUitsnede());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"breedteuitsnede\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + ansichtKaartFotoBreedteUitsnede.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(ansichtKaartFotoBreedteUitsnede + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                    String ansichtKaartFotoHoogteUitsnede=String.valueOf(ansichtKaartFoto.getHoogteUitsnede());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"hoogteuitsnede\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + ansichtKaartFotoHoogteUitsnede.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(ansichtKaartFotoHoogteUitsnede + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                }
            } else if (wanddecoratieRegelFotoPositie!=null) {
                // The regel's veldid, saved from the ACTIE_PLAATS_WANDDECORATIEDATA reply,
                // identifies the regel in the request. If the regel is not found, this field is
                // left out.
                WanddecoratieRegel wanddecoratieRegel=(WanddecoratieRegel)SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID()).getObjectByID(wanddecoratieRegelFotoPositie.getKindid());
                if (wanddecoratieRegel!=null) {
                    String wanddecoratieID=String.valueOf(wanddecoratieRegel.getVeldid());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"wanddecoratieregelveldid\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + wanddecoratieID.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(wanddecoratieID + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                }
                String wanddecoratiePositie=String.valueOf(wanddecoratieRegelFotoPositie.getPositie());
                outputStream.writeBytes("Content-Disposition: form-data; name=\"positie\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + wanddecoratiePositie.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(wanddecoratiePositie + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                // The position's local ID is sent as fotoid; the listener resolves it in that
                // regel's position handler.
                String wanddecoratieFotoid=String.valueOf(wanddecoratieRegelFotoPositie.getID());
                outputStream.writeBytes("Content-Disposition: form-data; name=\"fotoid\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + wanddecoratieFotoid.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(wanddecoratieFotoid + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                outputStream.writeBytes("Content-Disposition: form-data; name=\"actions\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: 51" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE" + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                String uitsnede="";
                if (wanddecoratieRegelFotoPositie.isUitsnede()) {
                    uitsnede="j";
                }
                outputStream.writeBytes("Content-Disposition: form-data; name=\"uitsnede\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + uitsnede.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(uitsnede + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                if (wanddecoratieRegelFotoPositie.isUitsnede()) {
                    String wanddecoratieMultiUitsnede = String.valueOf(wanddecoratieRegelFotoPositie.getOffsetx());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"offsetx\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + wanddecoratieMultiUitsnede.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(wanddecoratieMultiUitsnede + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                    wanddecoratieMultiUitsnede=String.valueOf(wanddecoratieRegelFotoPositie.getOffsety());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"offsety\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + wanddecoratieMultiUitsnede.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(wanddecoratieMultiUitsnede + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                    wanddecoratieMultiUitsnede=String.valueOf(wanddecoratieRegelFotoPositie.getBreedteUitsnede());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"breedteuitsnede\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + wanddecoratieMultiUitsnede.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(wanddecoratieMultiUitsnede + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                    wanddecoratieMultiUitsnede=String.valueOf(wanddecoratieRegelFotoPositie.getHoogteUitsnede());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"hoogteuitsnede\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + wanddecoratieMultiUitsnede.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(wanddecoratieMultiUitsnede + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                }
            }
            // Trailing fields shared by all kinds: the app version and name from string resources,
            // and the fixed os value "android".
            String versie=BaseModel.getStringFromResources(R.string.app_version);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"huidigeversie\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + versie.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(versie + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            outputStream.writeBytes("Content-Disposition: form-data; name=\"os\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + "android".length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes("android" + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String appnaam=BaseModel.getStringFromResources(R.string.app_name_call_collector);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"appnaam\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + appnaam.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(appnaam + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // The file part has no Content-Type line; its body is the Base64 text written by the
            // loop below.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"afbeelding\";filename="
                    + "\"" + file.getName() + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);

            // The file is copied into firstpart, sized from available(), in reads of up to 8192
            // bytes, then replaced by its Base64 form.
            bytesAvailable = inputStream.available();
            firstpart = new byte[bytesAvailable];
            int doGehad = 0;
            buffer = new byte[8192];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                System.arraycopy(buffer, 0, firstpart, doGehad, bytesRead);
                doGehad += bytesRead;
            }
            inputStream.close();
            // Base64.DEFAULT inserts a line break after every 76 output characters, so the encoded
            // stream is a little over four thirds of the file size.
            firstpart=Base64.encode(firstpart, Base64.DEFAULT);
            inputStream = new ByteArrayInputStream(firstpart);

            bytesAvailable = inputStream.available();
            bufferSize = Math.min(bytesAvailable, 1024);
            buffer = new byte[bufferSize];
            float deelTeller;
            // deelTeller converts encoded bytes back into file bytes, the unit of max. Example: a
            // 3000-byte file encodes to about 4053 bytes, so deelTeller is about 0.74 and each
            // full 1024-byte chunk adds about 758 to the progress.
            deelTeller = (float) file.length() / (float) bytesAvailable;
            bytesRead = inputStream.read(buffer, 0, bufferSize);
            boolean succes=true;
            // At the end available() is 0, so the read asks for 0 bytes, returns 0, and the loop
            // ends.
            while (bytesRead > 0) {
                try {
                    outputStream.write(buffer, 0, bufferSize);
                    // Progress is added per chunk in rounded file bytes, so a file's total can
                    // differ from its size by a few units; addProgress clamps the bar.
                    int verstuurdeBestandBytes = Math.round((float) bytesRead * deelTeller);
                    addProgress(verstuurdeBestandBytes);
                } catch (OutOfMemoryError e) {
                    // the remaining chunks are still sent, but the upload counts as failed
                    e.printStackTrace();
                    succes=false;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    // The unsent remainder, in file bytes like max, is added to the total, so the next
                    // attempt, which sends the whole file again, still fits inside max.
                    max += file.length() - Math.round(inputStream.available() * deelTeller);
                    succes=false;
                    break;
                } catch (SocketException e) {
                    max += file.length() - Math.round(inputStream.available() * deelTeller);
                    e.printStackTrace();
                    succes=false;
                    break;
                } catch (Exception e) {
                    max += file.length() - Math.round(inputStream.available() * deelTeller);
                    e.printStackTrace();
                    succes=false;
                    break;
                }
                bytesAvailable = inputStream.available();
                bufferSize = Math.min(bytesAvailable, 1024);
                bytesRead = inputStream.read(buffer, 0, bufferSize);
            }
            inputStream.close();
            // A failed chunk loop closes the stream without the closing boundary and reads no
            // response, so no reply for this attempt reaches the listener.
            if (!succes) {
                outputStream.close();
                return false;
            }
            bestandVerstuurd=true;
            // Closes the file part and the whole body: a line break, then the boundary followed by
            // two hyphens.
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputStream.flush();
            boolean error=false;
            try {
                // This call waits for the response. An EOFException here comes after the whole
                // file was already counted in the progress, so max grows by the file size to keep
                // the next attempt within range.
                con.getInputStream();
            } catch (EOFException eofException) {
                eofException.printStackTrace();
                max += file.length();
                succes=false;
                error=true;
            }
            if (!error) {
                // The response is read one byte at a time, with each byte taken as one char.
                InputStream is = con.getInputStream();
                StringBuffer response = new StringBuffer();
                int c;
                while ((c = is.read()) != -1) {
                    response.append((char) c);
                }
                String actualReply = response.toString();
                outputStream.close();
                SnappicModel.log("response: " + actualReply);
                CallCollector.handleResponse(actualReply);
            }
            // The return value only reports whether the transfer succeeded. The per-photo result
            // is handed to the CallCollector and reaches its listener actions.
            return succes;
        } catch (ConnectException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            // only once the whole file has been written is its size added to the progress total
            if (bestandVerstuurd) {
                max += file.length();
            }
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the queued entries one after another through verstuurFoto. Confirmations of single
     * photos arrive through the listener; the task itself counts only entries that failed every
     * attempt.
     */
    private class UploadFoto extends AsyncTask<ArrayList<ArrayList<Object>>, Integer, String> {

        /**
         * Only calls super; the stop itself comes from the isCancelled checks in doInBackground.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(ArrayList<ArrayList<Object>>... array) {
            // array[0] is the dataArray passed to execute. A stop leaves the remaining entries
            // unsent and uncounted.
            for (ArrayList<Object> file:array[0]) {
                if (shouldBreak || isCancelled()) {
                    break;
                }
                boolean uploaded=false;
                // Each photo gets up to five attempts, 200 ms apart. shouldBreak and the task's own
                // cancellation are checked before every attempt so that onPause stops the loop
                // quickly, even when onResume has already cleared the shared flag.
                for (int i=0;i<5;i++) {
                    if (shouldBreak || isCancelled()) {
                        break;
                    }
                    if (verstuurFoto(file)) {
                        uploaded=true;
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // An entry that fails all five attempts counts as a failure here. An entry that is
                // sent counts only when the listener handles its reply.
                if (!uploaded) {
                    aantalMislukt++;
                }
            }
            // If the run was not stopped, checkFotos runs once more after the last entry and shows
            // the retry dialog when a failure was counted. After a stop, onResume starts a fresh
            // run instead.
            if (!shouldBreak && !isCancelled()) {
                checkFotos();
            }
            return "";
        }

        /**
         * Only calls super; the result is always an empty string and nothing reads it.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
