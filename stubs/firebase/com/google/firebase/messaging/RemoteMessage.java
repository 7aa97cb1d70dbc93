// Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase is not served by the package
// registries here), written for this project. It holds the data map of one push message.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        // Null data stays null here, unlike Firebase, whose map is never null.
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
