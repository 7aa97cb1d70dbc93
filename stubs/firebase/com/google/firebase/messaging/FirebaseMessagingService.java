// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase is not served by the
// package registries here), written for this project. It only offers what the app uses: a
// Service whose two callbacks do nothing until a subclass overrides them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called with each push message. Whoever delivers a message builds the RemoteMessage.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called with a new push token.
     */
    public void onNewToken(String token) {
    }
}
