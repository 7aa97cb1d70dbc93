package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een fotovlak van een ontwerp.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class OntwerpFotoVlak extends BaseObject {

    // sleutel
    private int ID;

    /**
     * Only empty and Cursor constructors exist, so instances come from the database or are built
     * here; there is no JSON form.
     */
    public OntwerpFotoVlak() {
        super("ID");
    }

    public OntwerpFotoVlak(Cursor cursor) {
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
