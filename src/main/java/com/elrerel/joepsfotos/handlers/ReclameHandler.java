package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.Reclame;

/**
 * De reclames.
 */
public class ReclameHandler extends BaseHandler {

    public ReclameHandler() {
        super(Reclame.class, "ID");
    }

    // haalt de lijst op bij de achtergrond; de listeners krijgen true, false of null
    public void haalReclamesOp() {
        // Obtain this through SnappicFactory so listeners meet the same instance.
        haalOp("ACTIE_HAAL_RECLAMES");
    }
}
