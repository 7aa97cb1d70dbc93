package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Verzendkosten.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Verzendkosten extends BaseObject {

    // sleutel
    private int ID;

    /**
     * Only the key field is declared; built empty or from a Cursor, never from JSON.
     */
    public Verzendkosten() {
        super("ID");
    }

    public Verzendkosten(Cursor cursor) {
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
