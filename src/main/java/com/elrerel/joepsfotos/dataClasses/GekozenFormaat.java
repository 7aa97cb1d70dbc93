/*
 * Holds one print size chosen for a chosen photo as a row object, linking a GekozenFoto by
 * gekozenFotoID and a Formaat by formaatID, with a count and an optional crop. BaseObject gets the
 * key name "appformaatid" and fills the fields, blank or from a database Cursor. The crop fields
 * are the same set AnsichtKaartFoto uses: a uitsnede flag, offsets, width, height and scale.
 */
package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een gekozen afdrukformaat (met aantal en eventuele uitsnede) van een gekozen foto.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class GekozenFormaat extends BaseObject {

    // sleutel
    private int appformaatid;
    // appfotoid van de gekozen foto
    private int gekozenFotoID;
    // ID van het Formaat
    private int formaatID;
    /**
     * Any int is stored, including zero or negative; nothing here checks it.
     */
    private int aantal;
    /**
     * Read through isUitsnede in code; both getters read this one field.
     */
    private boolean uitsnede;
    private int offsetx;
    private int offsety;
    private int breedteUitsnede;
    private int hoogteUitsnede;
    /**
     * A float, unlike the int offsets and sizes, so a scale between whole numbers can be kept.
     */
    private float scale;

    /**
     * No field has an initial value because Java would run it after this super call and overwrite
     * what BaseObject filled in.
     */
    public GekozenFormaat() {
        super("appformaatid");
    }

    public GekozenFormaat(Cursor cursor) {
        super(cursor, "appformaatid");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getAppformaatid() {
        return appformaatid;
    }

    public void setAppformaatid(int appformaatid) {
        this.appformaatid = appformaatid;
    }

    public int getGekozenFotoID() {
        return gekozenFotoID;
    }

    public void setGekozenFotoID(int gekozenFotoID) {
        this.gekozenFotoID = gekozenFotoID;
    }

    public int getFormaatID() {
        return formaatID;
    }

    public void setFormaatID(int formaatID) {
        this.formaatID = formaatID;
    }

    public int getAantal() {
        return aantal;
    }

    public void setAantal(int aantal) {
        this.aantal = aantal;
    }

    public boolean isUitsnede() {
        return uitsnede;
    }

    // int voor de database
    public int getUitsnede() {
        return getDatabaseBooleanValue(uitsnede);
    }

    public void setUitsnede(boolean uitsnede) {
        this.uitsnede = uitsnede;
    }

    public int getOffsetx() {
        return offsetx;
    }

    public void setOffsetx(int offsetx) {
        this.offsetx = offsetx;
    }

    public int getOffsety() {
        return offsety;
    }

    public void setOffsety(int offsety) {
        this.offsety = offsety;
    }

    public int getBreedteUitsnede() {
        return breedteUitsnede;
    }

    public void setBreedteUitsnede(int breedteUitsnede) {
        this.breedteUitsnede = breedteUitsnede;
    }

    public int getHoogteUitsnede() {
        return hoogteUitsnede;
    }

    public void setHoogteUitsnede(int hoogteUitsnede) {
        this.hoogteUitsnede = hoogteUitsnede;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
