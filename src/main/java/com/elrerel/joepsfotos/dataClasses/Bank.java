package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een bank.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Bank extends BaseObject {

    // sleutel
    private int ID;

    /**
     * The key name "ID" matches the field ID exactly; rename both together.
     */
    public Bank() {
        super("ID");
    }

    public Bank(Cursor cursor) {
        super(cursor, "ID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
