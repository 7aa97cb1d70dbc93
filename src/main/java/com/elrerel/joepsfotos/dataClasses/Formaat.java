package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een afdrukformaat uit de catalogus (ACTIE_HAAL_FORMATEN).
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Formaat extends BaseObject {

    // sleutel
    private int ID;
    /**
     * No initializers here, since they would run after super(...) and overwrite what the
     * BaseObject constructor filled in.
     */
    private String omschrijving;
    private double prijs;
    // het standaardformaat voor een nieuwe foto
    private boolean standaard;

    public Formaat() {
        super("ID");
    }

    public Formaat(Cursor cursor) {
        super(cursor, "ID");
    }

    /**
     * Passes the same key name as the cursor constructor.
     */
    public Formaat(JSONObject json) {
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

    public double getPrijs() {
        return prijs;
    }

    public void setPrijs(double prijs) {
        this.prijs = prijs;
    }

    public boolean isStandaard() {
        return standaard;
    }

    // int voor de database
    public int getStandaard() {
        return getDatabaseBooleanValue(standaard);
    }

    /**
     * Setting one format standaard does not clear the flag on any other format.
     */
    public void setStandaard(boolean standaard) {
        this.standaard = standaard;
    }
}
