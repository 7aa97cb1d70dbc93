package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een formaat van een wanddecoratie-uitvoering.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieFormaat extends BaseObject {

    // sleutel
    private int ID;
    // ID van de uitvoering
    private int kindid;
    // id bij de achtergrond
    private int snappic_wd_producten_formatenid;

    public WanddecoratieFormaat() {
        super("ID");
    }

    public WanddecoratieFormaat(Cursor cursor) {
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
     * kindid holds the uitvoering's local ID, not its backend id, so it matches
     * WanddecoratieUitvoering.getID().
     */
    public int getKindid() {
        return kindid;
    }

    public void setKindid(int kindid) {
        this.kindid = kindid;
    }

    /**
     * The backend id of this formaat itself, separate from both ID and kindid.
     */
    public int getSnappic_wd_producten_formatenid() {
        return snappic_wd_producten_formatenid;
    }

    public void setSnappic_wd_producten_formatenid(int snappic_wd_producten_formatenid) {
        this.snappic_wd_producten_formatenid = snappic_wd_producten_formatenid;
    }
}
