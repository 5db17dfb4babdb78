/*
 * Keeps the application instance in a static field once onCreate runs, so static getters can reach
 * the app context, and holds one shared PreferenceStore built from that context.
 */
package com.app.demoappvpn.application;

import android.app.Application;
import android.content.Context;

import com.app.demoappvpn.utils.PreferenceStore;

public class AppController extends Application {

    public static final String TAG = "AppController";
    public static AppController instance;
    private static PreferenceStore preferenceStore;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }


    /**
     * Synchronized so that two threads cannot each build a store; it relies on onCreate having set
     * instance, because getAppContext reads it.
     */
    public synchronized static PreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStore(getAppContext());
        }
        return preferenceStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the singleton AppController
        instance = AppController.this;

        // initialize the PreferenceStore
        preferenceStore = new PreferenceStore(instance);
    }

}
