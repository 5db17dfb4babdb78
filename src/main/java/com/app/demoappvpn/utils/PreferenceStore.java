package com.app.demoappvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Keeps the app's state in its SharedPreferences: whether the user is logged in and the last GSM
 * signal strength in dBm
 */

public class PreferenceStore {

    private static final String PREFS_NAME = "vpn_prefs";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_NETWORK_STRENGTH = "network_strength";
    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public void saveNetworkStrength(String strength) {
        preferences.edit().putString(KEY_NETWORK_STRENGTH, strength).apply();
    }
}
