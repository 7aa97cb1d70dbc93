package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.Vestiging;

/**
 * De vestigingen.
 */
public class VestigingenHandler extends BaseHandler {

    public VestigingenHandler() {
        super(Vestiging.class, "ID");
    }

    // haalt de lijst op bij de achtergrond; de listeners krijgen true, false of null
    public void haalVestigingenOp() {
        // Obtain this through SnappicFactory so listeners that are added and removed meet one
        // instance.
        haalOp("ACTIE_HAAL_VESTIGINGEN");
    }
}
