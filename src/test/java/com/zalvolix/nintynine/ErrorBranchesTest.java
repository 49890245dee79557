/*
 * Sets the server's reply for a path, then checks the text that the call passes to onError. The
 * cases show each method choosing its own wording. Some pick a field from a JSON body, one joins
 * validation messages, some return the raw body, and others use fixed text that ignores the body.
 */
package com.zalvolix.nintynine;

import static org.junit.Assert.assertEquals;

import appserver.StandInServer;

import org.junit.Test;

/**
 * The error messages that the calls build when the server answers with an error.
 */
public class ErrorBranchesTest extends StandInRig {

    @Test
    public void registerFcmTokenIsSilentOnlyOn404() throws Exception {
        // A 404 here should reach neither callback. The result, collected with a 1500 wait, is
        // checked only at the end of the test.
        StandInServer.answer("/api2/register-fcm-token", 404, "{\"message\": \"Not found\"}");
        Result silent = run(cb -> api.registerFCMToken(SESSION, "fcm-token-1", cb), 1500);

        StandInServer.answer("/api2/register-fcm-token", 500, "{\"message\": \"Token rejected\"}");
        // For any other failure status the "message" field of the body becomes the error.
        assertEquals("Token rejected", fail(cb -> api.registerFCMToken(SESSION, "fcm-token-1", cb)));
        assertEquals(0, silent.calls);
    }

    @Test
    public void manualPaymentMessages() throws Exception {
        StandInServer.answer("/api2/payment-requests", 400, "{\"msg\": \"No such user\"}");
        // With no "message" key, the "msg" field is used.
        assertEquals("No such user", fail(cb -> api.getPaymentRequests(SESSION, "7", cb)));

        StandInServer.answer("/api2/create-payment-request", 422,
                "{\"message\": \"Invalid\", \"errors\": {\"amount\": [\"Too low\"], \"deposit_mode\": [\"Required\"]}}");
        // When an "errors" object is present, its messages are joined with newlines in the order
        // of the fields, so "Too low\nRequired", and the top-level "Invalid" is ignored.
        assertEquals("Too low\nRequired", fail(cb -> api.createPaymentRequest(SESSION, 1, "", "", "", "", cb)));

        StandInServer.answer("/api2/manual-payment-details", 500, "<html>Fatal error</html>");
        // A 500 reply whose body is not JSON is replaced by this fixed text.
        assertEquals("Server error occurred. Please try again later or contact support.",
                fail(cb -> api.getManualPaymentDetails(SESSION, "7", cb)));
    }

    @Test
    public void createPaymentRequestWithAuthFalseEndsInItsError() throws Exception {
        StandInServer.answer("/api2/create-payment-request", 200, "{\"auth\": false, \"error\": \"Token invalid\"}");
        // A 200 reply that carries "auth": false still ends in onError, with the "error" field as
        // the message.
        assertEquals("Token invalid", fail(cb -> api.createPaymentRequest(SESSION, 200.5, "upi", "", "", "", cb)));
    }

    @Test
    public void messagesBuiltFromStatusOrBody() throws Exception {
        StandInServer.answer("/api2/place-bet", 422, "{\"error\": \"Market closed\"}");
        // The "Market closed" body is ignored, and the message is built from the status alone: 422
        // gives "(HTTP 422)".
        assertEquals("Place bet failed (HTTP 422)", fail(cb -> api.placeBet("1", "10", "KALYAN", SESSION, "", "", cb)));

        StandInServer.answer("/api2/get_config", 503, "Maintenance");
        // The plain-text body is put after "Network error: ".
        assertEquals("Network error: Maintenance", fail(cb -> api.getConfig(1, "hash-1", cb)));

        StandInServer.answer("/api2/home", 500, "{\"error\": \"Wallet locked\"}");
        // The raw body is returned verbatim, JSON braces and all.
        assertEquals("{\"error\": \"Wallet locked\"}", fail(cb -> api.updateMPIN(SESSION, "4321", "1", cb)));

        StandInServer.answer("/api2/starline", 502, "Bad gateway");
        assertEquals("Bad gateway", fail(cb -> api.getStarline(SESSION, cb)));

        StandInServer.answer("/api2/verify_direct_upi", 400, "{\"status\": false}");
        // A "status": false body yields fixed text, and so does the referral status check below,
        // whose "Database down" message is not used.
        assertEquals("Payment verification failed", fail(cb -> api.verifyDirectUpi(SESSION, "hash-1", "", "", "", cb)));

        StandInServer.answer("/api2/checkReferralStatus", 500, "{\"message\": \"Database down\"}");
        assertEquals("Failed to check referral status", fail(api::checkReferralStatus));
    }
}
