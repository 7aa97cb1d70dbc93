package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.Land;

/**
 * De landen; ze komen met de verzendkosten mee.
 */
public class LandHandler extends BaseHandler {

    public LandHandler() {
        super(Land.class, "ID");
    }

    // haalt de lijst op bij de achtergrond; de listeners krijgen true, false of null
    public void haalVerzendkostenOp() {
        // Lands come with the shipping-costs action. This handler has no fetch action of its own.
        haalOp("ACTIE_HAAL_VERZENDKOSTEN");
    }
}
