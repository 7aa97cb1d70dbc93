package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een wanddecoratiemateriaal; het lokale ID verschilt van het id bij de achtergrond.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieMateriaal extends BaseObject {

    // sleutel
    private int ID;
    // id bij de achtergrond
    private int snappic_wd_materialenid;

    /**
     * Built empty or from a Cursor only; there is no JSON form.
     */
    public WanddecoratieMateriaal() {
        super("ID");
    }

    public WanddecoratieMateriaal(Cursor cursor) {
        super(cursor, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Backend id. Because it differs from the local ID, pass this one, not getID(), in requests to
     * the backend.
     */
    public int getSnappic_wd_materialenid() {
        return snappic_wd_materialenid;
    }

    public void setSnappic_wd_materialenid(int snappic_wd_materialenid) {
        this.snappic_wd_materialenid = snappic_wd_materialenid;
    }
}
