/*
 * Robolectric tests of SmsReceiverRegistrar. Each sends an SMS_RECEIVED broadcast carrying one
 * fixed PDU to the activity, and every delivered body lands in the received list through the
 * callback given to the constructor. They cover start and stop, sender and body filters, the
 * permission request when RECEIVE_SMS and READ_SMS are missing, and routing that request through a
 * fragment.
 */
package com.app.sms;

import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverRegistrarTest {
    // SMS-DELIVER from +15551234567 with the body "Hello VPN"
    private static final byte[] PDU = Arrays.copyOfRange(
            new BigInteger("0100040B915155214365F700004210120123450009C8329BFD0659A14E", 16).toByteArray(), 1, 29);
    /**
     * Order matters: the permission tests compare the requested arrays element by element with
     * this one.
     */
    private static final String[] PERMISSIONS = {RECEIVE_SMS, READ_SMS};

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final List<String> received = new ArrayList<>();

    private void receiveSms() {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{PDU});
        sms.putExtra("format", "3gpp");
        activity.sendBroadcast(sms);
        // Broadcasts are delivered on the main looper, so idling it runs any registered receiver
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SmsReceiverRegistrar startGranted(String senderFilter, String bodyFilter) {
        // Grants both permissions on the application shadow first, so start finds them already
        // held.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        SmsReceiverRegistrar registrar = new SmsReceiverRegistrar(activity, received::add);
        registrar.setSenderFilter(senderFilter);
        registrar.setBodyFilter(bodyFilter);
        registrar.start();
        return registrar;
    }

    @Test
    public void grantedStartDeliversTheBodyUntilStop() {
        SmsReceiverRegistrar registrar = startGranted(null, null);
        receiveSms();
        assertEquals(Collections.singletonList("Hello VPN"), received);

        registrar.stop();
        receiveSms();
        // After stop the receiver must be gone: the second broadcast leaves the earlier body as
        // the only entry.
        assertEquals(1, received.size());
    }

    @Test
    public void filtersPassOnlyAMatchingSenderAndWholeBody() {
        // Each registrar is stopped after one broadcast so it cannot catch later ones; a wrong
        // sender and a pattern matching only part of "Hello VPN" both block delivery.
        startGranted("+15550000000", null).stop();
        receiveSms();
        startGranted(null, "VPN").stop();
        receiveSms();
        assertEquals(0, received.size());

        // This pattern matches the whole body and the sender matches too, so exactly one body
        // arrives.
        startGranted("+15551234567", "Hello \\w+");
        receiveSms();
        assertEquals(Collections.singletonList("Hello VPN"), received);
    }

    @Test
    public void withoutPermissionsStartRequestsThemAndOnlyAFullGrantRegisters() {
        SmsReceiverRegistrar registrar = new SmsReceiverRegistrar(activity, received::add);
        registrar.start();
        // With nothing granted, start is expected to request the permissions from the activity
        // instead of registering.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        registrar.stop();

        // One denial, an empty result array and a foreign request code each leave the receiver
        // unregistered, even though stop was called earlier.
        registrar.onRequestPermissionsResult(12, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        registrar.onRequestPermissionsResult(12, PERMISSIONS, new int[0]);
        registrar.onRequestPermissionsResult(13, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        receiveSms();
        assertEquals(0, received.size());

        // Only both results granted under code 12 registers the receiver.
        registrar.onRequestPermissionsResult(12, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        receiveSms();
        assertEquals(Collections.singletonList("Hello VPN"), received);
    }

    @Test
    public void fragmentHostRequestsThroughTheFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it can request permissions at once.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "sms").commitNow();

        new SmsReceiverRegistrar(host, fragment, received::add).start();
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // FragmentActivity marks a fragment's request in the code's upper 16 bits
        assertEquals((1 << 16) + 12, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    }
}
