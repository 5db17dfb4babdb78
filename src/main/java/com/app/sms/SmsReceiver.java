/*
 * Turns an incoming SMS broadcast into SmsMessage objects, drops any whose sender or body fails
 * the optional filters, and passes each remaining body to the listener.
 */
package com.app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

class SmsReceiver extends BroadcastReceiver {
    private MessageListener<String> listener;
    private String bodyFilter;
    private String senderFilter;


    /**
     * From Android M the PDU is decoded with the format string carried in the same extras bundle;
     * older versions use the overload without a format.
     */
    private SmsMessage createSmsMessage(Object pdu, Bundle intentExtras) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String format = intentExtras.getString("format");
            return SmsMessage.createFromPdu((byte[]) pdu, format);
        } else {
            return SmsMessage.createFromPdu((byte[]) pdu);
        }
    }

    public void setListener(MessageListener<String> listener) {
        this.listener = listener;
    }

    public void setSenderFilter(String senderFilter) {
        this.senderFilter = senderFilter;
    }

    public void setBodyFilter(String bodyFilter) {
        this.bodyFilter = bodyFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            try {
                Object[] pdus = (Object[]) bundle.get("pdus");

                for (int i = 0; i < pdus.length; i++) {

                    SmsMessage msg = createSmsMessage(pdus[i], bundle);

                    String sender = msg.getDisplayOriginatingAddress();
                    String message = null;

                    // A non-matching sender ends the whole broadcast rather than skipping one
                    // part, so later PDUs in the same intent are not read; a null filter accepts
                    // every sender.
                    if (senderFilter != null && !sender.equals(senderFilter)) {
                        return;
                    }

                    message = msg.getDisplayMessageBody();

                    // String.matches needs the pattern to cover the whole body, e.g. the filter
                    // \d{6} rejects "Code 123456" but accepts "123456".
                    if (bodyFilter != null && !message.matches(bodyFilter)) {
                        return;
                    }

                    if (listener != null) {
                        listener.onMessage(message);
                    }

                }
            } catch(Exception e){
                // Any failure, such as a missing pdus extra making the array null, is only logged.
                Log.e("SmsReceiver", "Exception smsReceiver" +e);

            }
        }
    }
}
