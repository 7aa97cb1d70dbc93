package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.GekozenFormaat;

/**
 * De gekozen formaten van een gekozen foto (appfotoid, kolom gekozenFotoID).
 */
public class GekozenFormaatHandler extends BaseHandler {

    public GekozenFormaatHandler(int gekozenFotoID) {
        // An instance only covers this one gekozenFotoID. SnappicFactory keeps one per appfotoid.
        super(GekozenFormaat.class, "appformaatid", "gekozenFotoID", gekozenFotoID);
    }
}
