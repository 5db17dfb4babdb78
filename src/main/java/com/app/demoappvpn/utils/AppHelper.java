/*
 * Lazily creates one shared instance and shows long-duration toasts using whatever context the
 * caller passes.
 */
package com.app.demoappvpn.utils;

import android.content.Context;
import android.widget.Toast;

/*
 * Process-wide helper for showing messages to the user
 */

public class AppHelper {

    private static AppHelper instance;

    /**
     * synchronized, so two threads calling at once cannot each create an instance; every later
     * call returns the same object.
     */
    public synchronized static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
