package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.Teksten;

/**
 * De teksten van de achtergrond, op ID (bijvoorbeeld 5, 16, 31, 53).
 */
public class TekstenHandler extends BaseHandler {

    public TekstenHandler() {
        super(Teksten.class, "ID");
    }

    // haalt de lijst op bij de achtergrond; de listeners krijgen true, false of null
    public void haalTekstenOp() {
        // Obtain this through SnappicFactory.getTekstenHandler so every screen shares one handler
        // and its listeners.
        haalOp("ACTIE_HAAL_TEKSTEN");
    }
}
