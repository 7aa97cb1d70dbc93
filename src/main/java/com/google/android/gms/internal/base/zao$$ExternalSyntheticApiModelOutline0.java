package com.google.android.gms.internal.base;

import android.app.NotificationChannel;

import dalvik.system.DelegateLastClassLoader;

/**
 * Outlined constructor calls for classes that only exist on newer API levels.
 */
public final class zao$$ExternalSyntheticApiModelOutline0 {
    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level before
     * calling this.
     */
    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * DelegateLastClassLoader requires API 27; it searches its own dex path before the parent.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void m() {
    }
}
