package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.Staffel;

/**
 * De prijsstaffels.
 */
public class StaffelHandler extends BaseHandler {

    public StaffelHandler() {
        super(Staffel.class, "ID");
    }

    // haalt de lijst op bij de achtergrond; de listeners krijgen true, false of null.
    // De vlag verandert niets aan het ophalen (de code geeft altijd false mee).
    public void haalStaffelsOp(boolean geforceerd) {
        // The parameter stays for the callers but is never read, so forced and normal fetches are
        // identical.
        haalOp("ACTIE_HAAL_STAFFELS");
    }
}
