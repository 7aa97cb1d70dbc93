package com.elrerel.joepsfotos;

import android.app.Fragment;
import android.os.Bundle;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.FragmentListener;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaart;
import com.elrerel.joepsfotos.dataClasses.Bestelling;
import com.elrerel.joepsfotos.fragment.ansichtkaarten.AnsichtKaartFragment;
import com.elrerel.joepsfotos.handlers.AnsichtKaartHandler;
import com.elrerel.joepsfotos.handlers.BestellingHandler;
import com.elrerel.joepsfotos.mainClasses.SnappicFactory;

/**
 * Start of the postcard module. It takes the open postcard order and its card, making them when
 * missing, and shows the card in AnsichtKaartFragment.
 */
public class AnsichtKaartStartActivity extends BaseActivity implements FragmentListener {

    //layout per soort kaart (soort 1 t/m 8)
    private static final int[] KAART_LAYOUTS = {
            R.layout.ansichtkaart_soort_1, R.layout.ansichtkaart_soort_2,
            R.layout.ansichtkaart_soort_3, R.layout.ansichtkaart_soort_4,
            R.layout.ansichtkaart_soort_5, R.layout.ansichtkaart_soort_6,
            R.layout.ansichtkaart_soort_7, R.layout.ansichtkaart_soort_8
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ansichtkaart_start);

        // A recreated activity already holds its fragment.
        Fragment bestaand = getFragmentManager().findFragmentById(R.id.kaartHouderAnsichtKaartStart);
        // The fragment manager restores the fragment itself; adding another would stack a second
        // card.
        if (bestaand != null) {
            return;
        }

        // Opening this screen stores an order and a card when none exist, so both always exist
        // afterwards.
        AnsichtKaart ansichtKaart = geefAnsichtKaart(geefBestelling());

        // Soort 0 (not chosen yet) and unknown kinds show the card of soort 1.
        int soort = ansichtKaart.getSoort();
        // The kind indexes KAART_LAYOUTS; without this clamp, 0 or over 8 would fall outside the
        // array.
        if (soort < 1 || soort > KAART_LAYOUTS.length) {
            soort = 1;
        }

        Bundle arguments = new Bundle();
        arguments.putInt("appansichtkaartID", ansichtKaart.getID());
        arguments.putInt("soortKaart", soort);
        // Kinds 1..8 map to indexes 0..7.
        arguments.putInt("layoutID", KAART_LAYOUTS[soort - 1]);
        arguments.putBoolean("metClick", true);

        AnsichtKaartFragment fragment = new AnsichtKaartFragment();
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction().add(R.id.kaartHouderAnsichtKaartStart, fragment).commit();
    }

    /**
     * De openstaande ansichtkaartbestelling, of een nieuwe (status nieuw) als die er niet is.
     */
    private Bestelling geefBestelling() {
        BestellingHandler bestellingHandler = SnappicFactory.getBestellingHandler();
        Bestelling bestelling = bestellingHandler.getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");
        if (bestelling == null) {
            bestelling = new Bestelling();
            // The order gets its ID before addObject, and its card is looked up by that ID.
            bestelling.setBestellingID(bestellingHandler.getVolgendID());
            bestelling.setStatus("STATUS_NIEUW");
            bestelling.setSoort("SOORT_BESTELLING_ANSICHTKAART");
            bestelling.setSnappic_bestellingenid("");
            bestellingHandler.addObject(bestelling);
        }
        return bestelling;
    }

    /**
     * De kaart van de bestelling, of een nieuwe kaart van soort 1 (witte kader, zwarte tekst) als die er niet is.
     */
    private AnsichtKaart geefAnsichtKaart(Bestelling bestelling) {
        // The handler is tied to this order's ID, so the card found or made belongs to it.
        AnsichtKaartHandler ansichtKaartHandler = SnappicFactory.getAnsichtKaartHandler(bestelling.getID());
        AnsichtKaart ansichtKaart = ansichtKaartHandler.getAnsichtKaart();
        if (ansichtKaart == null) {
            ansichtKaart = new AnsichtKaart();
            ansichtKaart.setAppansichtkaartid(ansichtKaartHandler.getVolgendID());
            ansichtKaart.setBestellingID(bestelling.getID());
            ansichtKaart.setSoort(1);
            // The colours are stored as resource IDs, not as colour values.
            ansichtKaart.setKleurKader(R.color.kaartKaderWit);
            ansichtKaart.setKleurTekst(R.color.kaartTekstZwart);
            ansichtKaartHandler.addObject(ansichtKaart);
        }
        return ansichtKaart;
    }

    @Override
    public void fragmentDone() {
        // The card is filled; nothing else waits for it on this screen.
    }
}
