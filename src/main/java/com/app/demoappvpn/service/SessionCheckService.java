package com.app.demoappvpn.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.app.demoappvpn.activity.RegisterActivity;
import com.app.demoappvpn.application.AppController;

import java.util.Iterator;
import java.util.List;

/*
 * Some time after start, opens the register activity (login screen) when no VPN connection is active
 * while the app is in the foreground and the user is logged in
 */

public class SessionCheckService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // RestartService receives this broadcast and starts this service and VPNCheckService
        // again, so destroying it does not end the checks.
        sendBroadcast(new Intent("RestartService"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            Log.e("background", "yes");
            // One check runs 200000 ms (200 seconds) after each start; unlike VPNCheckService,
            // this service does not schedule another start itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the delay
                    checkAndRegister();
                }
            }, 200000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // intent is then null.
        return START_STICKY;
    }

    // Checks VPN state, foreground state and login, then shows the login screen
    private void checkAndRegister() {
        try {
            // Only when no VPN connection is active
            if (!isNetworkConnected()) {
                // get() blocks the main thread until the background foreground check returns; the
                // login screen opens only when the app is in the foreground.
                if (new SessionCheckTask().execute(getApplicationContext()).get()) {
                    if (AppController.getPreferenceStore().isLoggedIn()) {
                        // Start login Activity
                        Intent registerActivity = new Intent(getApplicationContext(), RegisterActivity.class);
                        registerActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(registerActivity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Only the VPN network counts
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        // No network info means there is no VPN network, so it is not connected
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    // To asynchronously Check is app foreground / background
    class SessionCheckTask extends AsyncTask<Context, Void, Boolean> {


        /**
         * Only the first context is used.
         */
        protected Boolean checkForeground(Context... params) {
            return isForeground(params[0].getApplicationContext());
        }

        private boolean isForeground(Context pContext) {
            ActivityManager.RunningAppProcessInfo tRunningAppProcessInfo;
            ActivityManager tActivityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> tProcesses = tActivityManager.getRunningAppProcesses();

            // Null means no processes were reported; that counts as background.
            if (tProcesses == null) {
                return false;
            }

            String tPackageName = pContext.getPackageName();

            Iterator<ActivityManager.RunningAppProcessInfo> tRunningAppProcessInfoIterator = tProcesses.iterator();

            while (tRunningAppProcessInfoIterator.hasNext()) {
                tRunningAppProcessInfo = tRunningAppProcessInfoIterator.next();
                // Only the process named exactly after the package counts, so other processes of
                // the app do not make it foreground.
                if (tRunningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && tRunningAppProcessInfo.processName.equals(tPackageName)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected Boolean doInBackground(Context... contexts) {
            return checkForeground(contexts);
        }
    }
}
