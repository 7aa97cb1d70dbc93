package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een afbeelding van een wanddecoratieproduct.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieProductAfbeelding extends BaseObject {

    // sleutel
    private int ID;

    /**
     * Holds only its key; it is built empty or from a Cursor, with no JSON constructor and no link
     * field to a product here.
     */
    public WanddecoratieProductAfbeelding() {
        super("ID");
    }

    public WanddecoratieProductAfbeelding(Cursor cursor) {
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
