/*
 * Checks, inside a Robolectric application, that CallCollector replies reach a registered
 * listener. Before each test a listener is added that turns each reply into one line of text in
 * gehoord. The stuur method queues the actions, starts the call, and waits until there are at
 * least as many lines as actions sent.
 */
package com.elrerel.callCollector;

import static org.junit.Assert.assertEquals;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.joepsfotos.AppTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class CallCollectorTest extends AppTestBase {

    private final ArrayList<String> gehoord = new ArrayList<>();

    @Before
    public void luister() {
        BaseModel.init(RuntimeEnvironment.getApplication());
        CallCollector.addCallCollectorListener(new CallCollectorListener() {
            @Override
            public void onActionResponse(String tag, String status, Object data) {
                // For JSONObject data only the "appmodules" field is recorded, which gives a line
                // such as "ACTIE_HAAL_INSTELLINGEN ok Ansichtkaart,Foto".
                gehoord.add(tag + " " + status + " " + (data instanceof JSONObject ? ((JSONObject) data).optString("appmodules") : data));
            }

            @Override
            public void noInternetConnection() {
                gehoord.add("geen internet");
            }
        });
    }

    private void stuur(String... acties) {
        for (String actie : acties) CallCollector.addAction(actie, null, 5f);
        CallCollector.startCallAction(true);
        // The wait counts lines rather than replies, so the single "geen internet" line is enough
        // to end the wait for one action.
        waitFor(() -> gehoord.size() >= acties.length);
    }

    @Test
    public void okAndErrorRepliesReachListeners() throws Exception {
        startBackend(catalogue());
        stuur("ACTIE_HAAL_INSTELLINGEN", "ACTIE_BESTAAT_NIET");
        assertEquals("[ACTIE_HAAL_INSTELLINGEN ok Ansichtkaart,Foto, ACTIE_BESTAAT_NIET onbekend null]", gehoord.toString());
    }

    @Test
    public void noConnectionCallsNoInternetConnection() {
        // No startBackend runs here, so the listener is expected to report only
        // noInternetConnection.
        stuur("ACTIE_HAAL_INSTELLINGEN");
        assertEquals("[geen internet]", gehoord.toString());
    }
}
