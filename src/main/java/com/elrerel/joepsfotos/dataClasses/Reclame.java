/*
 * Data object for one advertisement (Reclame), holding a key ID and a description. It can be built
 * empty, from a database Cursor row, or from a JSONObject. Each constructor passes "ID", the name
 * of the field marked as key, to BaseObject.
 */
package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een reclame (ACTIE_HAAL_RECLAMES).
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Reclame extends BaseObject {

    // sleutel
    private int ID;
    private String omschrijving;

    public Reclame() {
        super("ID");
    }

    public Reclame(Cursor cursor) {
        super(cursor, "ID");
    }

    /**
     * The JSON variant uses the same key name as the Cursor variant, so a record built from a
     * fetched answer and one read from a local row agree on their key.
     */
    public Reclame(JSONObject json) {
        super(json, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getOmschrijving() {
        return omschrijving;
    }

    public void setOmschrijving(String omschrijving) {
        this.omschrijving = omschrijving;
    }
}
