package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Verzendkosten.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Verzendkosten extends BaseObject {

    // sleutel
    private int ID;

    public Verzendkosten() {
        super("ID");
    }

    public Verzendkosten(Cursor cursor) {
        super(cursor, "ID");
    }

    public Verzendkosten(JSONObject json) {
        super(json, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
