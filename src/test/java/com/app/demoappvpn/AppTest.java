/*
 * Robolectric tests of the launch screen and both check services, read through Robolectric
 * shadows. Started services and activities are taken from ShadowApplication queues in start order.
 * The VPN is faked through the ConnectivityManager shadow, and time passes only when the main
 * looper shadow is idled. Sign-in is done as a user would, by clicking the launch screen's button,
 * and services are then started directly with startCommand.
 */
package com.app.demoappvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import com.app.demoappvpn.activity.RegisterActivity;
import com.app.demoappvpn.service.SessionCheckService;
import com.app.demoappvpn.service.VPNCheckService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApplication = shadowOf(application);
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

    /**
     * Creating the activity already starts both services, so the queue is cleared after signing
     * in; later assertions then see only what the code under test starts.
     */
    private void launchAndSignIn() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).create().get();
        activity.findViewById(R.id.sign_in).performClick();
        shadowApplication.clearStartedServices();
    }

    /**
     * Registers a connected network of TYPE_VPN with the shadow ConnectivityManager.
     */
    private void connectVpn() {
        ConnectivityManager connectivityManager = application.getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void assertStartedService(Class<?> service) {
        // getNextStartedService removes the head of the queue, so consecutive calls must name
        // services in the order they were started.
        assertEquals(service.getName(), shadowApplication.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void launchStartsBothServices() {
        Robolectric.buildActivity(RegisterActivity.class).create();
        // VPN first, then session, matching the order of the startService calls in onCreate.
        assertStartedService(VPNCheckService.class);
        assertStartedService(SessionCheckService.class);
    }

    @Test
    public void vpnCheckAlertsSendsHomeAndRepeats() {
        launchAndSignIn();
        connectVpn();
        Robolectric.buildService(VPNCheckService.class).create().startCommand(0, 1);

        assertEquals(application.getString(R.string.alert_vpn_active), ShadowToast.getTextOfLatestToast());
        Intent home = shadowApplication.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        // No restart yet: the next VPN check appears only after 5 seconds of main-looper time.
        assertNull(shadowApplication.getNextStartedService());
        mainLooper.idleFor(Duration.ofSeconds(5));
        assertStartedService(VPNCheckService.class);
    }

    @Test
    public void vpnCheckIsQuietWhenNotLoggedIn() {
        connectVpn();
        Robolectric.buildService(VPNCheckService.class).create().startCommand(0, 1);
        // Without the sign-in click the logged-in flag stays false, so the test expects neither a
        // toast nor a home screen.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowApplication.getNextStartedActivity());
    }

    @Test
    public void sessionCheckOpensLoginAfter200sWithoutVpn() {
        launchAndSignIn();
        Robolectric.buildService(SessionCheckService.class).create().startCommand(0, 1);

        // 199 s and then 1 s more bracket the 200-second timeout: nothing at 199 s, the login
        // screen at exactly 200 s.
        mainLooper.idleFor(Duration.ofSeconds(199));
        assertNull(shadowApplication.getNextStartedActivity());
        mainLooper.idleFor(Duration.ofSeconds(1));
        Intent login = shadowApplication.getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK with NEW_TASK makes the login screen the only activity of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    @Test
    public void sessionCheckLeavesLoginClosedWithVpn() {
        launchAndSignIn();
        connectVpn();
        Robolectric.buildService(SessionCheckService.class).create().startCommand(0, 1);
        mainLooper.idleFor(Duration.ofSeconds(200));
        assertNull(shadowApplication.getNextStartedActivity());
    }

    @Test
    public void destroyingEitherServiceRestartsBoth() {
        for (Class<? extends Service> service : Arrays.asList(VPNCheckService.class, SessionCheckService.class)) {
            Robolectric.buildService(service).create().destroy();
            // Idling the main looper runs any pending work before the queue is read; the two
            // assertions consume both entries, so the next pass starts from an empty queue.
            mainLooper.idle();
            assertStartedService(VPNCheckService.class);
            assertStartedService(SessionCheckService.class);
        }
    }

    @Test
    public void gsmSignalStrengthIsSavedInDbm() {
        Robolectric.buildActivity(RegisterActivity.class).create();
        CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).setBer(0).build();
        // Setting the strength on the shadow notifies the listener RegisterActivity registered,
        // which the test expects to store the GSM RSSI of -73 unchanged as the string "-73".
        shadowOf(application.getSystemService(TelephonyManager.class)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
        // Reads the raw preferences with the file name and key that PreferenceStore uses.
        assertEquals("-73", application.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
                .getString("network_strength", null));
    }
}
