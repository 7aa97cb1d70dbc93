package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Informatie over een wanddecoratieproduct.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieProductInformatie extends BaseObject {

    // sleutel
    private int ID;

    /**
     * Only the key field is declared here; instances come from a Cursor or start empty, and there
     * is no JSON form.
     */
    public WanddecoratieProductInformatie() {
        super("ID");
    }

    public WanddecoratieProductInformatie(Cursor cursor) {
        super(cursor, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
