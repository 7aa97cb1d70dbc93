/*
 * Hands out one shared handler for each kind of data. Each handler is created on the first call of
 * its getter, and that same instance is returned after that. Handlers without a parameter live in
 * static fields. Handlers scoped by an int (an order, photo, card, rule, product or uitvoering)
 * live in maps keyed by that int, so each distinct key gets its own instance. Every getter is
 * static synchronized, so two threads asking for the same handler at once still get one instance.
 * Kinds without a handler class here get a plain BaseHandler built from the data class and its key
 * column, plus a kindid filter for child lists.
 */
package com.elrerel.joepsfotos.mainClasses;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.joepsfotos.dataClasses.Ontwerp;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieAfwerking;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieFormaat;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieMateriaal;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieOptie;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieProduct;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieUitvoering;
import com.elrerel.joepsfotos.handlers.AnsichtKaartFotoHandler;
import com.elrerel.joepsfotos.handlers.AnsichtKaartHandler;
import com.elrerel.joepsfotos.handlers.BestellingHandler;
import com.elrerel.joepsfotos.handlers.EnvelopHandler;
import com.elrerel.joepsfotos.handlers.FormaatHandler;
import com.elrerel.joepsfotos.handlers.GekozenFormaatHandler;
import com.elrerel.joepsfotos.handlers.GekozenFotoHandler;
import com.elrerel.joepsfotos.handlers.LandHandler;
import com.elrerel.joepsfotos.handlers.ReclameHandler;
import com.elrerel.joepsfotos.handlers.StaffelHandler;
import com.elrerel.joepsfotos.handlers.TekstenHandler;
import com.elrerel.joepsfotos.handlers.VertalingenHandler;
import com.elrerel.joepsfotos.handlers.VestigingenHandler;
import com.elrerel.joepsfotos.handlers.WanddecoratieRegelHandler;

import java.util.HashMap;

/**
 * Geeft de handlers. Elke getter maakt zijn handler een keer (per argument een eigen exemplaar)
 * en geeft daarna steeds datzelfde exemplaar, zodat een listener die op de ene aanroep wordt
 * gezet op een andere weer verwijderd kan worden.
 */
public class SnappicFactory {

    /**
     * Each field stays null until its getter runs for the first time. In the shown code only those
     * getters assign the fields, and they do it under the class lock.
     */
    private static BestellingHandler bestellingHandler;
    private static FormaatHandler formaatHandler;
    private static TekstenHandler tekstenHandler;
    private static LandHandler landHandler;
    private static EnvelopHandler envelopHandler;
    private static ReclameHandler reclameHandler;
    private static VestigingenHandler vestigingenHandler;
    private static StaffelHandler staffelHandler;
    private static VertalingenHandler vertalingenHandler;
    /**
     * These are plain BaseHandler instances, built in their getters from a data class and the "ID"
     * key column. Lookups on them therefore go through BaseObject.
     */
    private static BaseHandler wanddecoratieMateriaalHandler;
    private static BaseHandler wanddecoratieProductHandler;
    private static BaseHandler ontwerpHandler;
    private static BaseHandler wanddecoratieOphangsysteemHandler;
    private static BaseHandler wanddecoratieAfwerkingHandler;
    private static BaseHandler wanddecoratieOptieHandler;

    // per bestellingID
    private static final HashMap<Integer, GekozenFotoHandler> gekozenFotoHandlers = new HashMap<>();
    // per appfotoid
    private static final HashMap<Integer, GekozenFormaatHandler> gekozenFormaatHandlers = new HashMap<>();
    // per bestellingID
    private static final HashMap<Integer, AnsichtKaartHandler> ansichtKaartHandlers = new HashMap<>();
    // per appansichtkaartid
    private static final HashMap<Integer, AnsichtKaartFotoHandler> ansichtKaartFotoHandlers = new HashMap<>();
    // per bestellingID
    private static final HashMap<Integer, WanddecoratieRegelHandler> wanddecoratieRegelHandlers = new HashMap<>();
    // per appid van de regel (kolom kindid)
    private static final HashMap<Integer, BaseHandler> wanddecoratieRegelFotoPositieHandlers = new HashMap<>();
    // per product (kolom kindid)
    private static final HashMap<Integer, BaseHandler> wanddecoratieUitvoeringHandlers = new HashMap<>();
    // per uitvoering (kolom kindid)
    private static final HashMap<Integer, BaseHandler> wanddecoratieFormaatHandlers = new HashMap<>();

