package com.app.demoappvpn.application;

import android.app.Application;
import android.content.Context;

import com.app.demoappvpn.utils.PreferenceStore;

/**
 * Holds the process-wide instance and the shared PreferenceStore; both are set in onCreate, which
 * runs before any activity, service or receiver of the app.
 */
public class AppController extends Application {

    public static final String TAG = "AppController";
    public static AppController instance;
    private static PreferenceStore vpnManager;

    /**
     * Valid only after onCreate has assigned instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }


    /**
     * Synchronized so concurrent first calls create only one store.
     */
    public synchronized static PreferenceStore getVpnManager() {
        if (vpnManager == null) {
            vpnManager = new PreferenceStore(getAppContext());
        }
        return vpnManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the singleton AppController
        instance = AppController.this;

        // initialize App Manager
        vpnManager = new PreferenceStore(instance);
    }

}
