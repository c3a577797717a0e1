/*
 * Persists notification preferences as a single Gson JSON string in a multi-process
 * SharedPreferences store. It reads them back as NotificationPrefs, with
 * INVALID_NOTIFICATION_PREFS returned when nothing has been saved.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.notifications.external.NotificationPrefs;

/**
 * Helper to store and retrieve the notification prefs
 */
public class NotificationPrefsManager {
    static final String PREFS_STORE = "NotificationPrefsManager";
    static final String PREFS_KEY = "notification_prefs";

    private SharedPreferences preferences;

    public NotificationPrefsManager(QuinoaContext quinoaContext) {
        // The store is opened in multi-process mode so values saved in one process can be read in
        // another.
        preferences = quinoaContext.getMultiProcessSharedPreferences(PREFS_STORE);
    }

    NotificationPrefs getNotificationPrefs() {
        String json = preferences.getString(PREFS_KEY, null);

        // A missing value yields the INVALID_NOTIFICATION_PREFS sentinel instead of null.
        if (json == null) {
            return NotificationPrefs.INVALID_NOTIFICATION_PREFS;
        }

        return GlobalGson.INSTANCE.fromJson(json, NotificationPrefs.class);
    }

    public void saveNotificationPrefs(final NotificationPrefs notificationPrefs) {
        String json = GlobalGson.INSTANCE.toJson(notificationPrefs);
        // Each save overwrites the whole JSON under one key; apply() writes to disk
        // asynchronously.
        preferences.edit().putString(PREFS_KEY, json).apply();
    }
}
