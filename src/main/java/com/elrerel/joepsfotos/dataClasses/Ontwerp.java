package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een ontwerp voor wanddecoratie.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Ontwerp extends BaseObject {

    // sleutel
    private int ID;
    // id bij de achtergrond
    private int snappic_ontwerpenid;

    /**
     * The key name "ID" matches the field ID exactly; rename both together.
     */
    public Ontwerp() {
        super("ID");
    }

    public Ontwerp(Cursor cursor) {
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
     * An int, while Bestelling keeps its snappic_bestellingenid as a String.
     */
    public int getSnappic_ontwerpenid() {
        return snappic_ontwerpenid;
    }

    public void setSnappic_ontwerpenid(int snappic_ontwerpenid) {
        this.snappic_ontwerpenid = snappic_ontwerpenid;
    }
}
