/*
 * Checks that SnappicModel.translate gives the translation stored for the device's language and
 * otherwise returns the text unchanged.
 */
package com.elrerel.joepsfotos.mainClasses;

import static org.junit.Assert.assertEquals;

import com.elrerel.joepsfotos.AppTestBase;
import com.elrerel.joepsfotos.dataClasses.Vertalingen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class SnappicModelTest extends AppTestBase {

    private static void vertaling(int id, String tekst, String taal, String vertaling) {
        Vertalingen v = new Vertalingen();
        v.setID(id);
        v.setTekst(tekst);
        v.setTaal(taal);
        v.setVertaling(vertaling);
        v.saveDataToDatabaseForced();
    }

    @Test
    public void translateUsesRowOfDeviceLanguageElseText() {
        SnappicModel.init(RuntimeEnvironment.getApplication());
        String taal = Locale.getDefault().getLanguage();
        vertaling(1, "Bestellen", taal, "Order");
        // The row's language never equals the device's: "fr" when the device is German, else "de",
        // so "Kaart" must come back untranslated.
        vertaling(2, "Kaart", taal.equals("de") ? "fr" : "de", "Karte");
        assertEquals("Order", SnappicModel.translate("Bestellen"));
        assertEquals("Kaart", SnappicModel.translate("Kaart"));
        // A text with no row at all also comes back unchanged.
        assertEquals("Onbekend", SnappicModel.translate("Onbekend"));
    }
}
