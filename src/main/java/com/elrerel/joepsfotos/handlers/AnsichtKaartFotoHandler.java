package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartFoto;

/**
 * De fotos van een ansichtkaart (appansichtkaartid).
 */
public class AnsichtKaartFotoHandler extends BaseHandler {

    private final int appansichtkaartID;

    public AnsichtKaartFotoHandler(int appansichtkaartID) {
        // Keyed on appansichtkaartfotoid. The card id is also kept here so getAppansichtkaartID
        // can return it.
        super(AnsichtKaartFoto.class, "appansichtkaartfotoid", "appansichtkaartid", appansichtkaartID);
        this.appansichtkaartID = appansichtkaartID;
    }

    // de kaart waarvoor deze handler gemaakt is
    public int getAppansichtkaartID() {
        return appansichtkaartID;
    }

    // de foto op die positie van de kaart, of null
    public AnsichtKaartFoto getAnsichtKaartFotoVoorPositie(int positie) {
        // Linear scan. If two photos share a position, the first in getAllObjects order wins.
        for (BaseObject object : getAllObjects()) {
            AnsichtKaartFoto ansichtKaartFoto = (AnsichtKaartFoto) object;
            if (ansichtKaartFoto.getPositie() == positie) {
                return ansichtKaartFoto;
            }
        }
        return null;
    }
}
