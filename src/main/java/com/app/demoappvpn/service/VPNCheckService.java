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

import com.app.demoappvpn.R;
import com.app.demoappvpn.application.AppController;
import com.app.demoappvpn.utils.AppHelper;

import java.util.Iterator;
import java.util.List;

/*
 * Checks every few seconds whether a VPN connection is active; if so while the app is in the foreground
 * and the user is logged in, shows an alert and sends the user to the home screen
 */

public class VPNCheckService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // RestartService receives this broadcast and starts this service and SessionCheckService
        // again, so destroying it does not stop the polling.
        sendBroadcast(new Intent("RestartService"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            Log.e("background", "yes");
            // Each start runs one check at once, then schedules the next start.
            showVpnAlert();
            // Starting itself again after 5000 ms (5 seconds) calls onStartCommand again, so this
            // chain repeats the check every five seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After every given interval
                    Intent intent = new Intent(getApplicationContext(), VPNCheckService.class);
                    startService(intent);
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // intent is then null.
        return START_STICKY;
    }

    // Every given interval, check is VPN connected
    private void showVpnAlert() {
        try {
            // Only while a VPN connection is active
            if (isNetworkConnected()) {
                // get() blocks the main thread until the background foreground check returns; the
                // alert shows only while the app is in the foreground.
                if (new VpnCheckTask().execute(getApplicationContext()).get()) {
                    if (AppController.getPreferenceStore().isLoggedIn()) {
                        // Toast to show VPN activation
                        AppHelper.getInstance().showToast(getApplicationContext(), getResources().getString(R.string.alert_vpn_active));
                        // Simulate Home Press
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(home);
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

    // To asynchronously check is app in the foreground
    class VpnCheckTask extends AsyncTask<Context, Void, Boolean> {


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
                // Only the process named exactly after the package counts.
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
