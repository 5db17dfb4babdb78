package com.app.demoappvpn.service;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.app.demoappvpn.application.AppController;

/*
 * This class will save the current GSM signal strength of the device in dBm
 */


public class SignalStrengthListener extends PhoneStateListener {

    /**
     * Last reading in dBm; 0 until the first callback.
     */
    int signalStrength = 0;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // 99 means the GSM reading is unknown, so nothing is saved for it.
        if (signalStrength.getGsmSignalStrength() == 99) {
            return;
        }
        this.signalStrength = signalStrength.getGsmSignalStrength();
        // Converts the GSM ASU value to dBm as 2 × ASU − 113, e.g. ASU 20 gives −73 dBm and ASU 0
        // gives −113 dBm.
        this.signalStrength = (2 * this.signalStrength) - 113;
        AppController.getPreferenceStore().saveNetworkStrength("" + this.signalStrength);
    }

}
