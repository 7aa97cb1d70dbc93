/*
 * Tests the push message service. Each incoming message with text posts its own notification, an
 * empty message posts none, and a new token is saved in the app's preferences and then registered
 * with the backend. The service is built through Robolectric after BaseModel.init, so its normal
 * create step runs first.
 */
package com.elrerel.defaultClasses.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.joepsfotos.AppTestBase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.Map;

public class FrisbeeFcmListenerServiceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private FrisbeeFcmListenerService service() {
        BaseModel.init(app);
        return Robolectric.buildService(FrisbeeFcmListenerService.class).create().get();
    }

    private static RemoteMessage msg(String key, String value) {
        // A one-entry data map is all the service reads the text from, under message or alertBody.
        Map<String, String> m = Collections.singletonMap(key, value);
        return new RemoteMessage(m);
    }

    private static String text(Notification n) {
        // String.valueOf turns an absent text into "null" instead of throwing, so a failed assert
        // shows it.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachMessagePostsItsOwnNotification() {
        FrisbeeFcmListenerService s = service();
        s.onMessageReceived(msg("message", "Uw foto's zijn klaar"));
        s.onMessageReceived(msg("alertBody", "Tweede"));
        // An empty text must post nothing, which is why only two notifications are expected from
        // three messages.
        s.onMessageReceived(msg("message", ""));
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, nm.size());
        // Separate notifications in arrival order show that a later message does not replace an
        // earlier one.
        assertEquals("Uw foto's zijn klaar", text(nm.getNotification(0)));
        assertEquals("Tweede", text(nm.getNotification(1)));
    }

    @Test
    public void newTokenIsStoredAndSentToTheBackend() throws Exception {
        startBackend(catalogue());
        service().onNewToken("token-1");
        SharedPreferences p = app.getSharedPreferences("JOEPSFOTOS", Context.MODE_PRIVATE);
        assertEquals("token-1", p.getString("pushID", null));
        // The test waits on pushAan, then checks alVerstuurd and that the backend holds exactly
        // one device ID, the new token.
        waitFor(() -> p.getBoolean("pushAan", false));
        assertTrue(p.getBoolean("alVerstuurd", false));
        assertEquals(Collections.singletonList("token-1"), backend.getPushDeviceIds());
    }
}
