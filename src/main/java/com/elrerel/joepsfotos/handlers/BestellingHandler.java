package com.elrerel.joepsfotos.handlers;

import android.database.Cursor;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.Database;
import com.elrerel.joepsfotos.dataClasses.Bestelling;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Alle bestellingen. De zoekvragen lezen de tabel zelf (met parameters), zodat ze ook rijen zien
 * die buiten deze handler zijn opgeslagen; ze geven nieuwe Bestelling-objecten terug.
 */
public class BestellingHandler extends BaseHandler {

    /**
     * verwerkStatus stores the backend's status string as is, so these queries match only these
     * exact values.
     */
    private static final String STATUS_NIEUW = "STATUS_NIEUW";
    private static final String STATUS_OPENSTAANDE_BETALING = "STATUS_OPENSTAANDE_BETALING";
    private static final String STATUS_GEUPLOAD = "STATUS_GEUPLOAD";
    private static final String STATUS_BETAALD = "STATUS_BETAALD";
    private static final String ACTIE_HAAL_STATUS_BESTELLING = "ACTIE_HAAL_STATUS_BESTELLING";

    // bestellingen waarvan de status is opgevraagd en nog geen antwoord heeft, in volgorde
    private final ArrayList<Bestelling> teControleren = new ArrayList<>();
    // luistert naar de antwoorden op ACTIE_HAAL_STATUS_BESTELLING; pas bij de eerste vraag aangemeld
    private CallCollectorListener statusListener;

    public BestellingHandler() {
        super(Bestelling.class, "bestellingID");
    }

    /**
     * De nieuwste (hoogste bestellingID) bestelling van deze soort met status NIEUW,
     * OPENSTAANDE_BETALING of GEUPLOAD, of null.
     */
    public Bestelling getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(String soort) {
        // A null soort could never match soort = ?, so no query is run.
        if (soort == null) {
            return null;
        }
        // DESC with LIMIT 1 keeps the newest. For example, ids 3, 7 and 9 all with STATUS_NIEUW
        // give 9.
        ArrayList<Bestelling> bestellingen = zoekBestellingen(
                "SELECT * FROM Bestelling WHERE soort = ? AND status IN (?, ?, ?) ORDER BY bestellingID DESC LIMIT 1",
                new String[]{soort, STATUS_NIEUW, STATUS_OPENSTAANDE_BETALING, STATUS_GEUPLOAD});
        return bestellingen.size() > 0 ? bestellingen.get(0) : null;
    }

    // alle bestellingen die nog niet betaald zijn, op bestellingID
    public ArrayList<Bestelling> getBestellingenVoorStartActivity() {
        // IS NULL is needed because in SQL NULL <> ? is not true, so rows without a status would
        // otherwise drop out.
        return zoekBestellingen("SELECT * FROM Bestelling WHERE status IS NULL OR status <> ? ORDER BY bestellingID",
                new String[]{STATUS_BETAALD});
    }

    // het aantal betaalde bestellingen
    public int getAantalHistorischeBestellingen() {
        int aantal = 0;
        Database database = BaseModel.getDatabase();
        if (database != null) {
            Cursor cursor = database.query("SELECT COUNT(*) FROM Bestelling WHERE status = ?", new String[]{STATUS_BETAALD});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    aantal = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return aantal;
    }

    /**
     * Vraagt de status van de bestelling op bij de achtergrond. De listeners krijgen daarna de
     * bestelling met de nieuwe (opgeslagen) status, false als het mislukt, of null zonder internet.
     */
    public void checkStatusBestelling(Bestelling bestelling) {
        if (bestelling == null) {
            notifyBaseListeners(false);
            return;
        }
        // Registered once and reused. A second listener would handle each answer twice and take
        // two entries off the queue.
        if (statusListener == null) {
            statusListener = new CallCollectorListener() {
                @Override
                public void onActionResponse(String actionTag, String statusCode, Object response) {
                    // Listeners hear every action, so answers to other actions must not consume a
                    // queued order.
                    if (ACTIE_HAAL_STATUS_BESTELLING.equals(actionTag)) {
                        verwerkStatus(statusCode, response);
                    }
                }

                @Override
                public void noInternetConnection() {
                    // alleen als er nog een vraag open staat
                    if (teControleren.size() > 0) {
                        // Takes only the oldest open request per call and reports null for it.
                        teControleren.remove(0);
                        notifyBaseListeners(null);
                    }
                }
            };
            CallCollector.addCallCollectorListener(statusListener);
        }
        teControleren.add(bestelling);

        HashMap<String, Object> params = new HashMap<>();
        params.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
        CallCollector.addAction(ACTIE_HAAL_STATUS_BESTELLING, params, 0, true);
    }

    private void verwerkStatus(String statusCode, Object response) {
        Bestelling bestelling = neemOpenstaandeBestelling(response);
        // No open request is left, for example after noInternetConnection took it, so the answer
        // is dropped silently.
        if (bestelling == null) {
            return;
        }
        if ("ok".equals(statusCode) && response instanceof JSONObject) {
            String status = JSON.getStringFromJSONObject((JSONObject) response, "status");
            // An empty status counts as failure, and the old status stays.
            if (!status.equals("")) {
                bestelling.setStatus(status);
                // Saved before notifying, so listeners that query the table see the new status.
                bestelling.saveDataToDatabaseForced();
                // het exemplaar in het geheugen van deze handler ook bijwerken
                Object inGeheugen = getObjectByID(bestelling.getBestellingID());
                // Skipped when it is the very object passed in, which already has the new status.
                if (inGeheugen instanceof Bestelling && inGeheugen != bestelling) {
                    ((Bestelling) inGeheugen).setStatus(status);
                }
                notifyBaseListeners(bestelling);
                return;
            }
        }
        notifyBaseListeners(false);
    }

    // de bestelling waar het antwoord bij hoort: op snappic_bestellingid als dat meekomt, anders de oudste vraag
    private Bestelling neemOpenstaandeBestelling(Object response) {
        if (teControleren.isEmpty()) {
            return null;
        }
        // With queue [A(12), B(15)], an answer for 15 takes B. An answer without an id, or with an
        // unknown id, takes A.
        int index = 0;
        if (response instanceof JSONObject && JSON.hasKey((JSONObject) response, "snappic_bestellingid")) {
            String id = JSON.getStringFromJSONObject((JSONObject) response, "snappic_bestellingid");
            for (int i = 0; i < teControleren.size(); i++) {
                if (id.equals(teControleren.get(i).getSnappic_bestellingenid())) {
                    index = i;
                    break;
                }
            }
        }
        return teControleren.remove(index);
    }

    private ArrayList<Bestelling> zoekBestellingen(String sql, String[] args) {
        ArrayList<Bestelling> bestellingen = new ArrayList<>();
        Database database = BaseModel.getDatabase();
        if (database != null) {
            // Database.query zet de cursor al op de eerste rij
            Cursor cursor = database.query(sql, args);
            if (cursor != null) {
                // The count check guards the do-while, which would otherwise read the first row
                // before testing for one.
                if (cursor.getCount() > 0) {
                    do {
                        bestellingen.add(new Bestelling(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return bestellingen;
    }
}
