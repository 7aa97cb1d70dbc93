/*
 * Handler for the delivery addresses of one postcard. It hands BaseHandler the address type, the
 * key field "ID", and the column appansichtkaartid with the given value.
 */
package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartAfleveradres;

/**
 * De afleveradressen van een ansichtkaart (appansichtkaartid).
 */
public class AnsichtKaartAfleveradresHandler extends BaseHandler {

    public AnsichtKaartAfleveradresHandler(int appansichtkaartid) {
        super(AnsichtKaartAfleveradres.class, "ID", "appansichtkaartid", appansichtkaartid);
    }
}
