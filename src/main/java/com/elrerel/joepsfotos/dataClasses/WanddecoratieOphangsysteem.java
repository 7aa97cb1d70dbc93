package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een ophangsysteem voor wanddecoratie.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieOphangsysteem extends BaseObject {

    // sleutel
    private int ID;
    // id bij de achtergrond
    private int snappic_wd_ophangsystemenid;

    /**
     * Built empty or from a Cursor; no JSON constructor.
     */
    public WanddecoratieOphangsysteem() {
        super("ID");
    }

    public WanddecoratieOphangsysteem(Cursor cursor) {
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
     * The id the backend knows. getID() is only the local key, and the two need not be equal.
     */
    public int getSnappic_wd_ophangsystemenid() {
        return snappic_wd_ophangsystemenid;
    }

    public void setSnappic_wd_ophangsystemenid(int snappic_wd_ophangsystemenid) {
        this.snappic_wd_ophangsystemenid = snappic_wd_ophangsystemenid;
    }
}
