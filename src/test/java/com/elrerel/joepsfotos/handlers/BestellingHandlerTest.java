/*
 * Checks BestellingHandler's order queries against rows saved directly with
 * saveDataToDatabaseForced: which open order of a kind it picks, how many orders it counts as
 * history and which orders it lists for the start screen.
 */
package com.elrerel.joepsfotos.handlers;

import static org.junit.Assert.*;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.joepsfotos.AppTestBase;
import com.elrerel.joepsfotos.dataClasses.Bestelling;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class BestellingHandlerTest extends AppTestBase {

    private static final String KAART = "SOORT_BESTELLING_ANSICHTKAART";

    /**
     * Returns the saved order so the test can change its status and save it again.
     */
    private static Bestelling bewaar(int id, String soort, String status) {
        Bestelling b = new Bestelling();
        b.setBestellingID(id);
        b.setSoort(soort);
        b.setStatus(status);
        b.saveDataToDatabaseForced();
        return b;
    }

    @Test
    public void openOrderAndHistorySelection() {
        // Initialised with the application before the handler is made or any row is saved.
        BaseModel.init(RuntimeEnvironment.getApplication());
        BestellingHandler handler = new BestellingHandler();
        Bestelling open = bewaar(1, KAART, "STATUS_NIEUW");
        bewaar(5, KAART, "STATUS_BETAALD");
        bewaar(6, "SOORT_BESTELLING_FOTOS", "STATUS_NIEUW");
        // Order 1 must be picked in each of the three statuses, while paid order 5 and order 6, of
        // another kind, never qualify; a null pick maps to 0, so the failure names the status.
        for (String status : new String[]{"STATUS_NIEUW", "STATUS_OPENSTAANDE_BETALING", "STATUS_GEUPLOAD"}) {
            open.setStatus(status);
            open.saveDataToDatabaseForced();
            Bestelling gekozen = handler.getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(KAART);
            assertEquals(status, 1, gekozen == null ? 0 : gekozen.getBestellingID());
        }
        assertNull(handler.getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_WANDDECORATIE"));
        // With order 1 last saved as STATUS_GEUPLOAD, exactly one of the three orders counts as
        // history.
        assertEquals(1, handler.getAantalHistorischeBestellingen());
        ArrayList<Integer> ids = new ArrayList<>();
        for (Bestelling b : handler.getBestellingenVoorStartActivity()) ids.add(b.getBestellingID());
        // The start list holds orders 1 and 6 in that order and leaves out paid order 5.
        assertEquals("[1, 6]", ids.toString());
    }
}
