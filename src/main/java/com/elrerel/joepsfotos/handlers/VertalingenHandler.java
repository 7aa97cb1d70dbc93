package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.Vertalingen;

/**
 * De vertalingen die SnappicModel.translate gebruikt.
 */
public class VertalingenHandler extends BaseHandler {

    public VertalingenHandler() {
        super(Vertalingen.class, "ID");
    }

    // haalt de lijst op bij de achtergrond; de listeners krijgen true, false of null
    public void haalVertalingenOp() {
        // Until a matching row exists in Vertalingen, translate returns the original text
        // unchanged.
        haalOp("ACTIE_HAAL_VERTALINGEN");
    }
}
