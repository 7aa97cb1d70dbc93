package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een optie voor wanddecoratie.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieOptie extends BaseObject {

    // sleutel
    private int ID;
    // id bij de achtergrond
    private int snappic_wd_optiesid;

    public WanddecoratieOptie() {
        super("ID");
    }

    public WanddecoratieOptie(Cursor cursor) {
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
     * Backend id of the option. WanddecoratieRegel.opties lists local option ids, so map those
     * through getID(), not through this value.
     */
    public int getSnappic_wd_optiesid() {
        return snappic_wd_optiesid;
    }

    public void setSnappic_wd_optiesid(int snappic_wd_optiesid) {
        this.snappic_wd_optiesid = snappic_wd_optiesid;
    }
}
