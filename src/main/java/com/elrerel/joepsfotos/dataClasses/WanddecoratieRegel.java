/*
 * Data object for one line of a wall-decoration order. It records the chosen material, product,
 * variant, size, design, hanging system, finish and options, plus orientation, quantity, line
 * count and frame colour. Unlike the catalogue classes, its key is appid rather than ID. It ties
 * itself to an order through bestellingID. It can be built empty or from a Cursor row, and it has
 * no JSONObject constructor.
 */
package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een regel (product met keuzes) van een wanddecoratiebestelling.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class WanddecoratieRegel extends BaseObject {

    // sleutel
    private int appid;
    // de bestelling waar de regel bij hoort
    private int bestellingID;
    // id van de regel bij de achtergrond
    private int veldid;
    private int materiaalid;
    /**
     * productid, uitvoeringid and formaatid match a chain kept elsewhere: a
     * WanddecoratieUitvoering stores its product ID in kindid, and a WanddecoratieFormaat stores
     * its uitvoering ID in kindid.
     */
    private int productid;
    private int uitvoeringid;
    private int formaatid;
    private int ontwerpid;
    private int ophangsysteemid;
    private int afwerkingid;
    // komma-lijst van lokale optie-ids
    private String opties;
    private String orientatie;
    private int aantal;
    private int lijnen;
    private String kleurKader;

    /**
     * Passes "appid" so that BaseObject treats the appid field as the key, not an ID field.
     */
    public WanddecoratieRegel() {
        super("appid");
    }

    /**
     * The key name must stay "appid" in both constructors. Otherwise a new line and a line read
     * from a cursor would disagree on which field identifies the row.
     */
    public WanddecoratieRegel(Cursor cursor) {
        super(cursor, "appid");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getBestellingID() {
        return bestellingID;
    }

    public void setBestellingID(int bestellingID) {
        this.bestellingID = bestellingID;
    }

    public int getVeldid() {
        return veldid;
    }

    public void setVeldid(int veldid) {
        this.veldid = veldid;
    }

    public int getMateriaalid() {
        return materiaalid;
    }

    public void setMateriaalid(int materiaalid) {
        this.materiaalid = materiaalid;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public int getUitvoeringid() {
        return uitvoeringid;
    }

    public void setUitvoeringid(int uitvoeringid) {
        this.uitvoeringid = uitvoeringid;
    }

    public int getFormaatid() {
        return formaatid;
    }

    public void setFormaatid(int formaatid) {
        this.formaatid = formaatid;
    }

    public int getOntwerpid() {
        return ontwerpid;
    }

    public void setOntwerpid(int ontwerpid) {
        this.ontwerpid = ontwerpid;
    }

    public int getOphangsysteemid() {
        return ophangsysteemid;
    }

    public void setOphangsysteemid(int ophangsysteemid) {
        this.ophangsysteemid = ophangsysteemid;
    }

    public int getAfwerkingid() {
        return afwerkingid;
    }

    public void setAfwerkingid(int afwerkingid) {
        this.afwerkingid = afwerkingid;
    }

    public String getOpties() {
        return opties;
    }

    /**
     * The options are kept as one string, so callers split and join the comma list themselves; for
     * example, options 3 and 7 give "3,7".
     */
    public void setOpties(String opties) {
        this.opties = opties;
    }

    public String getOrientatie() {
        return orientatie;
    }

    public void setOrientatie(String orientatie) {
        this.orientatie = orientatie;
    }

    public int getAantal() {
        return aantal;
    }

    public void setAantal(int aantal) {
        this.aantal = aantal;
    }

    public int getLijnen() {
        return lijnen;
    }

    public void setLijnen(int lijnen) {
        this.lijnen = lijnen;
    }

    public String getKleurKader() {
        return kleurKader;
    }

    public void setKleurKader(String kleurKader) {
        this.kleurKader = kleurKader;
    }
}
