/*
 * Holds one delivery address of a postcard as a row object, linked to its card through
 * appansichtkaartid, the same name as AnsichtKaart's key. BaseObject is handed the key name "ID"
 * and fills the fields, either blank or from a database Cursor. Apart from the two int ids, the
 * fields are Strings behind plain getters and setters.
 */
package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een afleveradres van een ansichtkaart.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class AnsichtKaartAfleveradres extends BaseObject {

    // sleutel
    private int ID;
    // de kaart waar het adres bij hoort
    private int appansichtkaartid;
    private String naam;
    private String adres;
    /**
     * A String, so it is not limited to digits and may be null.
     */
    private String huisnummer;
    private String postcode;
    private String plaats;
    private String land;
    /**
     * Text for this address only; each address row carries its own.
     */
    private String persoonlijkeTekst;

    public AnsichtKaartAfleveradres() {
        // Fields keep no initial values because Java would run them after this super call and
        // overwrite what BaseObject filled in.
        super("ID");
    }

    /**
     * The "ID" passed here matches the uppercase key field and its getID/setID pair.
     */
    public AnsichtKaartAfleveradres(Cursor cursor) {
        super(cursor, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getAppansichtkaartid() {
        return appansichtkaartid;
    }

    public void setAppansichtkaartid(int appansichtkaartid) {
        this.appansichtkaartid = appansichtkaartid;
    }

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }

    public String getHuisnummer() {
        return huisnummer;
    }

    public void setHuisnummer(String huisnummer) {
        this.huisnummer = huisnummer;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getPlaats() {
        return plaats;
    }

    public void setPlaats(String plaats) {
        this.plaats = plaats;
    }

    public String getLand() {
        return land;
    }

    public void setLand(String land) {
        this.land = land;
    }

    public String getPersoonlijkeTekst() {
        return persoonlijkeTekst;
    }

    public void setPersoonlijkeTekst(String persoonlijkeTekst) {
        this.persoonlijkeTekst = persoonlijkeTekst;
    }
}
