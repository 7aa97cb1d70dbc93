package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een vertaling van een tekst in een taal (ACTIE_HAAL_VERTALINGEN).
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Vertalingen extends BaseObject {

    // sleutel
    private int ID;
    // de oorspronkelijke tekst
    private String tekst;
    // taalcode, zoals Locale.getLanguage(): nl, en, de
    private String taal;
    /**
     * Holds tekst as rendered in taal. Since taal uses the short codes of Locale.getLanguage(),
     * compare it with that value and not with Locale.toString().
     */
    private String vertaling;

    public Vertalingen() {
        super("ID");
    }

    public Vertalingen(Cursor cursor) {
        super(cursor, "ID");
    }

    /**
     * JSON form for ACTIE_HAAL_VERTALINGEN answers; same key "ID" as the Cursor form.
     */
    public Vertalingen(JSONObject json) {
        super(json, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTekst() {
        return tekst;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }

    public String getTaal() {
        return taal;
    }

    public void setTaal(String taal) {
        this.taal = taal;
    }

    public String getVertaling() {
        return vertaling;
    }

    public void setVertaling(String vertaling) {
        this.vertaling = vertaling;
    }
}
