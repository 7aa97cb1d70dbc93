/*
 * Turns incoming Firebase data messages into system notifications and reports new push tokens to
 * the server. onMessageReceived takes the text from the "message" key, falling back to
 * "alertBody", and may resolve a raw sound resource from the "sound" key. It then posts a
 * notification that opens StartActivity with the text as an extra. Notification ids come from a
 * counter in the "JOEPSFOTOS" preferences that is advanced after each post. onNewToken stores the
 * token under "pushID", queues an ACTIE_UPDATE_PUSH action through CallCollector, and registers a
 * listener that sets two flags on an "ok" reply and then unregisters itself.
 */
package com.elrerel.defaultClasses.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.joepsfotos.R;
import com.elrerel.joepsfotos.StartActivity;
import com.elrerel.joepsfotos.mainClasses.SnappicModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FrisbeeFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("JOEPSFOTOS", "onMessageReceived: "+String.valueOf(remoteMessage));
        Map<String, String> dict = remoteMessage.getData();
        Log.i("JOEPSFOTOS", "onMessageReceived: "+String.valueOf(dict));
        if (dict != null) {
            String text = dict.get("message");
            if (text == null || text.length() == 0) text = dict.get("alertBody");
            String badge = dict.get("badge");
            if (badge == null || badge.length() == 0) badge = dict.get("badge");
            String pushSound = dict.get("sound");
            if (pushSound != null && !pushSound.isEmpty() ) {
                // Strips the last extension, so a sound of "ding.mp3" matches the raw resource
                // named "ding".
                int index = pushSound.lastIndexOf(".");
                if (index >= 0) {
                    pushSound = pushSound.substring(0, index);
                }
            }
            Log.i("JOEPSFOTOS", "badge: "+badge+" pushSound: "+pushSound);
            Context context = getApplicationContext();
            // A message with no text under either key posts nothing; badge is only logged.
            if (text != null && text.length() > 0 ) {
                SharedPreferences userPreference = context.getSharedPreferences("JOEPSFOTOS", Context.MODE_PRIVATE);
                int pushSoundId = 0;
                if (pushSound != null && !pushSound.isEmpty()) {
                    // getIdentifier returns 0 when no raw resource has that name, which leads to
                    // setSound(null) below on older versions.
                    pushSoundId = getResources().getIdentifier(pushSound, "raw", getPackageName());
                }
                Notification.Builder builder;
                // From Android O on, a notification must name a channel, here the one with id
                // "JOEPSFOTOS"; the older constructor takes none.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    builder = new Notification.Builder(context, "JOEPSFOTOS");
                } else {
                    builder = new Notification.Builder(context);
                }
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText(text);
                builder.setSmallIcon(getNotificationIcon());
                builder.setColor(context.getResources().getColor(R.color.pushMeldingKleur));
                // Only before Android O is the sound set per notification, because from O on it
                // comes from the channel. With no matching resource, null turns the sound off.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O && userPreference != null) {
                    if (pushSoundId > 0) {
                        builder.setSound(Uri.parse("android.resource://" +getPackageName() + "/"+ pushSoundId));
                    } else {
                        builder.setSound(null);
                    }
                }
                Intent intent = new Intent(context, StartActivity.class);
                intent.putExtra("message", text);

                // Create the TaskStackBuilder.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

                taskStackBuilder.addNextIntent(intent);
                // All notifications share request code 4, and FLAG_UPDATE_CURRENT rewrites the
                // extras of the existing PendingIntent, so tapping any of them delivers the most
                // recent message text.
                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(4, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                // Pattern in milliseconds: wait 0, vibrate 250, pause 375, vibrate 250.
                builder.setVibrate(new long[] { 0, 250, 375, 250 });
                Notification notif = builder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    try {
                        notif = builder.build();
                    } catch (Resources.NotFoundException ignored) {
                    }
                    // Makes a tap dismiss the notification; this assignment replaces any other
                    // flags the builder set.
                    notif.flags = Notification.FLAG_AUTO_CANCEL;
                    // The stored counter starts at 0 and grows by one per notification, so each
                    // one gets a new id and earlier ones stay visible instead of being replaced.
                    // The value 5 is used only when no preferences exist.
                    int id = 5;
                    if (userPreference != null) {
                        id = userPreference.getInt("notificationId", 0);
                    }
                    notificationManager.notify(id, notif);
                    if (userPreference != null){
                        SharedPreferences.Editor editor = userPreference.edit();
                        id++;
                        editor.putInt("notificationId", id);
                        editor.apply();
                    }

                }

            }
        }
    }



    @Override
    public void onNewToken(String tok) {
        // Without a context from SnappicModel, the token is neither stored nor sent.
        if (SnappicModel.getContext() == null) return;
        SharedPreferences prefs = SnappicModel.getContext().getSharedPreferences("JOEPSFOTOS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pushID", tok);
        editor.apply();

        CallCollectorListener callCollectorListener = new CallCollectorListener() {

            private CallCollectorListener self;

            @Override
            public void onActionResponse(String action, String result, Object object) {
                // Keeps a reference to this listener so the delayed lambda can unregister it.
                self = this;
                if (action.equals("ACTIE_UPDATE_PUSH")) {
                    // Only an "ok" result sets alVerstuurd and pushAan to true; any other result
                    // changes no preference.
                    if (result.equals("ok") && SnappicModel.getContext() != null && SnappicModel.getContext().getSharedPreferences("JOEPSFOTOS", Context.MODE_PRIVATE) != null) {
                        SharedPreferences prefs = SnappicModel.getContext().getSharedPreferences("JOEPSFOTOS", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("alVerstuurd", true);
                        editor.putBoolean("pushAan", true);
                        editor.apply();
                    }
                    // The listener is removed 500 ms after any ACTIE_UPDATE_PUSH response,
                    // whatever its result, while responses to other actions leave it registered.
                    SnappicModel.postDelayed(() -> CallCollector.removeCallCollectorListener(self), 500);
                }
            }

            @Override
            public void noInternetConnection() {

            }

        };

        CallCollector.addCallCollectorListener(callCollectorListener);
        HashMap<String, Object> param = new HashMap<String,Object>();
        // The server receives the token as deviceid and the platform as os.
        param.put("deviceid", tok);
        param.put("os", "android");
        CallCollector.addAction("ACTIE_UPDATE_PUSH", param, 5f);
    }


    private int getNotificationIcon() {
        return R.drawable.icon_push;
    }

}
