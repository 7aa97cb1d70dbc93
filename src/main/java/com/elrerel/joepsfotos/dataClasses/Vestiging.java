package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een vestiging (ACTIE_HAAL_VESTIGINGEN).
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Vestiging extends BaseObject {

    // sleutel
    private int ID;
    private String naam;

    public Vestiging() {
        super("ID");
    }

    public Vestiging(Cursor cursor) {
        super(cursor, "ID");
    }

    /**
     * JSON form for ACTIE_HAAL_VESTIGINGEN answers; naam is the only field besides the key, which
     * is "ID" as in the other constructors.
     */
    public Vestiging(JSONObject json) {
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
