package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een tekst (titel en tekst) van de achtergrond (ACTIE_HAAL_TEKSTEN).
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Teksten extends BaseObject {

    // sleutel
    private int ID;
    /**
     * titel and tekst are kept apart; nothing here requires either of them to be filled.
     */
    private String titel;
    private String tekst;

    public Teksten() {
        super("ID");
    }

    public Teksten(Cursor cursor) {
        super(cursor, "ID");
    }

    /**
     * JSON form for ACTIE_HAAL_TEKSTEN answers, with the same key "ID" as the Cursor form.
     */
    public Teksten(JSONObject json) {
        super(json, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitel() {
        return titel;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }

    public String getTekst() {
        return tekst;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }
}
