/*
 * Tests ApiService behaviour that depends on the stored login and on how server replies become
 * callbacks. Between calls, storeLogin writes values into AuthManager's preferences, and the next
 * request picks them up. StandInServer.answer replaces the echo on one path to mimic the backend's
 * replies, including a 200 reply that still means failure. Toasts are read through Robolectric's
 * ShadowToast.
 */
package com.zalvolix.nintynine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import appserver.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StoredLoginTest extends StandInRig {

    /**
     * Expected both in onError and in the latest toast when a home reply signals expiry.
     */
    private static final String EXPIRED = "Session expired. Please login again.";

    @Test
    public void getHomeSendsTheStoredMpinOnlyWhenOneIsStored() throws Exception {
        // With no mpin stored the body has no mpin key, and the empty second argument is not sent
        // at all.
        assertSent(ok(cb -> api.getHome(SESSION, "", 1, 12.5, cb)), "/api2/home", SESSION,
                "{'session':'$S','new_notification':1,'wallet':12.5}");

        storeLogin(AuthManager.KEY_MPIN, "4321");
        assertSent(ok(cb -> api.getHome(SESSION, "", 1, 12.5, cb)), "/api2/home", SESSION,
                "{'session':'$S','new_notification':1,'wallet':12.5,'mpin':'4321'}");
    }

    @Test
    public void createPaymentRequestSendsTheStoredUserIdElseTheSession() throws Exception {
        // With no user id stored, "user" carries the session token. The three empty strings are
        // left out of the body.
        assertSent(ok(cb -> api.createPaymentRequest(SESSION, 100.5, "upi", "", "", "", cb)),
                "/api2/create-payment-request", SESSION, "{'session':'$S','user':'$S','amount':100.5,'deposit_mode':'upi'}");

        storeLogin(AuthManager.KEY_USER_ID, "77");
        assertEquals("77", ok(cb -> api.createPaymentRequest(SESSION, 100.5, "upi", "", "", "", cb))
                .getJSONObject("received").getString("user"));
    }

    @Test
    public void updateMpinStoresTheReturnedWallet() throws Exception {
        // The test relies on updateMPIN's request landing on /api2/home, the only path given this
        // wallet reply.
        StandInServer.answer("/api2/home", 200, "{\"wallet\": 1250.75}");

        ok(cb -> api.updateMPIN(SESSION, "4321", "", cb));
        // The number 1250.75 from the reply is stored and read back as the string "1250.75".
        assertEquals("1250.75", app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AppConfig.KEY_WALLET, null));
    }

    @Test
    public void expiredSessionToastsAndClearsTheStoredLogin() throws Exception {
        storeLogin(AuthManager.KEY_MPIN, "4321");
        // A 200 reply with auth false still counts as an expired session, not a success.
        StandInServer.answer("/api2/home", 200, "{\"auth\": false}");

        assertEquals(EXPIRED, fail(cb -> api.getHome(SESSION, "", 0, 0, cb)));
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences(AuthManager.PREFS_NAME, Context.MODE_PRIVATE)
                .contains(AuthManager.KEY_MPIN));
    }

    @Test
    public void expiryMessageComesFromTheLastSignalThatFired() throws Exception {
        // status.code 500 ends the session with status.message as the text. An error field beside
        // msg yields msg. When msg and status are both present, status.message is used.
        StandInServer.answer("/api2/home", 200, "{\"status\": {\"code\": 500, \"message\": \"Logged out\"}}");
        assertEquals("Logged out", fail(cb -> api.getHome(SESSION, "", 0, 0, cb)));
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());

        StandInServer.answer("/api2/home", 200, "{\"error\": \"Please login again\", \"msg\": \"Your session expired\"}");
        assertEquals("Your session expired", fail(cb -> api.getHome(SESSION, "", 0, 0, cb)));

        StandInServer.answer("/api2/home", 200,
                "{\"msg\": \"Session has expired\", \"status\": {\"code\": 500, \"message\": \"Status wins\"}}");
        assertEquals("Status wins", fail(cb -> api.getHome(SESSION, "", 0, 0, cb)));
    }

    @Test
    public void serverMessageOrFallbackForErrors() throws Exception {
        // A 401 reply carrying "message" passes that text to onError.
        StandInServer.answer("/api2/login", 401, "{\"message\": \"Wrong password\"}");
        assertEquals("Wrong password", fail(cb -> api.login("9876543210", "bad", "device-1", "Pixel", cb)));

        // A body without "message" falls back to "Login failed".
        StandInServer.answer("/api2/login", 500, "{\"code\": 17}");
        assertEquals("Login failed", fail(cb -> api.login("9876543210", "bad", "device-1", "Pixel", cb)));
    }

    @Test
    public void untrustedCertificateGivesTheSecurityText() throws Exception {
        // Replaces the rig's server with one using another key. The test relies on the client
        // rejecting that certificate, which ApiService reports with the security text below.
        StandInServer.start("stubs/untrusted.p12");

        assertEquals("Connection security error. Please check your internet connection and try again.",
                fail(cb -> api.login("9876543210", "secret", "device-1", "Pixel", cb)));
    }
}
