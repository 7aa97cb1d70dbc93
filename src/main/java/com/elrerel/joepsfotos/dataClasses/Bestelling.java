/*
 * Holds one order as a row object: its key, status and kind strings, the id the order has at the
 * backend, payment and upload flags, and customer, cost and delivery details. BaseObject gets the
 * key name "bestellingID" and fills the fields, blank or from a database Cursor. The two boolean
 * flags are read through is-methods for code and through getIs-methods that give the same value to
 * the database as an int. All other fields are stored as given.
 */
package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

/**
 * Een bestelling (fotos, ansichtkaart of wanddecoratie) met status en soort.
 * Velden zonder beginwaarde: BaseObject vult ze al in de constructor.
 */
public class Bestelling extends BaseObject {

    // sleutel
    private int bestellingID;
    // STATUS_NIEUW, STATUS_OPENSTAANDE_BETALING, STATUS_GEUPLOAD of STATUS_BETAALD
    private String status;
    // SOORT_BESTELLING_FOTOS, SOORT_BESTELLING_ANSICHTKAART of SOORT_BESTELLING_WANDDECORATIE
    private String soort;
    // id van de bestelling bij de achtergrond
    private String snappic_bestellingenid;
    // betaald (of te betalen) via iDEAL
    private boolean isIdealBetaling;
    // de fotos worden nu geupload
    private boolean isAanHetUploaden;
    /**
     * Only the house number of an address is held here; this class has no street or postcode
     * fields.
     */
    private String huisnummer;
    /**
     * Kept as int, not boolean, so it has no is-getter and no database conversion; any value is
     * stored.
     */
    private int facebookGedeelt;
    private int twitterGedeelt;
    /**
     * The three cost fields (opstartkosten, envelopkosten, handlingkosten) are ints with no unit
     * or range checked in this class.
     */
    private int opstartkosten;
    private int envelopkosten;
    private int vestiging;
    /**
     * An int, so it holds whatever number the caller sets; nothing here converts it to a date.
     */
    private int aanmaakepoch;
    /**
     * A free String; nothing in this class limits it to fixed values.
     */
    private String afleverMethode;
    private int handlingkosten;
    private String achternaam;
    private String geslacht;
    private String tussenvoegsel;
    private String voornaam;
    /**
     * An int like facebookGedeelt and twitterGedeelt, not a boolean with a database helper.
     */
    private int contactOpnemenToegestaan;

    /**
     * Field initializers would run after this super call and undo what BaseObject filled in, which
     * is why the fields above have none.
     */
    public Bestelling() {
        super("bestellingID");
    }

    public Bestelling(Cursor cursor) {
        super(cursor, "bestellingID");
    }

    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getBestellingID() {
        return bestellingID;
    }

    public void setBestellingID(int bestellingID) {
        this.bestellingID = bestellingID;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Takes any String; the four STATUS_ values listed on the field are not enforced.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSoort() {
        return soort;
    }

    /**
     * Any String is accepted here too, not only the three SOORT_ values.
     */
    public void setSoort(String soort) {
        this.soort = soort;
    }

    /**
     * Kept as a String, unlike the int local key bestellingID.
     */
    public String getSnappic_bestellingenid() {
        return snappic_bestellingenid;
    }

    public void setSnappic_bestellingenid(String snappic_bestellingenid) {
        this.snappic_bestellingenid = snappic_bestellingenid;
    }

    public boolean isIdealBetaling() {
        return isIdealBetaling;
    }

    // int voor de database
    public int getIsIdealBetaling() {
        return getDatabaseBooleanValue(isIdealBetaling);
    }

    /**
     * The setter keeps the Is in its name, so it pairs with getIsIdealBetaling rather than with
     * isIdealBetaling.
     */
    public void setIsIdealBetaling(boolean isIdealBetaling) {
        this.isIdealBetaling = isIdealBetaling;
    }

    public boolean isAanHetUploaden() {
        return isAanHetUploaden;
    }

    // int voor de database
    public int getIsAanHetUploaden() {
        return getDatabaseBooleanValue(isAanHetUploaden);
    }

    public void setIsAanHetUploaden(boolean isAanHetUploaden) {
        this.isAanHetUploaden = isAanHetUploaden;
    }

    public String getHuisnummer() {
        return huisnummer;
    }

    public void setHuisnummer(String huisnummer) {
        this.huisnummer = huisnummer;
    }

    public int getFacebookGedeelt() {
        return facebookGedeelt;
    }

    public void setFacebookGedeelt(int facebookGedeelt) {
        this.facebookGedeelt = facebookGedeelt;
    }

    public int getTwitterGedeelt() {
        return twitterGedeelt;
    }

    public void setTwitterGedeelt(int twitterGedeelt) {
        this.twitterGedeelt = twitterGedeelt;
    }

    public int getOpstartkosten() {
        return opstartkosten;
    }

    public void setOpstartkosten(int opstartkosten) {
        this.opstartkosten = opstartkosten;
    }

    public int getEnvelopkosten() {
        return envelopkosten;
    }

    public void setEnvelopkosten(int envelopkosten) {
        this.envelopkosten = envelopkosten;
    }

    public int getVestiging() {
        return vestiging;
    }

    public void setVestiging(int vestiging) {
        this.vestiging = vestiging;
    }

    public int getAanmaakepoch() {
        return aanmaakepoch;
    }

    public void setAanmaakepoch(int aanmaakepoch) {
        this.aanmaakepoch = aanmaakepoch;
    }

    public String getAfleverMethode() {
        return afleverMethode;
    }

    public void setAfleverMethode(String afleverMethode) {
        this.afleverMethode = afleverMethode;
    }

    public int getHandlingkosten() {
        return handlingkosten;
    }

    public void setHandlingkosten(int handlingkosten) {
        this.handlingkosten = handlingkosten;
    }

    public String getAchternaam() {
        return achternaam;
    }

    public void setAchternaam(String achternaam) {
        this.achternaam = achternaam;
    }

    public String getGeslacht() {
        return geslacht;
    }

    public void setGeslacht(String geslacht) {
        this.geslacht = geslacht;
    }

    public String getTussenvoegsel() {
        return tussenvoegsel;
    }

    public void setTussenvoegsel(String tussenvoegsel) {
        this.tussenvoegsel = tussenvoegsel;
    }

    public String getVoornaam() {
        return voornaam;
    }

    public void setVoornaam(String voornaam) {
        this.voornaam = voornaam;
    }

    public int getContactOpnemenToegestaan() {
        return contactOpnemenToegestaan;
    }

    public void setContactOpnemenToegestaan(int contactOpnemenToegestaan) {
        this.contactOpnemenToegestaan = contactOpnemenToegestaan;
    }
}
