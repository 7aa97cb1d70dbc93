/*
 * Wraps the notification builder and channel constructors that only exist from Android 8 (API 26),
 * so callers can keep these calls behind their own version check; each method only forwards its
 * arguments.
 */
package com.elrerel.joepsfotos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

/**
 * Helpers voor de notificatie methodes die er pas vanaf Android 8 zijn.
 */

public final class NotificationApiHelper {

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

}
