/*
 * Holds one postcard of a postcard order as a row object. Both constructors give BaseObject the
 * key name: one makes an empty card, the other reads it from a database Cursor. Plain getters and
 * setters carry the key, the order link, the card kind, its text and two colour resource ids.
 */
package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een ansichtkaart van een ansichtkaartbestelling.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class AnsichtKaart extends BaseObject {

    // sleutel
    private int appansichtkaartid;
    // de bestelling waar de kaart bij hoort
    private int bestellingID;
    // soort kaart (1 t/m 8)
    private int soort;
    private String tekst;
    // kleur-resource-id
    private int kleurKader;
    // kleur-resource-id
    private int kleurTekst;

    /**
     * Java runs field initializers after super(), so an initial value on any field would overwrite
     * what BaseObject just set.
     */
    public AnsichtKaart() {
        super("appansichtkaartid");
    }

    public AnsichtKaart(Cursor cursor) {
        super(cursor, "appansichtkaartid");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getAppansichtkaartid() {
        return appansichtkaartid;
    }

    public void setAppansichtkaartid(int appansichtkaartid) {
        this.appansichtkaartid = appansichtkaartid;
    }

    public int getBestellingID() {
        return bestellingID;
    }

    public void setBestellingID(int bestellingID) {
        this.bestellingID = bestellingID;
    }

    public int getSoort() {
        return soort;
    }

    /**
     * Any int is stored; the range 1 to 8 named on the field is not checked here.
     */
    public void setSoort(int soort) {
        this.soort = soort;
    }

    public String getTekst() {
        return tekst;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }

    public int getKleurKader() {
        return kleurKader;
    }

    public void setKleurKader(int kleurKader) {
        this.kleurKader = kleurKader;
    }

    public int getKleurTekst() {
        return kleurTekst;
    }

    public void setKleurTekst(int kleurTekst) {
        this.kleurTekst = kleurTekst;
    }
}
