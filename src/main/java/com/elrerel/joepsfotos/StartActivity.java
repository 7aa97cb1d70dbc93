/*
 * Runs the start screen: it loads settings and reference data from the backend, then checks the
 * orders stored on the device. Depending on those orders it sends the user to an upload, payment
 * or status screen, or it shows the module buttons. onWindowFocusChanged attaches baseListener to
 * eight SnappicFactory handlers, starts their fetches and queues the settings call.
 * callCollectorListener writes the settings answer into SharedPreferences. baseListener waits for
 * nine successful answers and then calls startApp, which walks the stored orders and queues the
 * ones that need a status check. baseListenerBestelling checks these one at a time and shows the
 * buttons named in appmodules after the last answer. A terms-acceptance flag in preferences gates
 * most navigation.
 */
package com.elrerel.joepsfotos;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaart;
import com.elrerel.joepsfotos.dataClasses.Bestelling;
import com.elrerel.joepsfotos.dataClasses.Teksten;
import com.elrerel.joepsfotos.handlers.AnsichtKaartHandler;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;
import com.elrerel.joepsfotos.mainClasses.SnappicModel;
import com.elrerel.joepsfotos.overlay.KnoppenOverlay;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * isFromOnCreate and setStopTheFinishOfAnActiviy are not declared here, so they come from
 * BaseActivity. Every network answer comes back through the three listener fields, and the
 * counters below tie those answers together.
 */
