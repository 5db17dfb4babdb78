/*
 * Wires an SmsReceiver to an activity once the SMS permissions are held. start checks RECEIVE_SMS
 * and READ_SMS and registers at once when both are granted; otherwise it asks for them through the
 * activity or fragment, and the host must pass the result to onRequestPermissionsResult, which
 * registers only when both are granted. Filters set here are copied into a fresh receiver at each
 * registration, and stop unregisters the current one.
 */
package com.app.sms;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class SmsReceiverRegistrar {
    /**
     * Request code that ties permission results back to this registrar; results with any other
     * code are ignored.
     */
    private static final int REQUEST_SMS = 12;
    private Activity activity;
    private Fragment fragment;
    private MessageListener<String> listener;
    private SmsReceiver receiver;
    private String bodyFilter;
    private String senderFilter;


    public SmsReceiverRegistrar(Activity activity, MessageListener<String> listener) {
        this.activity = activity;
        this.listener = listener;

        // A receiver exists from construction so stop has one to pass even before start; it
        // carries no filters until registration replaces it.
        receiver = new SmsReceiver();
        receiver.setListener(this.listener);
    }

    /**
     * For a fragment host: the permission request goes through the fragment, so its
     * onRequestPermissionsResult must forward the result here.
     */
    public SmsReceiverRegistrar(Activity activity, Fragment fragment, MessageListener<String> listener) {
        this(activity, listener);
        this.fragment = fragment;
    }

    /**
     * Takes effect at the next registration; null accepts every sender.
     */
    public void setSenderFilter(String senderFilter) {
        this.senderFilter = senderFilter;
    }

    /**
     * A regular expression that must match the whole body; takes effect at the next registration.
     */
    public void setBodyFilter(String bodyFilter) {
        this.bodyFilter = bodyFilter;
    }

    /**
     * Returns true when both permissions are held or the SDK is below M, where they are granted at
     * install; otherwise it fires a request and returns false, leaving registration to the result
     * callback.
     */
    public static boolean checkPermissions(Activity activity, Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ) {
                if (fragment == null) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS},
                            REQUEST_SMS);
                } else {
                    fragment.requestPermissions(new String[]{android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS}, REQUEST_SMS);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Builds a new receiver each time so it picks up the filters current at this moment.
     */
    private void registerReceiver() {
        receiver = new SmsReceiver();
        receiver.setListener(listener);
        receiver.setSenderFilter(senderFilter);
        receiver.setBodyFilter(bodyFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");

        activity.registerReceiver(receiver, filter);
    }


    public void start() {
        if (checkPermissions(activity, fragment)) {
            registerReceiver();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Indexes 0 and 1 follow the RECEIVE_SMS, READ_SMS order of the request.
        if (requestCode == REQUEST_SMS) {
            // An interrupted permission request delivers empty results
            if (grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
                registerReceiver();
            }
        }
    }

    public void stop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored, so calling stop before start or twice does nothing.
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) { }
    }
}
