package com.app.demoappvpn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Starts the VPN and session check services again when the "RestartService" broadcast arrives
 */


public class RestartService extends BroadcastReceiver {
    /**
     * Catches the broadcast that both services send from onDestroy, so stopping either one starts
     * both again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, VPNCheckService.class));
        context.startService(new Intent(context, SessionCheckService.class));
    }
}
