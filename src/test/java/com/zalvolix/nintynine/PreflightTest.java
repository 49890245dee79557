/*
 * Checks the security and network checks that run before a request is sent, on a resumed
 * Robolectric activity. Each test sets up one condition: an installed hacking package, test-keys
 * build tags, a VPN transport, or no active network. It then checks the onError text and the
 * dialog that is shown. It also covers what the dialog buttons do, the rule that root takes
 * priority over VPN, the case with no activity in the foreground, and a call that is still sent
 * while a VPN is on.
 */
package com.zalvolix.nintynine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class PreflightTest extends StandInRig {

    private ActivityController<Activity> controller;
    private Activity activity;
    private ConnectivityManager cm;

    @Before
    public void resumeActivity() {
        // setup() takes the activity through create, start and resume, so it is in the foreground
        // when each test begins.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void turnVpnOn() {
        // The VPN transport is added and NOT_VPN is removed, and the result is attached to the
        // active network, where VpnDetectionHelper reads hasTransport(TRANSPORT_VPN).
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void installedHackingAppBlocksTheCallWithTheRootDialog() throws Exception {
        PackageInfo hackingApp = new PackageInfo();
        // This name is in RootDetectionHelper's package list, so the lookup succeeds and the
        // device counts as rooted.
        hackingApp.packageName = "com.chelpus.lackypatch";
        shadowOf(app.getPackageManager()).installPackage(hackingApp);

        Result result = run(cb -> api.login("9876543210", "secret", "device-1", "Pixel", cb), 1500);
        assertEquals("Security threat detected. App cannot proceed.", result.error);
        assertNull(result.response);
        // The call fails exactly once, with no response, and the root dialog is shown.
        assertEquals(1, result.calls);
        assertTrue(latestDialogMessage().contains("hacking app"));
    }

    @Test
    public void rootBeatsVpnAndTheRootDialogClosesTheApp() throws Exception {
        ShadowBuild.setTags("test-keys");
        turnVpnOn();

        assertEquals("Security threat detected. App cannot proceed.", fail(cb -> api.getRate(SESSION, cb)));
        // Running the queued main-looper tasks here lets the dialog be shown before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Both root and VPN are present, but only one dialog appears, and it is the root one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(latestDialogMessage().contains("rooted"));

        // The only button calls finishAffinity, which leaves the activity finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vpnBlocksTheCallAndRetryClosesItsDialog() throws Exception {
        turnVpnOn();

        assertEquals("VPN is enabled. Please disable VPN to continue.", fail(cb -> api.getMarketList(SESSION, cb)));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latestDialogMessage().contains("VPN"));
        // Retry closes the dialog even though no callback was given.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        boolean[] retried = {false};
        // With a callback, Retry also runs it after closing the dialog.
        VpnDialog.show(activity, () -> retried[0] = true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(retried[0]);
    }

    @Test
    public void noConnectionBlocksTheCallWithTheNoInternetDialog() throws Exception {
        // A null active network makes NetworkConnectivityHelper.isConnected false, and the dialog
        // text includes "network settings".
        shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals("No internet connection. Please check your network settings.",
                fail(cb -> api.getHomeData(SESSION, cb)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestDialogMessage().contains("network"));
    }

    @Test
    public void blockedCallWithNoActivityStillEndsInOnError() throws Exception {
        // Pausing the only activity means no dialog is shown, yet the call still reports its error
        // through onError.
        controller.pause();
        shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals("No internet connection. Please check your network settings.",
                fail(cb -> api.getJackpot(SESSION, cb)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void startDirectUpiIsSentWhileAVpnIsOn() throws Exception {
        turnVpnOn();

        // startDirectUpi goes through to /api2/start_direct_upi despite the VPN, with the user and
        // hash key in its body.
        assertSent(ok(cb -> api.startDirectUpi(SESSION, "42", 150.5, "upi", "hash-key", cb)),
                "/api2/start_direct_upi", SESSION,
                "{'session':'$S','user':'42','amount':150.5,'type':'upi','hash_key':'hash-key'}");
    }
}
