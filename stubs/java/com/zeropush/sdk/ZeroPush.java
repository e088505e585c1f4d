/*
 * Stand-in for the ZeroPush push SDK (not served). Registering gives this install a device token
 * that stays the same across starts; no push message is ever delivered.
 */
package com.zeropush.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ZeroPush {

    private static ZeroPush instance;
    private final Context context;
    private String deviceToken;

    public ZeroPush(String apiKey, String senderId, Activity activity) {
        this.context = activity.getApplicationContext();
        instance = this;
    }

    public static ZeroPush getInstance() {
        return instance;
    }

    /** Gives this install its token: made once, then kept in the app's preferences. */
    public void registerForRemoteNotifications() {
        SharedPreferences preferences = context.getSharedPreferences("zeropush", Context.MODE_PRIVATE);
        deviceToken = preferences.getString("device_token", null);
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_token", deviceToken).apply();
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