public class StartActivity extends BaseActivity {
    //knop om naar nieuwe bestelling te gaan. Eerst moet gekeken worden of er open bestellingen zijn op de achtergrond zijn
    private TextView fotosStartKnop;
    //knop om naar ansichtkaart te gaan
    private TextView ansichtkaartStartKnop;
    //knop om naar wanddecoratie te gaan
    private TextView wanddecoratieStartKnop;
    //knop om naar webook te gaan
    private TextView weBookStartKnop;
    //text om aan te geven dat de gegevens van de achtergrond geladen worden
    private TextView gegevensLaden;
    //sharedpreferences
    private SharedPreferences preferences;
    //leveringsvoorwaarden
    private final String leveringsvoorwaarden = "leveringsvoorwaarden_goedgekeurd";
    //info knop
    private ImageView info;
    //knop naar de historische bestellingen
    private Button history;
    //overlay met knopjes voor de ansichtkaartactiviteit
    private KnoppenOverlay ansichtkaartenKnoppenOverlay;
    //geeft aan of de melding over geen internet open staat
    private boolean alertIsOpen;
    //base listener voor callbacks van de webservice
    private BaseListener baseListener = new BaseListener() {
        // Every handler registered in onWindowFocusChanged reports here, and so does the settings
        // call via callCollectorListener. True means one part has arrived, false means it failed,
        // and null means there is no internet. A failure offers the same retry as no internet.
        @Override
        public void onActionCompleted(Object response) {
            // Boolean.FALSE.equals is safe on null, so this branch takes every non-null answer
            // except false. Within it, only a Boolean, which can only be true here, is counted.
            // Any other object type does nothing.
            if (response != null && !Boolean.FALSE.equals(response)) {
                if (response.getClass().equals(Boolean.class)) {
                    // Only successful answers count. A false answer goes to the retry below
                    // instead, so startApp is not reached from that round of answers.
                    alBinnen++;

                    //als alles binnen is
                    if (alBinnen == totaalBinnen) {
                        // Worked example: the eight handler fetches and the settings call each
                        // report true once. The ninth true raises alBinnen to 9, which equals
                        // totaalBinnen, and startApp runs.
                        startApp();
                    }
                }
            } else {
                //als er geen internetverbinding is kijken of er lokaal data is, is er wel dan laten zien, anders geven dat er geen internetverbinding is en aan nogmaals proberen gebruiken gaan
                if (response == null && SnappicFactory.getFormaatHandler().getNumberOfObject() > 0) {
                    //nu de bestellingen er uit voeren en activiteit starten
                    startApp();
                } else {
                    // This point is reached on a false answer, or when there is no internet and no
                    // formats are stored locally. alertIsOpen stops several failing parts of one
                    // round from each stacking a dialog. Only the retry button clears it again.
                    if (!alertIsOpen) {
                        alertIsOpen = true;

                        //AlertDialog maken
                        AlertDialog.Builder ad = new AlertDialog.Builder(SnappicModel.getActivity());

                        //titel van het AlertDialog instellen
                        ad.setTitle(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.melding_geen_internet_titel)));

                        //bericht in het AlertDialog
                        ad.setMessage(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.melding_geen_internet_tekst)));

                        //knop om het nogmaals te proberen
                        ad.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.nogmaals_proberen)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                // Retrying sets isFromOnCreate and calls
                                // onWindowFocusChanged(true) directly. That re-registers the
                                // listeners and sends all nine requests again, without waiting for
                                // a real focus change. The new round counts from zero.
                                alBinnen = 0;
                                isFromOnCreate = true;
                                onWindowFocusChanged(true);
                                // The flag is cleared after the new round has been sent, so a
                                // failure in that round can open a fresh dialog.
                                alertIsOpen = false;
                            }
                        }
                        );

                        //AlertDialog tonen
                        ad.create().show();
                    }
                }
            }
        }
    };
    //base listener voor de status van de bestellingen
    private BaseListener baseListenerBestelling = new BaseListener() {
        @Override
        public void onActionCompleted(Object response) {
            // Answers arrive either as a Boolean from the status check or as the updated
            // Bestelling. Every path except the redirect below counts as one answered order,
            // including a Bestelling with any other status.
            if (response != null) {
                if (response.getClass().equals(Boolean.class)) {
                    boolean statusGeupload = (boolean) response;

                    // A false status answer shows a message and then counts as answered below, so
                    // the remaining queued orders are still requested.
                    if (!statusGeupload) {
                        //bericht in het AlertDialog
                        SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate("Mislukt"), SnappicModel.translate("Het is niet gelukt de status van uw huidige betaling te controleren, probeer het later nogmaals"));
                    }
                } else if (response.getClass().equals(Bestelling.class)) {
                    Bestelling bestelling = (Bestelling) response;

                    // An order that is awaiting payment or already paid ends the checking. The
                    // listener detaches and the status screen opens. The return skips the
                    // counting, so no further queued orders are requested.
                    if (bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING") || bestelling.getStatus().equals("STATUS_BETAALD")) {

                        SnappicFactory.getBestellingHandler().removeBaseListener(baseListenerBestelling);

                        //naar de iDeal status pagina
                        Intent intent = new Intent(SnappicModel.getContext(), IDealPollingActivity.class);

                        //overgaan naar de IDealPollingActivity
                        startActivity(intent);
                        return;
                    }
                }
            } else {
                // A null answer shows the same failure message but still counts, so one failed
                // check does not stall the remaining queue.
                SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate("Mislukt"), SnappicModel.translate("Het is niet gelukt de status van uw huidige betaling te controleren, probeer het later nogmaals"));
            }

            // Example: startApp queues three orders and requests the first. Answers one and two
            // each request the next order from teLadenBestellingen. The third answer makes the
            // counter 3, which equals aantalBestellingenOpgevraagd, so the loading text is hidden
            // and the buttons appear.
            aantalBestellingenBinnenGekregen++;

            if (aantalBestellingenBinnenGekregen == aantalBestellingenOpgevraagd) {
                //aangeven dat alles geladen is
                SnappicModel.setViewInvisible(R.id.gegevensLadenStartActivity);

                //nu op basis van de modules de knoppen goed zetten
                if (preferences != null) {
                    // contains matches substrings. Any appmodules value that holds, for example,
                    // "Foto" anywhere shows the photo button. An empty or never-stored value shows
                    // none of the four buttons.
                    String modules = preferences.getString("PREFERENCES_KEY_appmodules", "");

                    //knoppen goed zetten
                    if (modules.contains("Ansichtkaart")) {
                        SnappicModel.setViewVisible(ansichtkaartStartKnop);
                    }

                    if (modules.contains("Foto")) {
                        SnappicModel.setViewVisible(fotosStartKnop);
                    }

                    if (modules.contains("Wanddecoratie")) {
                        SnappicModel.setViewVisible(wanddecoratieStartKnop);
                    }

                    if (modules.contains("WeBook")) {
                        SnappicModel.setViewVisible(weBookStartKnop);
                    }
                }
            } else {
                //weer een nieuwe opvragen
                if (teLadenBestellingen != null && teLadenBestellingen.size() > 0) {
                    // Requests run strictly one at a time. The next order is removed from the
                    // queue and checked only after the previous answer has arrived here.
                    SnappicFactory.getBestellingHandler().checkStatusBestelling(teLadenBestellingen.remove(0));
                }
            }
        }
    };
    //base listener voor callbacks van de webservice
    private CallCollectorListener callCollectorListener = new CallCollectorListener() {
        @Override
        public void onActionResponse(String actionTag, String statusCode, Object response) {
            // Only the settings action is handled here. An answer with any other tag reaches this
            // listener too, but nothing is done with it.
            if (actionTag.equals("ACTIE_HAAL_INSTELLINGEN")) {
                // Any status other than "ok" reports false to baseListener, which then offers the
                // retry dialog.
                if (statusCode.equals("ok")) {
                    // When preferences is null nothing is stored, yet true is still reported
                    // below, so the round can still complete.
                    if (preferences != null) {
                        //nu alle gegevens opslaan
                        SharedPreferences.Editor editor = preferences.edit();

                        // The three stored image timestamps are read before the editor overwrites
                        // them, because the download checks further down compare against these old
                        // values. A value that was never stored reads as 0, so on the first
                        // successful call each image with a new timestamp above 0 is downloaded.
                        int oudeEpochAnsichtkaart = preferences.getInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_ansichtkaart", 0);
                        int oudeEpochBestellingen = preferences.getInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_bestellingen", 0);
                        int oudeEpochWanddecoratie = preferences.getInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_wanddecoratie", 0);

                        // The answer for this action is cast to JSONObject. Each key below is
                        // copied into preferences under a PREFERENCES_KEY_ name. Several are read
                        // back in this class, such as the button texts, appmodules and the terms
                        // setting.
                        JSONObject json = (JSONObject) response;

                        editor.putString("PREFERENCES_KEY_ANSICHTKAART_KNOP_TEKST_AFMAKEN", JSON.getStringFromJSONObject(json, "ansichtkaartknoptekstafmaken"));
                        editor.putString("PREFERENCES_KEY_ANSICHTKAART_KNOP_TEKST_LEEG", JSON.getStringFromJSONObject(json, "ansichtkaartknoptekstleeg"));
                        editor.putString("PREFERENCES_KEY_ANSICHTKAART_TEKST_IN_OVERZICHT_BESTELLING", JSON.getStringFromJSONObject(json, "ansichtkaarttekstinbestelling"));
                        editor.putString("PREFERENCES_KEY_BESTELLING_KNOP_TEKST_AFMAKEN", JSON.getStringFromJSONObject(json, "bestellenknoptekstafmaken"));
                        editor.putString("PREFERENCES_KEY_BESTELLING_KNOP_TEKST_LEEG", JSON.getStringFromJSONObject(json, "bestellenknoptekstleeg"));
                        editor.putFloat("PREFERENCES_KEY_ANSICHTKAART_PRIJS", JSON.getFloatFromJSONObject(json, "ansichtkaartprijs"));
                        editor.putFloat("PREFERENCES_KEY_ANSICHTKAART_VERZENDKOSTEN", JSON.getFloatFromJSONObject(json, "ansichtkaartverzendkosten"));
                        editor.putString("PREFERENCES_KEY_FACEBOOK_DEEL_TEKST", JSON.getStringFromJSONObject(json, "facebook_deel_tekst"));
                        editor.putString("PREFERENCES_KEY_TWITTER_DEEL_TEKST", JSON.getStringFromJSONObject(json, "twitter_deel_tekst"));
                        editor.putString("PREFERENCES_KEY_SOCIALMEDIA_SOORTCODE", JSON.getStringFromJSONObject(json, "socialmedia_soortcode"));
                        editor.putFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSBEDRAG", JSON.getFloatFromJSONObject(json, "socialmedia_kortingsbedrag"));
                        editor.putFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSPERCENTAGE", JSON.getFloatFromJSONObject(json, "socialmedia_kortingspercentage"));
                        editor.putFloat("PREFERENCES_KEY_SOCIALMEDIA_MINIMAALBESTELBEDRAG", JSON.getFloatFromJSONObject(json, "socialmedia_minimaalbestelbedrag"));
                        editor.putString("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSOMSCRIJVING", JSON.getStringFromJSONObject(json, "socialmedia_kortingsomschrijving"));
                        editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_ansichtkaart", JSON.getStringFromJSONObject(json, "socialmedia_afbeelding_ansichtkaart"));
                        editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_bestellingen", JSON.getStringFromJSONObject(json, "socialmedia_afbeelding_bestellingen"));
                        editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_wanddecoratie", JSON.getStringFromJSONObject(json, "socialmedia_afbeelding_wanddecoratie"));
                        editor.putInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_ansichtkaart", JSON.getIntFromJSONObject(json, "epochsocialmedia_afbeelding_ansichtkaart"));
                        editor.putInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_bestellingen", JSON.getIntFromJSONObject(json, "epochsocialmedia_afbeelding_bestellingen"));
                        editor.putInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_wanddecoratie", JSON.getIntFromJSONObject(json, "epochsocialmedia_afbeelding_wanddecoratie"));
                        editor.putString("PREFERENCES_KEY_leveringsvoorwaarden", JSON.getStringFromJSONObject(json, "leveringsvoorwaarden"));
                        editor.putString("PREFERENCES_KEY_reclame", JSON.getStringFromJSONObject(json, "reclame"));
                        editor.putInt("PREFERENCES_KEY_tijdtussenreclame", JSON.getIntFromJSONObject(json, "tijdtussenreclame"));
                        editor.putInt("PREFERENCES_KEY_duurreclame", JSON.getIntFromJSONObject(json, "duurreclame"));
                        // Keys are copied one to one. Only the type of getter and put call differs
                        // between string, float and int values.
                        editor.putString("PREFERENCES_KEY_betaalmethoden", JSON.getStringFromJSONObject(json, "betaalmethoden"));
                        //opstartkosten
                        editor.putFloat("PREFERENCES_KEY_opstartkostenbedrag", JSON.getFloatFromJSONObject(json, "opstartkostenbedrag"));
                        editor.putString("PREFERENCES_KEY_opstartkostennaam", JSON.getStringFromJSONObject(json, "opstartkostennaam"));
                        editor.putString("PREFERENCES_KEY_meerderevestigingen", JSON.getStringFromJSONObject(json, "meerderevestigingen"));

                        editor.putString("PREFERENCES_KEY_verschaalmethode", JSON.getStringFromJSONObject(json, "verschaalmethode"));

                        // appmodules later decides which of the four start buttons become visible,
                        // once the order checks are done.
                        editor.putString("PREFERENCES_KEY_appmodules", JSON.getStringFromJSONObject(json, "appmodules"));

                        //wanddecoratie gegevens
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_KNOP_TEKST_AFMAKEN", JSON.getStringFromJSONObject(json, "wanddecoratieknoptekstafmaken"));
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_KNOP_TEKST_LEEG", JSON.getStringFromJSONObject(json, "wanddecoratieknoptekstleeg"));
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_TEKST_IN_OVERZICHT_BESTELLING", JSON.getStringFromJSONObject(json, "wanddecoratietekstinbestelling"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN", JSON.getFloatFromJSONObject(json, "wd_verzendkosten"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF1", JSON.getFloatFromJSONObject(json, "wd_verzendkosten_tarief1"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF2", JSON.getFloatFromJSONObject(json, "wd_verzendkosten_tarief2"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF3", JSON.getFloatFromJSONObject(json, "wd_verzendkosten_tarief3"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_GRATIS_GRENS", JSON.getFloatFromJSONObject(json, "wd_verzendkosten_gratis_vanaf_bedrag"));

                        //dpi gegevens
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_1", JSON.getIntFromJSONObject(json, "dpi_staffel_1"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_2", JSON.getIntFromJSONObject(json, "dpi_staffel_2"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_3", JSON.getIntFromJSONObject(json, "dpi_staffel_3"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_4", JSON.getIntFromJSONObject(json, "dpi_staffel_4"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_1_CM2", JSON.getIntFromJSONObject(json, "dpi_staffel_1_cm2"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_2_CM2", JSON.getIntFromJSONObject(json, "dpi_staffel_2_cm2"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_3_CM2", JSON.getIntFromJSONObject(json, "dpi_staffel_3_cm2"));

                        //aflevermethoden
                        editor.putString("PREFERENCES_KEY_AFLEVERMETHODEN", JSON.getStringFromJSONObject(json, "aflevermethoden"));
                        editor.putString("PREFERENCES_KEY_VERPLICHTVOORAFBETALEN", JSON.getStringFromJSONObject(json, "verplichtvoorafbetalen"));

                        //handlingkosten
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN", JSON.getFloatFromJSONObject(json, "wd_handlingkosten"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF1", JSON.getFloatFromJSONObject(json, "wd_handlingkosten_tarief1"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF2", JSON.getFloatFromJSONObject(json, "wd_handlingkosten_tarief2"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF3", JSON.getFloatFromJSONObject(json, "wd_handlingkosten_tarief3"));
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_OMSCHRIJVING", JSON.getStringFromJSONObject(json, "wd_handlingkostenomschrijving"));

                        //levertijd
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_TEKST_LEVERTIJD", JSON.getStringFromJSONObject(json, "wanddecoratietekstlevertijd"));

                        editor.putString("PREFERENCES_KEY_WEBOOK_KNOP_TEKST", JSON.getStringFromJSONObject(json, "webookknoptekst"));
                        // Read back in this class only for its button text. The reseller id is
                        // stored as an int for other screens.
                        editor.putInt("PREFERENCES_KEY_WEBOOK_RESELLER_ID", JSON.getIntFromJSONObject(json, "webook_reseller_id"));

                        //contact opnemen met klant gegeven
                        editor.putString("PREFERENCES_KEY_CONTACT_OPNEMEN_MET_KLANT_TEKST", JSON.getStringFromJSONObject(json, "contact_opnemen_met_klant_tekst"));
                        // Stored as a boolean: only the integer 1 becomes true. A 0, or any other
                        // number, gives false.
                        editor.putBoolean("PREFERENCES_KEY_CONTACT_OPNEMEN_MET_KLANT_TONEN", JSON.getIntFromJSONObject(json, "contact_opnemen_met_klant_tonen") == 1);

                        //nu kijken of de afbeeldingen gedownload moeten worden
                        if (oudeEpochAnsichtkaart < JSON.getIntFromJSONObject(json, "epochsocialmedia_afbeelding_ansichtkaart")) {
                            //download de afbeelding ansichtkaart naar de achtergrond
                            Download download = new Download("socialmedia_afbeelding_ansichtkaart.jpg", "socialmedia_afbeelding_ansichtkaart", JSON.getStringFromJSONObject(json, "socialmedia_afbeelding_ansichtkaart"));

                            // Only a strictly larger new timestamp reaches this download. For
                            // example, a stored 5 with a received 7 downloads again, while a
                            // received 5 or 4 skips it.
                            DownloadHandler.downloadFile(download);
                        }

                        // The same rule applies to the orders image: stored and received
                        // timestamps are compared, and the stored one was read before the editor
                        // changed it.
                        if (oudeEpochBestellingen < JSON.getIntFromJSONObject(json, "epochsocialmedia_afbeelding_bestellingen")) {
                            //download de afbeelding bestellingen naar de achtergrond
                            Download download = new Download("socialmedia_afbeelding_bestellingen.jpg", "socialmedia_afbeelding_bestellingen", JSON.getStringFromJSONObject(json, "socialmedia_afbeelding_bestellingen"));

                            DownloadHandler.downloadFile(download);
                        }

                        // The same rule applies to the wall decoration image; each of the three
                        // images is checked and downloaded independently.
                        if (oudeEpochWanddecoratie < JSON.getIntFromJSONObject(json, "epochsocialmedia_afbeelding_wanddecoratie")) {
                            //download de afbeelding wanddecoratie naar de achtergrond
                            Download download = new Download("socialmedia_afbeelding_wanddecoratie.jpg", "socialmedia_afbeelding_wanddecoratie", JSON.getStringFromJSONObject(json, "socialmedia_afbeelding_wanddecoratie"));

                            DownloadHandler.downloadFile(download);
                        }

                        //nu opslaan
                        editor.apply();
                    }

                    // Reporting true counts the settings call as one of the nine answers that
                    // baseListener waits for. apply has already placed the values in the in-memory
                    // preferences, so startApp can read them straight away.
                    if (baseListener != null) {
                        baseListener.onActionCompleted(true);
                    }
                } else {
                    if (baseListener != null) {
                        baseListener.onActionCompleted(false);
                    }
                }
            }
        }

        @Override
        public void noInternetConnection() {
            // No connection reports null. baseListener then either starts on locally stored
            // formats or shows the retry dialog.
            baseListener.onActionCompleted(null);
        }
    };

    //onclicklistener voor de knopa's op het start scherm
    private View.OnClickListener startKnopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                //webook gaat direct door, de andere knoppen via de controles
                if (v.getId() == R.id.weBookStartKnopStartActivity) {
                    // The WeBook button skips navigeerVerder, so neither the terms check nor the
                    // postcard check applies to it.
                    navigeerVerderMetID(v.getId());
                } else {
                    navigeerVerder(v.getId());
                }
            }
        }
    };
    //totaal aantal antwoorden dat binnen moet komen voordat de app opgestart kan worden
    private static final int totaalBinnen = 9;
    //teller met het aantal antwoorden dat al binnen is
    private int alBinnen;
    //array met te laden bestellingen
    private ArrayList<Bestelling> teLadenBestellingen;

    //teller met het aantal bestellingen die opgevraagd hebben
    private int aantalBestellingenOpgevraagd;

    //teller met het aantal bestellingen die binnen gekregen zijn
    private int aantalBestellingenBinnenGekregen;

    //enum om de popup knopjes mee te vullen
    private enum AnsichtkaartPopupActies {
        /**
         * These values serve as view tags on the overlay buttons. The click handler in
         * maakAnsichtkaartActieVraagPopup reads the tag back to choose the action.
         */
        DOORGAAN, NIEUW_ONTWERP, ANNULEREN
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Work only starts when focus is gained and isFromOnCreate is set. The retry button sets
        // that flag and calls this method directly to begin a new round. The listeners are
        // attached before the fetch calls, so the answers to these calls can reach baseListener.
        if (hasFocus && isFromOnCreate) {
            //listener er aan vastmaken
            SnappicFactory.getFormaatHandler().setBaseListener(baseListener);
            SnappicFactory.getTekstenHandler().setBaseListener(baseListener);
            SnappicFactory.getLandHandler().setBaseListener(baseListener);
            SnappicFactory.getEnvelopHandler().setBaseListener(baseListener);
            SnappicFactory.getReclameHandler().setBaseListener(baseListener);
            SnappicFactory.getVestigingenHandler().setBaseListener(baseListener);
            SnappicFactory.getStaffelHandler().setBaseListener(baseListener);
            SnappicFactory.getVertalingenHandler().setBaseListener(baseListener);

            //alle standaard data van de achtergrond ophalen
            SnappicFactory.getFormaatHandler().haalFormatenOp();
            SnappicFactory.getTekstenHandler().haalTekstenOp();
            SnappicFactory.getLandHandler().haalVerzendkostenOp();
            SnappicFactory.getEnvelopHandler().haalEnvelopenOp();
            SnappicFactory.getReclameHandler().haalReclamesOp();
            SnappicFactory.getVestigingenHandler().haalVestigingenOp();
            SnappicFactory.getStaffelHandler().haalStaffelsOp(false);
            SnappicFactory.getVertalingenHandler().haalVertalingenOp();

            // The settings call is the ninth answer that totaalBinnen counts. It is queued through
            // haalInstellingenOp before startCallAction(true) is called.
            haalInstellingenOp();

            //uitvoer actie zetten
            CallCollector.startCallAction(true);
        }

        // super is called on every focus change, including the ones that start nothing here.
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {

        Intent intent = null;
        // Only an intent that carries data is examined. A plain launch has none, so no screen is
        // started here and onResume only calls super.
        Uri data = getIntent().getData();
        if(data != null)
        {
            // Only the app's own return scheme is handled. Data with any other scheme is ignored.
            if(data.getScheme().equals("fotovalkenswaardmollie")) {
                // The path starts with a slash, which substring(1) drops. For example, the path
                // "/SUCCESS" gives "SUCCESS".
                String idealStatus = data.getPath().substring(1);
                // SUCCESS and OPEN go to IDealPollingActivity. CANCELLED, EXPIRE and FAILURE go to
                // BetalingMisluktActivity. Each passes the status as IDEALSTATUS. equals is
                // case-sensitive, so any other value, including a different letter case, starts
                // nothing.
                if (idealStatus.equals("SUCCESS")) {
                    intent = new Intent(this, IDealPollingActivity.class);
                    intent.putExtra("IDEALSTATUS", idealStatus);
                } else if (idealStatus.equals("CANCELLED")) {
                    intent = new Intent(this, BetalingMisluktActivity.class);
                    intent.putExtra("IDEALSTATUS", idealStatus);
                } else if (idealStatus.equals("EXPIRE")) {
                    intent = new Intent(this, BetalingMisluktActivity.class);
                    intent.putExtra("IDEALSTATUS", idealStatus);
                } else if (idealStatus.equals("FAILURE")) {
                    intent = new Intent(this, BetalingMisluktActivity.class);
                    intent.putExtra("IDEALSTATUS", idealStatus);
                } else if (idealStatus.equals("OPEN")) {
                    intent = new Intent(this, IDealPollingActivity.class);
                    intent.putExtra("IDEALSTATUS", idealStatus);
                }
            }
        }

        if(intent != null){
            startActivity(intent);
        }

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //layout instellen voor de activiteit
        setContentView(R.layout.activity_start);

        //teller met aantal antwoorden binnen
        alBinnen = 0;

        // 5 is only the initial capacity. startApp may queue more orders than that.
        teLadenBestellingen = new ArrayList<Bestelling>(5);

        // Only one row is read, to learn the table's columns. moveToFirst fails on an empty table,
        // so the soort column is added only when at least one order row exists.
        Cursor cursor = SnappicModel.executeQuery("SELECT * FROM 'Bestelling' LIMIT 1");

        //kolom soort toevoegen als die nog niet bestaat
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for an unknown column. Once the column has been added,
                // this branch no longer runs on later starts.
                if (cursor.getColumnIndex("soort") == -1) {
                    // The ALTER adds the column, and the UPDATE that follows marks every existing
                    // row as SOORT_BESTELLING_FOTOS, one of the kinds startApp branches on. Each
                    // cursor returned by executeQuery is closed straight away.
                    Cursor cursor1 = SnappicModel.executeQuery("ALTER TABLE Bestelling ADD COLUMN soort TEXT");

                    // close the nested cursor
                    if (cursor1 != null) {
                        cursor1.close();
                    }

                    //alle bestellingen zetten op fotos
                    cursor1 = SnappicModel.executeQuery("UPDATE Bestelling SET soort = 'SOORT_BESTELLING_FOTOS'");

                    if (cursor1 != null) {
                        cursor1.close();
                    }
                }
            }

            // The outer cursor is closed whether or not the migration ran.
            cursor.close();
        }

        //preferences ophalen
        preferences = getSharedPreferences("JOEPSFOTOS", Context.MODE_PRIVATE);

        //test of er een push notificatie is geweest
        if (getIntent().hasExtra("message")) {
            //en nu hier een dialoog weergeven met een OK knop
            SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.notificatie_bericht)), getIntent().getStringExtra("message"));
        }

        //texview ophalen uit het layout
        ansichtkaartStartKnop = findViewById(R.id.ansichtkaartStartKnopStartActivity);
        // These views must be looked up before setListeners runs, because it calls
        // setOnClickListener on each of them without a null check.
        fotosStartKnop = findViewById(R.id.fotosStartKnopStartActivity);
        wanddecoratieStartKnop = findViewById(R.id.wanddecoratieStartKnopStartActivity);
        weBookStartKnop = findViewById(R.id.weBookStartKnopStartActivity);
        info = findViewById(R.id.infoStartActivity);
        history = findViewById(R.id.history);
        gegevensLaden = findViewById(R.id.gegevensLadenStartActivity);
        SnappicModel.setFont(gegevensLaden);
        SnappicModel.setFont(ansichtkaartStartKnop);
        SnappicModel.setFont(fotosStartKnop);
        SnappicModel.setFont(wanddecoratieStartKnop);
        SnappicModel.setFont(weBookStartKnop);

        //lijst met historische bestellingen laden
        if (SnappicFactory.getBestellingHandler().getAantalHistorischeBestellingen() == 0) {
            SnappicModel.setViewInvisible(history);
        } else {
            //de idmerchantafspraken goed zetten, indien nodig
            SharedPreferences prefs = getSharedPreferences("JOEPSFOTOS", MODE_PRIVATE);

            // getInt defaults to 0, so -2 is written when the key is missing or holds 0. Any other
            // stored value is left as it is.
            if (prefs.getInt("merchantafsprakenid", 0) == 0) {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("merchantafsprakenid", -2);
                e.apply(); // committen
            }
        }

        //listeners zetten
        setListeners();

        //callcollector instellen
        CallCollector.addCallCollectorListener(callCollectorListener);

        // NotificationChannels alleen aanmaken als dat nodig is, want het is pas vanaf
        // Android 8 dat we dit programmatisch moeten doen t.b.v. notificaties
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels only exist from Android 8, so this block sits behind the version check and
            // builds the channel through NotificationApiHelper.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                //nu een channel maken voor de push meldingen
                NotificationChannel pushChannel = NotificationApiHelper.createChannel("JOEPSFOTOS", "Push meldingen", NotificationManager.IMPORTANCE_DEFAULT);
                pushChannel.setDescription("Hier worden alle push meldingen van " + SnappicModel.getStringFromResources(R.string.app_name) + " naar toe verstuurd");

                // Builds an android.resource URI that points the channel sound at the raw resource
                // named push in this package.
                Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/push");

                pushChannel.setSound(alarmSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                // The vibration pattern is in milliseconds: wait 0, vibrate 250, pause 375,
                // vibrate 250.
                pushChannel.setVibrationPattern(new long[]{0, 250, 375, 250});
                pushChannel.setShowBadge(true);
                // This runs on every onCreate. The platform keeps one channel per id, so repeated
                // calls with id JOEPSFOTOS do not add extra channels.
                mNotificationManager.createNotificationChannel(pushChannel);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Every listener this activity registered is detached here, so answers that arrive after
        // destruction no longer call into this activity's listeners.
        SnappicFactory.getBestellingHandler().removeBaseListener(baseListenerBestelling);
        CallCollector.removeCallCollectorListener(callCollectorListener);
        SnappicFactory.getFormaatHandler().removeBaseListener(baseListener);
        SnappicFactory.getTekstenHandler().removeBaseListener(baseListener);
        SnappicFactory.getLandHandler().removeBaseListener(baseListener);
        SnappicFactory.getEnvelopHandler().removeBaseListener(baseListener);
        SnappicFactory.getReclameHandler().removeBaseListener(baseListener);
        SnappicFactory.getVestigingenHandler().removeBaseListener(baseListener);
        SnappicFactory.getStaffelHandler().removeBaseListener(baseListener);
        SnappicFactory.getVertalingenHandler().removeBaseListener(baseListener);

        // The overlay is told it will be destroyed before the reference to it is dropped.
        if (ansichtkaartenKnoppenOverlay != null) {
            ansichtkaartenKnoppenOverlay.instanceWillBeDestroyed();
            ansichtkaartenKnoppenOverlay = null;
        }

        // startApp checks fotosStartKnop for null, so once these fields are cleared it does no
        // view work and only detaches listeners.
        ansichtkaartStartKnop = null;
        fotosStartKnop = null;
        wanddecoratieStartKnop = null;
        weBookStartKnop = null;
        info = null;
        history = null;
        gegevensLaden = null;
        // The listener fields are cleared only after they were removed above. The settings
        // callback checks baseListener for null before it uses it.
        callCollectorListener = null;
        baseListener = null;
        startKnopClickListener = null;
        teLadenBestellingen = null;
        super.onDestroy();
    }

    /**
     * The answer arrives in callCollectorListener.onActionResponse under the tag
     * ACTIE_HAAL_INSTELLINGEN and counts toward totaalBinnen.
     */
    private void haalInstellingenOp() {
        //de instellingen van de achtergrond ophalen
        CallCollector.addAction("ACTIE_HAAL_INSTELLINGEN", null, 5f);
    }

    private void maakAnsichtkaartActieVraagPopup() {
        // The overlay is built only on the first call. Later calls reuse the same overlay and its
        // three buttons.
        if (ansichtkaartenKnoppenOverlay == null) {
            ansichtkaartenKnoppenOverlay = new KnoppenOverlay(getLayoutInflater(), 84);

            ansichtkaartenKnoppenOverlay.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click is ignored when the view's tag is not an AnsichtkaartPopupActies
                    // value. ANNULEREN has no branch below, so it triggers no navigation.
                    if (view != null && view.getTag() != null && view.getTag().getClass().equals(AnsichtkaartPopupActies.class)) {
                        AnsichtkaartPopupActies actie = (AnsichtkaartPopupActies) view.getTag();

                        // DOORGAAN opens the postcard screen and keeps the current design.
                        if (actie == AnsichtkaartPopupActies.DOORGAAN) {
                            navigeerVerderMetID(R.id.ansichtkaartStartKnopStartActivity);
                        } else if (actie == AnsichtkaartPopupActies.NIEUW_ONTWERP) {

                            //de openstaande ansichtkaart bestelling ophalen
                            Bestelling bestellingMetNieuw = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");

                            // NIEUW_ONTWERP first removes the card of the open postcard order,
                            // when there is one. In every case it then opens the postcard screen.
                            if (bestellingMetNieuw == null) {
                                navigeerVerderMetID(R.id.ansichtkaartStartKnopStartActivity);
                            } else {
                                AnsichtKaartHandler ansichtKaartHandler = SnappicFactory.getAnsichtKaartHandler(bestellingMetNieuw.getID());
                                AnsichtKaart ansichtKaartNieuw = ansichtKaartHandler.getAnsichtKaart();

                                if (ansichtKaartNieuw == null) {
                                    navigeerVerderMetID(R.id.ansichtkaartStartKnopStartActivity);
                                } else {
                                    //huidige ansichtkaart verwijderen
                                    ansichtKaartHandler.removeObject(ansichtKaartNieuw);

                                    navigeerVerderMetID(R.id.ansichtkaartStartKnopStartActivity);
                                }
                            }
                        }
                    }
                }
            });

            // Buttons are added in order, with an addStreepje divider between them, and each is
            // tagged with its action for the click handler above.
            ansichtkaartenKnoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.doorgaan_met_huidig_ontwerp)), AnsichtkaartPopupActies.DOORGAAN);
            ansichtkaartenKnoppenOverlay.addStreepje();
            ansichtkaartenKnoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.nieuw_ontwerp_starten)), AnsichtkaartPopupActies.NIEUW_ONTWERP);
            ansichtkaartenKnoppenOverlay.addStreepje();
            ansichtkaartenKnoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), AnsichtkaartPopupActies.ANNULEREN);
        }

        if (ansichtkaartenKnoppenOverlay != null) {
            //nu tonen
            ansichtkaartenKnoppenOverlay.onOpenSluitActie();
        }
    }

    /*
        Methode om de app akkoord popup te maken
    */
    private void maakLeveringsvoorwaardenPopup() {
        //AlertDialog maken
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        // The title and message come from the text object with this ID. When none is found, the
        // dialog shows only its two buttons.
        Teksten tekst = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(53);

        if (tekst != null) {
            //titel van het AlertDialog instellen
            ad.setTitle(tekst.getTitel());

            //bericht in het AlertDialog
            ad.setMessage(tekst.getTekst());
        }

        //knop om akkoord te gaan
        ad.setPositiveButton(SnappicModel.translate("Ik ga akkoord") + "\n", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // Agreeing only stores true under leveringsvoorwaarden_goedgekeurd. Nothing
                // navigates afterwards, so the user taps a button again to go on.
                if (preferences != null) {
                    //akkoord opslaan
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(leveringsvoorwaarden, true);
                    editor.apply();
                }
            }
        }
        );

        //knop om de algemene voorwaarden te bekijken
        ad.setNegativeButton(SnappicModel.translate("Bekijk algemene voorwaarden"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // The flag is set first, and then ACTION_VIEW opens the terms page in whatever app
                // handles that address.
                setStopTheFinishOfAnActiviy(true);

                //nu naar de link met de voorwaarden navigeren
                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse("http://www.fotoapp.example/leveringsvoorwaarden"));
                startActivity(appIntent);
            }
        }
        );

        //AlertDialog tonen
        ad.create().show();
    }

    /**
     * Navigeer verder naar een andere activiteit
     *
     * @param titleId de tiepe van de volgende activiteit
     */
    private void navigeerVerder(int titleId) {
        //nu naar de gewenste activiteit gaan
        if (preferences != null) {
            // The terms dialog appears only while the user has not yet agreed and the server
            // setting equals "Ja" exactly. Any other value, or no stored value, skips it. When
            // preferences is null, the click does nothing.
            if (!preferences.getBoolean(leveringsvoorwaarden, false) && preferences.getString("PREFERENCES_KEY_leveringsvoorwaarden", "").equals("Ja")) {
                //eerst de leveringsvoorwaarden laten accepteren
                maakLeveringsvoorwaardenPopup();
            } else {
                // Postcards need one more check. If an open postcard order has a card whose
                // getSoort() is not 0, the continue/new/cancel popup opens instead of the postcard
                // screen.
                if (titleId == R.id.ansichtkaartStartKnopStartActivity) {
                    //eerst kijken of er een nieuwe ansichtkaart ontwerp is
                    Bestelling bestellingMetNieuw = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");

                    // No open postcard order, no card on it, or a card with getSoort() 0 all go
                    // straight to the postcard screen.
                    if (bestellingMetNieuw == null) {
                        navigeerVerderMetID(titleId);
                    } else {
                        AnsichtKaartHandler ansichtKaartHandler = SnappicFactory.getAnsichtKaartHandler(bestellingMetNieuw.getID());
                        AnsichtKaart ansichtKaartNieuw = ansichtKaartHandler.getAnsichtKaart();

                        if (ansichtKaartNieuw == null) {
                            navigeerVerderMetID(titleId);
                        } else {
                            if (ansichtKaartNieuw.getSoort() == 0) {
                                navigeerVerderMetID(titleId);
                            } else {
                                maakAnsichtkaartActieVraagPopup();
                            }
                        }
                    }
                } else {
                    //de actie altijd gaan uitvoeren
                    navigeerVerderMetID(titleId);
                }
            }
        }
    }

    /**
     * Navigeer verder naar een andere activiteit
     *
     * @param titleId de tiepe van de volgende activiteit
     */
    private void navigeerVerderMetID(int titleId) {
        // Nothing happens when SnappicModel has no context, or when titleId is none of the four
        // start button IDs.
        if (SnappicModel.getContext() != null) {
            Intent intent = null;

            if (titleId == R.id.ansichtkaartStartKnopStartActivity) {
                intent = new Intent(SnappicModel.getContext(), AnsichtKaartStartActivity.class);
            } else if (titleId == R.id.fotosStartKnopStartActivity) {
                intent = new Intent(SnappicModel.getContext(), NieuweBestellingActivity.class);
            } else if (titleId == R.id.wanddecoratieStartKnopStartActivity) {
                intent = new Intent(SnappicModel.getContext(), WanddecoratieStartActivity.class);
            } else if (titleId == R.id.weBookStartKnopStartActivity) {
                intent = new Intent(SnappicModel.getContext(), WeBookUitlegActivity.class);
            }

            if (intent != null) {
                //overgaan naar de volgende activiteit
                StartActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Methode om de listeners aan de views te linken.
     */
    private void setListeners() {
        // All four module buttons share startKnopClickListener, which tells them apart by view ID.
        fotosStartKnop.setOnClickListener(startKnopClickListener);
        ansichtkaartStartKnop.setOnClickListener(startKnopClickListener);
        wanddecoratieStartKnop.setOnClickListener(startKnopClickListener);
        weBookStartKnop.setOnClickListener(startKnopClickListener);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //nu overgaan naar de volgende activiteit
                if (preferences != null) {
                    // The info button uses the same terms gate as navigeerVerder before it opens
                    // ColofonActivity.
                    if (!preferences.getBoolean(leveringsvoorwaarden, false) && preferences.getString("PREFERENCES_KEY_leveringsvoorwaarden", "").equals("Ja")) {
                        //eerst de leveringsvoorwaarden laten accepteren
                        maakLeveringsvoorwaardenPopup();
                    } else {
                        //overgaan naar de volgende activiteit
                        if (SnappicModel.getContext() != null) {
                            Intent intent = new Intent(SnappicModel.getContext(), ColofonActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // The history list opens without the terms check.
        history.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //lijst met historische bestellingen maken
                if (SnappicModel.getContext() != null) {
                    Intent intent = new Intent(SnappicModel.getContext(), OverzichtHistorischeBestellingenActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * This runs when all nine answers are in, or when there is no internet and formats are stored.
     * baseListener is detached first, so later answers from these handlers no longer reach it.
     */
    private void startApp() {
        //baselisteners niet meer nodig
        SnappicFactory.getFormaatHandler().removeBaseListener(baseListener);
        SnappicFactory.getTekstenHandler().removeBaseListener(baseListener);
        SnappicFactory.getLandHandler().removeBaseListener(baseListener);
        SnappicFactory.getEnvelopHandler().removeBaseListener(baseListener);
        SnappicFactory.getReclameHandler().removeBaseListener(baseListener);
        SnappicFactory.getVestigingenHandler().removeBaseListener(baseListener);
        SnappicFactory.getStaffelHandler().removeBaseListener(baseListener);
        SnappicFactory.getVertalingenHandler().removeBaseListener(baseListener);

        //nu dataobjecten weergeven
        if (fotosStartKnop != null) {
            //het is klaar, nu teksten op de knoppen e.d. zetten
            fotosStartKnop.setText(preferences.getString("PREFERENCES_KEY_BESTELLING_KNOP_TEKST_LEEG", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.nieuwe_bestelling))));
            // Each button first gets the server's text for the empty state. It falls back to the
            // translated resource when that key was never stored.
            ansichtkaartStartKnop.setText(preferences.getString("PREFERENCES_KEY_ANSICHTKAART_KNOP_TEKST_LEEG", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ansichtkaart_maken))));
            wanddecoratieStartKnop.setText(preferences.getString("PREFERENCES_KEY_WANDDECORATIE_KNOP_TEKST_LEEG", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.wanddecoratie))));
            weBookStartKnop.setText(preferences.getString("PREFERENCES_KEY_WEBOOK_KNOP_TEKST", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.webook))));

            //listener er aan koppelen
            SnappicFactory.getBestellingHandler().setBaseListener(baseListenerBestelling);

            // This stays true while no order has been queued for a status check. In that case the
            // buttons are shown right after the loop, not by baseListenerBestelling.
            boolean alleBestellingenWordenNietOpgehaald = true;

            //controleren of er al een onafgemaakte bestelling is
            ArrayList<Bestelling> bestellingen = SnappicFactory.getBestellingHandler().getBestellingenVoorStartActivity();

            // For each order, its content may switch a button to its "finish" text, and its status
            // decides whether the user is sent to another screen. The first such redirect ends the
            // loop, and later orders are neither relabelled nor queued.
            for (Bestelling bestelling : bestellingen) {
                if (bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")) {
                    // A photo order counts as unfinished once it has at least one chosen photo. A
                    // postcard order needs a card, and a wall decoration order needs a line from
                    // the handler for getID().
                    if (SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getNumberOfObject() > 0) {
                        //de bestellen knop aanpassen naar bestelling afmaken
                        fotosStartKnop.setText(preferences.getString("PREFERENCES_KEY_BESTELLING_KNOP_TEKST_AFMAKEN", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.bestelling_afronden))));
                    }
                } else if (bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")) {
                    if (SnappicFactory.getAnsichtKaartHandler(bestelling.getBestellingID()).getNumberOfObject() > 0) {
                        //de bestelling knop naar ansichtkaart afmaken aanpassen
                        ansichtkaartStartKnop.setText(preferences.getString("PREFERENCES_KEY_ANSICHTKAART_KNOP_TEKST_AFMAKEN", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ansichtkaart_maken))));
                    }
                } else if (bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")) {
                    if (SnappicFactory.getWanddecoratieRegelHandler(bestelling.getID()).getNumberOfObject() > 0) {
                        //de bestelling knop naar wanddecoratie afmaken aanpassen
                        wanddecoratieStartKnop.setText(preferences.getString("PREFERENCES_KEY_WANDDECORATIE_KNOP_TEKST_AFMAKEN", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.wanddecoratie))));
                    }
                }

                //controleren of de bestelling al geboekt is en nog de status nieuw heeft
                if (!bestelling.getSnappic_bestellingenid().equals("") && (bestelling.getSnappic_bestellingenid().equals("") || bestelling.getStatus().equals("STATUS_NIEUW"))) {
                    // The condition above holds only for an order with a non-empty
                    // snappic_bestellingenid and status STATUS_NIEUW, because the inner empty-id
                    // test can no longer be true once the outer one has passed. An order that is
                    // not uploading is queued for a status check. An order that is uploading opens
                    // the upload screen and ends the loop.
                    if (!bestelling.isAanHetUploaden()) {
                        //de status van deze bestelling later opvragen
                        alleBestellingenWordenNietOpgehaald = false;

                        // Each queued order raises the total that baseListenerBestelling compares
                        // against. For example, two queued orders mean the buttons appear after
                        // the second status answer.
                        aantalBestellingenOpgevraagd++;

                        if (teLadenBestellingen != null) {
                            teLadenBestellingen.add(bestelling);
                        }
                    } else {
                        Intent intent = new Intent(this, FotosUploadenActivityBackup.class);
                        intent.putExtra("BESTELLING_SOORT", bestelling.getSoort());
                        startActivity(intent);

                        break;
                    }
                }
                //bij een openstaande betaling naar de iDeal status pagina
                else if (bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING")) {
                    // An open payment sends the user to the status screen at once. Orders after
                    // this one are neither checked nor queued.
                    Intent intent = new Intent(this, IDealPollingActivity.class);

                    //overgaan naar de IDealPollingActivity
                    StartActivity.this.startActivity(intent);

                    break;
                } else {
                    // An uploaded order that isIdealBetaling reports false for goes to
                    // BetaalKeuzeActivity. One it reports true for goes to IDealPollingActivity.
                    // Both pass the order kind as BESTELLING_SOORT. Any other status leaves the
                    // order as it is and the loop continues.
                    if (bestelling.getStatus().equals("STATUS_GEUPLOAD") && !bestelling.isIdealBetaling()) {
                        //als de bestelling al geupload is maar nog niet betaald, dan naar de betaalkeuze
                        Intent intent = new Intent(this, BetaalKeuzeActivity.class);
                        intent.putExtra("BESTELLING_SOORT", bestelling.getSoort());
                        startActivity(intent);

                        break;
                    } else if (bestelling.getStatus().equals("STATUS_GEUPLOAD") && bestelling.isIdealBetaling()) {
                        //naar de iDeal status pagina
                        Intent intent = new Intent(this, IDealPollingActivity.class);
                        intent.putExtra("BESTELLING_SOORT", bestelling.getSoort());
                        //overgaan naar de IDealPollingActivity
                        startActivity(intent);

                        break;
                    }
                }
            }

            // When orders were queued, the buttons stay hidden here and baseListenerBestelling
            // reveals them after the last status answer.
            if (preferences != null) {
                //als er geen bestellingen opgevraagd worden is alles geladen
                if (fotosStartKnop != null && alleBestellingenWordenNietOpgehaald) {
                    //aangeven dat alles geladen is
                    SnappicModel.setViewInvisibleWithGone(R.id.gegevensLadenStartActivity);

                    //nu op basis van de modules de knoppen goed zetten
                    String modules = preferences.getString("PREFERENCES_KEY_appmodules", "");

                    //knoppen goed zetten
                    if (modules.contains("Ansichtkaart")) {
                        SnappicModel.setViewVisible(ansichtkaartStartKnop);
                    }

                    if (modules.contains("Foto")) {
                        SnappicModel.setViewVisible(fotosStartKnop);
                    }

                    if (modules.contains("Wanddecoratie")) {
                        SnappicModel.setViewVisible(wanddecoratieStartKnop);
                    }

                    if (modules.contains("WeBook")) {
                        SnappicModel.setViewVisible(weBookStartKnop);
                    }
                }

                // The terms dialog opens right away when acceptance is still needed, even if the
                // loop above has already started another screen.
                if (!preferences.getBoolean(leveringsvoorwaarden, false) && preferences.getString("PREFERENCES_KEY_leveringsvoorwaarden", "").equals("Ja")) {
                    //eerst de leveringsvoorwaarden laten accepteren
                    maakLeveringsvoorwaardenPopup();
                }
            }

            //als er nog bestellingen te laden zijn, de eerste nu laden
            if (teLadenBestellingen != null && teLadenBestellingen.size() > 0) {
                // This starts the chain: only the first queued order is requested here, and each
                // answer in baseListenerBestelling requests the next one.
                SnappicFactory.getBestellingHandler().checkStatusBestelling(teLadenBestellingen.remove(0));
            }
        }
    }
}