    /**
     * The null check and the assignment run under the class lock. Without it, concurrent first
     * calls could create two handlers, and a listener set on one could not be removed through the
     * other.
     */
    public static synchronized BestellingHandler getBestellingHandler() {
        if (bestellingHandler == null) bestellingHandler = new BestellingHandler();
        return bestellingHandler;
    }

    public static synchronized FormaatHandler getFormaatHandler() {
        if (formaatHandler == null) formaatHandler = new FormaatHandler();
        return formaatHandler;
    }

    public static synchronized TekstenHandler getTekstenHandler() {
        if (tekstenHandler == null) tekstenHandler = new TekstenHandler();
        return tekstenHandler;
    }

    public static synchronized LandHandler getLandHandler() {
        if (landHandler == null) landHandler = new LandHandler();
        return landHandler;
    }

    public static synchronized EnvelopHandler getEnvelopHandler() {
        if (envelopHandler == null) envelopHandler = new EnvelopHandler();
        return envelopHandler;
    }

    public static synchronized ReclameHandler getReclameHandler() {
        if (reclameHandler == null) reclameHandler = new ReclameHandler();
        return reclameHandler;
    }

    public static synchronized VestigingenHandler getVestigingenHandler() {
        if (vestigingenHandler == null) vestigingenHandler = new VestigingenHandler();
        return vestigingenHandler;
    }

    public static synchronized StaffelHandler getStaffelHandler() {
        if (staffelHandler == null) staffelHandler = new StaffelHandler();
        return staffelHandler;
    }

    public static synchronized VertalingenHandler getVertalingenHandler() {
        if (vertalingenHandler == null) vertalingenHandler = new VertalingenHandler();
        return vertalingenHandler;
    }

    /**
     * Creates one handler per order. Calling getGekozenFotoHandler(7) twice returns the same
     * instance, while 8 returns another, and each filters its rows on bestellingID. The getters
     * only add map entries, so each key's handler stays cached.
     */
    public static synchronized GekozenFotoHandler getGekozenFotoHandler(int bestellingID) {
        GekozenFotoHandler handler = gekozenFotoHandlers.get(bestellingID);
        if (handler == null) {
            handler = new GekozenFotoHandler(bestellingID);
            gekozenFotoHandlers.put(bestellingID, handler);
        }
        return handler;
    }

    /**
     * The key named appfotoid is passed to the handler as its gekozenFotoID filter value, with
     * appformaatid as the key column. Two calls with the same id therefore share one handler.
     */
    public static synchronized GekozenFormaatHandler getGekozenFormaatHandler(int appfotoid) {
        GekozenFormaatHandler handler = gekozenFormaatHandlers.get(appfotoid);
        if (handler == null) {
            handler = new GekozenFormaatHandler(appfotoid);
            gekozenFormaatHandlers.put(appfotoid, handler);
        }
        return handler;
    }

    /**
     * Uses the same check-then-put caching as the photo handlers, keyed by bestellingID. The
     * lookup, creation and put all happen inside one synchronized call.
     */
    public static synchronized AnsichtKaartHandler getAnsichtKaartHandler(int bestellingID) {
        AnsichtKaartHandler handler = ansichtKaartHandlers.get(bestellingID);
        if (handler == null) {
            handler = new AnsichtKaartHandler(bestellingID);
            ansichtKaartHandlers.put(bestellingID, handler);
        }
        return handler;
    }

    /**
     * Creates one handler per appansichtkaartid, created on first request and reused after that.
     */
    public static synchronized AnsichtKaartFotoHandler getAnsichtKaartFotoHandler(int appansichtkaartid) {
        AnsichtKaartFotoHandler handler = ansichtKaartFotoHandlers.get(appansichtkaartid);
        if (handler == null) {
            handler = new AnsichtKaartFotoHandler(appansichtkaartid);
            ansichtKaartFotoHandlers.put(appansichtkaartid, handler);
        }
        return handler;
    }

    /**
     * Creates one rule handler per order. Its getWanddecoratieRegelViaVeldId search only covers
     * the rows of that order.
     */
    public static synchronized WanddecoratieRegelHandler getWanddecoratieRegelHandler(int bestellingID) {
        WanddecoratieRegelHandler handler = wanddecoratieRegelHandlers.get(bestellingID);
        if (handler == null) {
            handler = new WanddecoratieRegelHandler(bestellingID);
            wanddecoratieRegelHandlers.put(bestellingID, handler);
        }
        return handler;
    }

