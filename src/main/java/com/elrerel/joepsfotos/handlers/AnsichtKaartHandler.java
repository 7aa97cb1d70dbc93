package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaart;

import java.util.ArrayList;

/**
 * De ansichtkaart(en) van een bestelling (bestellingID).
 */
public class AnsichtKaartHandler extends BaseHandler {

    public AnsichtKaartHandler(int bestellingID) {
        // Keyed on appansichtkaartid and limited to the given bestellingID.
        super(AnsichtKaart.class, "appansichtkaartid", "bestellingID", bestellingID);
    }

    // de kaart van de bestelling (de eerste, op sleutel), of null als er nog geen is
    public AnsichtKaart getAnsichtKaart() {
        ArrayList<BaseObject> kaarten = getAllObjects();
        // Only index 0 counts; further cards of the same bestelling are never returned.
        if (kaarten.size() > 0) {
            return (AnsichtKaart) kaarten.get(0);
        }
        return null;
    }
}
