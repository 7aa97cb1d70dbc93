/*
 * Data object for one photo placed at a numbered position on a wall-decoration line, linked to
 * that line through kindid (the line's appid). It records the image file path, an upload flag, and
 * an optional crop given as an x/y offset plus a width and height. Each of the two boolean flags
 * has an is-getter that returns the boolean and a get-getter that converts it with
 * getDatabaseBooleanValue.
 */
package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een foto op een positie van een wanddecoratieregel.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieRegelFotoPositie extends BaseObject {

    // sleutel
    private int ID;
    // appid van de wanddecoratieregel
    private int kindid;
    /**
     * No bounds check on positie, and this class does not stop two photos from sharing the same
     * kindid and positie.
     */
    private int positie;
    // pad van het bestand
    private String afbeeldingLocatie;
    private boolean geupload;
    private boolean uitsnede;
    /**
     * offsetx, offsety, breedteUitsnede and hoogteUitsnede describe the crop area. This class
     * enforces no range for them and no link to the uitsnede flag.
     */
    private int offsetx;
    private int offsety;
    private int breedteUitsnede;
    private int hoogteUitsnede;

    public WanddecoratieRegelFotoPositie() {
        super("ID");
    }

    public WanddecoratieRegelFotoPositie(Cursor cursor) {
        super(cursor, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getKindid() {
        return kindid;
    }

    public void setKindid(int kindid) {
        this.kindid = kindid;
    }

    public int getPositie() {
        return positie;
    }

    public void setPositie(int positie) {
        this.positie = positie;
    }

    public String getAfbeeldingLocatie() {
        return afbeeldingLocatie;
    }

    public void setAfbeeldingLocatie(String afbeeldingLocatie) {
        this.afbeeldingLocatie = afbeeldingLocatie;
    }

    public boolean isGeupload() {
        return geupload;
    }

    // int voor de database
    public int getGeupload() {
        // Reads the same field as isGeupload, so setGeupload changes what both getters return.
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
        // Same pattern as getGeupload: setUitsnede(true) makes isUitsnede return true, and this
        // getter returns whatever getDatabaseBooleanValue gives for true.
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
}
