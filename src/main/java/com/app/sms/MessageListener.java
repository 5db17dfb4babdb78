/*
 * Callback that receives the body text of an accepted SMS message.
 */
package com.app.sms;

public interface MessageListener<T> {
    void onMessage(String OTP);
}
