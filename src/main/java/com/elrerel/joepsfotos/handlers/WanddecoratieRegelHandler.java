package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieRegel;

/**
 * De wanddecoratieregels van een bestelling (bestellingID).
 */
public class WanddecoratieRegelHandler extends BaseHandler {

    public WanddecoratieRegelHandler(int bestellingID) {
        super(WanddecoratieRegel.class, "appid", "bestellingID", bestellingID);
    }

    // de regel met dit veldid (het id bij de achtergrond), of null
    public WanddecoratieRegel getWanddecoratieRegelViaVeldId(int veldid) {
        // This is a linear scan in list order. When several rules share a veldid, the first is
        // returned. Callers must handle null when none matches.
        for (BaseObject object : getAllObjects()) {
            WanddecoratieRegel wanddecoratieRegel = (WanddecoratieRegel) object;
            if (wanddecoratieRegel.getVeldid() == veldid) {
                return wanddecoratieRegel;
            }
        }
        return null;
    }
}
