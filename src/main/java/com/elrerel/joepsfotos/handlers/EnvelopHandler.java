package com.elrerel.joepsfotos.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.Envelop;

/**
 * De enveloppen.
 */
public class EnvelopHandler extends BaseHandler {

    public EnvelopHandler() {
        super(Envelop.class, "ID");
    }

    // haalt de lijst op bij de achtergrond; de listeners krijgen true, false of null
    public void haalEnvelopenOp() {
        // The result only reaches the listeners, so read the objects in the listener, not right
        // after this call.
        haalOp("ACTIE_HAAL_ENVELOPPEN");
    }
}
