package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een bank.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Bank extends BaseObject {

    // sleutel
    private int ID;

    public Bank() {
        super("ID");
    }

    public Bank(Cursor cursor) {
        super(cursor, "ID");
    }

    public Bank(JSONObject json) {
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
