package com.app.demoappvpn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.app.demoappvpn.R;
import com.app.demoappvpn.application.AppController;
import com.app.demoappvpn.service.SessionCheckService;
import com.app.demoappvpn.service.SignalStrengthListener;
import com.app.demoappvpn.service.VPNCheckService;

/*
 * Login screen and the app's launcher: starts both check services and the signal strength listener.
 * Signing in has no service here, so its button is a stand-in that only records through
 * PreferenceStore that the user is logged in; the screen stays open.
 */

public class RegisterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        startService(new Intent(this, VPNCheckService.class));
        startService(new Intent(this, SessionCheckService.class));

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new SignalStrengthListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getPreferenceStore().setLoggedIn(true);
            }
        });
    }
}
