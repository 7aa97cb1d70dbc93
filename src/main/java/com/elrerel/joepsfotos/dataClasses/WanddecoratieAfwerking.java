package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een afwerking voor wanddecoratie.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieAfwerking extends BaseObject {

    // sleutel
    private int ID;
    // id bij de achtergrond
    private int snappic_wd_afwerkingenid;

    /**
     * No JSON constructor, so rows come only from a Cursor or are built empty.
     */
    public WanddecoratieAfwerking() {
        super("ID");
    }

    public WanddecoratieAfwerking(Cursor cursor) {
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
     * Use this id, not getID(), in anything sent to the backend; ID is only the local key.
     */
    public int getSnappic_wd_afwerkingenid() {
        return snappic_wd_afwerkingenid;
    }

    public void setSnappic_wd_afwerkingenid(int snappic_wd_afwerkingenid) {
        this.snappic_wd_afwerkingenid = snappic_wd_afwerkingenid;
    }
}