    /**
     * Built directly rather than through a subclass. It covers WanddecoratieRegelFotoPositie rows
     * with key column "ID", filtered on kindid equal to the rule id, so regelID 12 yields the rows
     * whose kindid is 12.
     */
    public static synchronized BaseHandler getWanddecoratieRegelFotoPositieHandler(int regelID) {
        BaseHandler handler = wanddecoratieRegelFotoPositieHandlers.get(regelID);
        if (handler == null) {
            handler = new BaseHandler(WanddecoratieRegelFotoPositie.class, "ID", "kindid", regelID);
            wanddecoratieRegelFotoPositieHandlers.put(regelID, handler);
        }
        return handler;
    }

    /**
     * A list with no parent filter, so a single shared instance keyed on "ID" is enough.
     */
    public static synchronized BaseHandler getWanddecoratieMateriaalHandler() {
        if (wanddecoratieMateriaalHandler == null) wanddecoratieMateriaalHandler = new BaseHandler(WanddecoratieMateriaal.class, "ID");
        return wanddecoratieMateriaalHandler;
    }

    /**
     * Holds the products. Each product id is then used as the key for
     * getWanddecoratieUitvoeringHandler.
     */
    public static synchronized BaseHandler getWanddecoratieProductHandler() {
        if (wanddecoratieProductHandler == null) wanddecoratieProductHandler = new BaseHandler(WanddecoratieProduct.class, "ID");
        return wanddecoratieProductHandler;
    }

    /**
     * The product id becomes the kindid filter, so each product gets its own cached handler for
     * its WanddecoratieUitvoering rows.
     */
    public static synchronized BaseHandler getWanddecoratieUitvoeringHandler(int productid) {
        BaseHandler handler = wanddecoratieUitvoeringHandlers.get(productid);
        if (handler == null) {
            handler = new BaseHandler(WanddecoratieUitvoering.class, "ID", "kindid", productid);
            wanddecoratieUitvoeringHandlers.put(productid, handler);
        }
        return handler;
    }

    /**
     * The next level down: WanddecoratieFormaat rows filtered on kindid equal to the uitvoering
     * id, cached per uitvoering.
     */
    public static synchronized BaseHandler getWanddecoratieFormaatHandler(int uitvoeringid) {
        BaseHandler handler = wanddecoratieFormaatHandlers.get(uitvoeringid);
        if (handler == null) {
            handler = new BaseHandler(WanddecoratieFormaat.class, "ID", "kindid", uitvoeringid);
            wanddecoratieFormaatHandlers.put(uitvoeringid, handler);
        }
        return handler;
    }

    /**
     * Holds the Ontwerp rows as one shared unfiltered list keyed on "ID", created lazily like the
     * other catalogue lists.
     */
    public static synchronized BaseHandler getOntwerpHandler() {
        if (ontwerpHandler == null) ontwerpHandler = new BaseHandler(Ontwerp.class, "ID");
        return ontwerpHandler;
    }

    /**
     * Follows the same lazy single-instance pattern for WanddecoratieOphangsysteem.
     */
    public static synchronized BaseHandler getWanddecoratieOphangsysteemHandler() {
        if (wanddecoratieOphangsysteemHandler == null) wanddecoratieOphangsysteemHandler = new BaseHandler(WanddecoratieOphangsysteem.class, "ID");
        return wanddecoratieOphangsysteemHandler;
    }

    /**
     * Follows the same lazy single-instance pattern for WanddecoratieAfwerking.
     */
    public static synchronized BaseHandler getWanddecoratieAfwerkingHandler() {
        if (wanddecoratieAfwerkingHandler == null) wanddecoratieAfwerkingHandler = new BaseHandler(WanddecoratieAfwerking.class, "ID");
        return wanddecoratieAfwerkingHandler;
    }

    /**
     * Follows the same lazy single-instance pattern for WanddecoratieOptie.
     */
    public static synchronized BaseHandler getWanddecoratieOptieHandler() {
        if (wanddecoratieOptieHandler == null) wanddecoratieOptieHandler = new BaseHandler(WanddecoratieOptie.class, "ID");
        return wanddecoratieOptieHandler;
    }
}
