package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een wanddecoratieproduct; het lokale ID verschilt van het id bij de achtergrond.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieProduct extends BaseObject {

    // sleutel
    private int ID;
    // id bij de achtergrond
    private int snappic_wd_productenid;

    /**
     * Built empty or from a Cursor only.
     */
    public WanddecoratieProduct() {
        super("ID");
    }

    public WanddecoratieProduct(Cursor cursor) {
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
     * Backend id. It differs from the local ID, which is the value WanddecoratieUitvoering.kindid
     * refers to as the product's ID.
     */
    public int getSnappic_wd_productenid() {
        return snappic_wd_productenid;
    }

    public void setSnappic_wd_productenid(int snappic_wd_productenid) {
        this.snappic_wd_productenid = snappic_wd_productenid;
    }
}
