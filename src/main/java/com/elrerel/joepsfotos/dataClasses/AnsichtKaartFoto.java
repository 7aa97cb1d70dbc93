/*
 * Holds one photo placed on a postcard as a row object: which card, which position on it, the file
 * path and gallery id of the picture, its orientation, whether it is uploaded, and a crop given by
 * offsets, width, height and scale. BaseObject gets the key name and fills the fields, blank or
 * from a database Cursor. The two booleans each have an is-getter for code and an int getter for
 * the database, both reading the same field.
 */
package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een foto op een positie van een ansichtkaart.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class AnsichtKaartFoto extends BaseObject {

    // sleutel
    private int appansichtkaartfotoid;
    // de kaart waar de foto op staat
    private int appansichtkaartid;
    /**
     * Any int is stored; nothing here checks that two photos on one card hold different positions.
     */
    private int positie;
    // pad van het bestand
    private String data;
    // _ID in de galerij
    private long galaryID;
    /**
     * Stored as given; nothing in this class rotates or converts it.
     */
    private int orientation;
    private boolean geupload;
    private boolean uitsnede;
    private int offsetx;
    private int offsety;
    private int breedteUitsnede;
    private int hoogteUitsnede;
    /**
     * The crop fields are stored independently: no setter checks them against each other, the
     * uitsnede flag or the photo size.
     */
    private float scale;

    /**
     * Field initializers would run after this super call, so the fields stay bare.
     */
    public AnsichtKaartFoto() {
        super("appansichtkaartfotoid");
    }

    public AnsichtKaartFoto(Cursor cursor) {
        super(cursor, "appansichtkaartfotoid");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getAppansichtkaartfotoid() {
        return appansichtkaartfotoid;
    }

    public void setAppansichtkaartfotoid(int appansichtkaartfotoid) {
        this.appansichtkaartfotoid = appansichtkaartfotoid;
    }

    public int getAppansichtkaartid() {
        return appansichtkaartid;
    }

    public void setAppansichtkaartid(int appansichtkaartid) {
        this.appansichtkaartid = appansichtkaartid;
    }

    public int getPositie() {
        return positie;
    }

    public void setPositie(int positie) {
        this.positie = positie;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getGalaryID() {
        return galaryID;
    }

    /**
     * A long, like Foto.getID(), so a gallery id copied from a Foto fits without narrowing.
     */
    public void setGalaryID(long galaryID) {
        this.galaryID = galaryID;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isGeupload() {
        return geupload;
    }

    // int voor de database
    public int getGeupload() {
        return getDatabaseBooleanValue(geupload);
    }

    public void setGeupload(boolean geupload) {
        this.geupload = geupload;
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
