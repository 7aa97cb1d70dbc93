package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.joepsfotos.dataClasses.GekozenFoto;

/**
 * De gekozen fotos van een bestelling (bestellingID).
 */
public class GekozenFotoHandler extends BaseHandler {

    public GekozenFotoHandler(int bestellingID) {
        super(GekozenFoto.class, "appfotoid", "bestellingID", bestellingID);
    }

    // de hoogste volgorde van de fotos van deze bestelling plus 1 (minstens 1)
    public int getVolgendVolgorde() {
        // Starting at 0 makes an empty order give 1 and ignores volgorde values of 0 or below. For
        // example, 1, 4 and 2 give 5.
        int hoogste = 0;
        for (BaseObject object : getAllObjects()) {
            int volgorde = ((GekozenFoto) object).getVolgorde();
            if (volgorde > hoogste) {
                hoogste = volgorde;
            }
        }
        return hoogste + 1;
    }
}
