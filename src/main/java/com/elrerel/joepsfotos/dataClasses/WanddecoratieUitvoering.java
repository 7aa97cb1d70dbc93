package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een uitvoering van een wanddecoratieproduct.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieUitvoering extends BaseObject {

    // sleutel
    private int ID;
    // ID van het product
    private int kindid;
    // id bij de achtergrond
    private int snappic_wd_producten_uitvoeringenid;

    public WanddecoratieUitvoering() {
        super("ID");
    }

    public WanddecoratieUitvoering(Cursor cursor) {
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
     * kindid is the product's local ID, matching WanddecoratieProduct.getID(), not its backend id.
     * WanddecoratieFormaat.kindid in turn points at this class's ID.
     */
    public int getKindid() {
        return kindid;
    }

    public void setKindid(int kindid) {
        this.kindid = kindid;
    }

    /**
     * Backend id of this uitvoering, kept apart from both ID and kindid.
     */
    public int getSnappic_wd_producten_uitvoeringenid() {
        return snappic_wd_producten_uitvoeringenid;
    }

    public void setSnappic_wd_producten_uitvoeringenid(int snappic_wd_producten_uitvoeringenid) {
        this.snappic_wd_producten_uitvoeringenid = snappic_wd_producten_uitvoeringenid;
    }
}
