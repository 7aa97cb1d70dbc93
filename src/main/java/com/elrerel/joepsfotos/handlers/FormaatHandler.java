package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.joepsfotos.dataClasses.Formaat;

/**
 * De afdrukformaten uit de catalogus.
 */
public class FormaatHandler extends BaseHandler {

    public FormaatHandler() {
        super(Formaat.class, "ID");
    }

    // haalt de lijst op bij de achtergrond; de listeners krijgen true, false of null
    public void haalFormatenOp() {
        haalOp("ACTIE_HAAL_FORMATEN");
    }

    /**
     * Het formaat dat de catalogus als standaard markeert, anders het eerste; null zonder formaten.
     */
    public Formaat getStandaardFormaat() {
        Formaat eerste = null;
        // The first format marked standaard in list order wins, and later formats are not checked.
        // If none is marked, the first format in list order is returned.
        for (BaseObject object : getAllObjects()) {
            Formaat formaat = (Formaat) object;
            if (formaat.isStandaard()) {
                return formaat;
            }
            // Only the first format is kept as the fallback, so later unmarked formats never
            // replace it.
            if (eerste == null) {
                eerste = formaat;
            }
        }
        return eerste;
    }
}
