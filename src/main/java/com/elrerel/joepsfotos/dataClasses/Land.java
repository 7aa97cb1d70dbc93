package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een land met verzendkosten (ACTIE_HAAL_VERZENDKOSTEN).
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Land extends BaseObject {

    // sleutel
    private int ID;
    /**
     * No initializer, since it would run after super(...) and overwrite what BaseObject filled in.
     */
    private String naam;

    public Land() {
        super("ID");
    }

    public Land(Cursor cursor) {
        super(cursor, "ID");
    }

    /**
     * Passes the same key name as the cursor constructor.
     */
    public Land(JSONObject json) {
        super(json, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }
}
