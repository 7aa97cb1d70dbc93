package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een foto die bij een fotobestelling gekozen is.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class GekozenFoto extends BaseObject {

    // sleutel
    private int appfotoid;
    // de bestelling waar de foto bij hoort
    private int bestellingID;
    /**
     * No initializers here, since they would run after super(...) and overwrite what the
     * BaseObject constructor filled in.
     */
    private int volgorde;
    // pad van het bestand
    private String data;
    private boolean geupload;
    private int orgineleBreedte;
    private int orgineleHoogte;

    /**
     * The key name matches the key field appfotoid exactly; rename both together.
     */
    public GekozenFoto() {
        super("appfotoid");
    }

    public GekozenFoto(Cursor cursor) {
        super(cursor, "appfotoid");
    }

    // neemt de gegevens van de foto uit de galerij over
    public void setBenodigdeData(Foto foto) {
        // A null foto changes nothing. Otherwise only the path is copied, and a null path from the
        // gallery replaces the current one.
        if (foto != null) {
            setData(foto.getData());
        }
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getAppfotoid() {
        return appfotoid;
    }

    public void setAppfotoid(int appfotoid) {
        this.appfotoid = appfotoid;
    }

    public int getBestellingID() {
        return bestellingID;
    }

    public void setBestellingID(int bestellingID) {
        this.bestellingID = bestellingID;
    }

    public int getVolgorde() {
        return volgorde;
    }

    public void setVolgorde(int volgorde) {
        this.volgorde = volgorde;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isGeupload() {
        return geupload;
    }

    // int voor de database
    public int getGeupload() {
        return getDatabaseBooleanValue(geupload);
    }

    public void setGeupload(boolean geupload) {
        this.geupload = geupload;
    }

    public int getOrgineleBreedte() {
        return orgineleBreedte;
    }

    public void setOrgineleBreedte(int orgineleBreedte) {
        this.orgineleBreedte = orgineleBreedte;
    }

    public int getOrgineleHoogte() {
        return orgineleHoogte;
    }

    public void setOrgineleHoogte(int orgineleHoogte) {
        this.orgineleHoogte = orgineleHoogte;
    }
}
