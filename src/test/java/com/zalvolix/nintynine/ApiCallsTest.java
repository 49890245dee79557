/*
 * Drives every ApiService call through the test rig and checks what reached the server. For each
 * call, assertSent is given a path, either SESSION or null, and the expected JSON body, written
 * with single quotes. In these bodies '$S' stands wherever SESSION was passed in. The expectations
 * also record each method's body-shaping rules: which empty arguments drop their key, which
 * arguments are upper-cased or trimmed, which values go out as numbers or strings, and when stored
 * login values are used.
 */
package com.zalvolix.nintynine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * One test per group of calls: each call reaches the stand-in as its method builds it, and the reply comes back.
 */
public class ApiCallsTest extends StandInRig {

    private static final String MOBILE = "9876543210";

    @Test
    public void signUpAndSignIn() throws Exception {
        assertSent(ok(cb -> api.sendOtp(MOBILE, "register", cb)), "/api2/sendOTP", null,
                "{'mobile':'9876543210','type':'register'}");
        assertSent(ok(cb -> api.verifyOtp(MOBILE, "123456", "register", cb)), "/api2/verifyOTP", null,
                "{'mobile':'9876543210','otp':'123456','type':'register'}");
        assertSent(ok(cb -> api.register("Asha", "asha@example.com", MOBILE, "secret", "ab12", "device-1", "Pixel 8", cb)),
                "/api2/register", null, "{'name':'Asha','email':'asha@example.com','mobile':'9876543210',"
                        + "'password':'secret','referral_code':'ab12','deviceid':'device-1','device_info':'Pixel 8'}");
        assertSent(ok(cb -> api.login(MOBILE, "secret", "device-1", "Pixel 8", cb)), "/api2/login", null,
                "{'mobile':'9876543210','password':'secret','deviceid':'device-1','device_info':'Pixel 8'}");
        assertSent(ok(cb -> api.updatePassword("newsecret", SESSION, "654321", cb)), "/api2/updatePassword", null,
                "{'password':'newsecret','session':'$S','otp':'654321'}");
        // An empty OTP removes the "otp" key from the body entirely rather than sending an empty
        // string. The same rule holds for verifyForgotOtp.
        assertSent(ok(cb -> api.updatePassword("newsecret", SESSION, "", cb)), "/api2/updatePassword", null,
                "{'password':'newsecret','session':'$S'}");
        assertSent(ok(cb -> api.sendForgotOtp(MOBILE, cb)), "/api2/forgotOTP", null, "{'mobile':'9876543210'}");
        assertSent(ok(cb -> api.verifyForgotOtp(MOBILE, "", cb)), "/api2/verifyForgotOTP", null,
                "{'mobile':'9876543210'}");
        assertSent(ok(cb -> api.verifyForgotOtp(MOBILE, "111222", cb)), "/api2/verifyForgotOTP", null,
                "{'mobile':'9876543210','otp':'111222'}");
    }

    @Test
    public void appConfigAndRules() throws Exception {
        // Like the sign-in calls and the calls checked later (getHomeData, applyReferralCode,
        // getReferralStats, validateReferralCode, checkReferralStatus, getStarline, getJackpot and
        // getDepositInfo), this one is expected with null rather than SESSION.
        assertSent(ok(cb -> api.getGameRules(SESSION, cb)), "/api2/game-rules", null, "{'session':'$S'}");
    }

    @Test
    public void home() throws Exception {
        // new_notification and the wallet go out as JSON numbers (0 and 80.25), while the MPIN
        // goes out as the string '1111'.
        assertSent(ok(cb -> api.getHome(SESSION, "1111", 0, 80.25, cb)), "/api2/home", SESSION,
                "{'session':'$S','new_notification':0,'wallet':80.25,'mpin':'1111'}");
        // getHomeData posts to the same /api2/home path as getHome, but sends only the session and
        // is expected with null.
        assertSent(ok(cb -> api.getHomeData(SESSION, cb)), "/api2/home", null, "{'session':'$S'}");
        // With an empty MPIN argument and no stored MPIN, the body has no "mpin" key. An empty
        // hash is left out as well.
        assertSent(ok(cb -> api.getHome2Data(SESSION, "", "", cb)), "/api2/home2", SESSION,
                "{'session':'$S','new_notification':0}");
        storeLogin(AuthManager.KEY_MPIN, "2222");
        // The MPIN argument is again empty, yet the body carries '2222', read from the value
        // stored under AuthManager.KEY_MPIN. The non-empty hash 'hash-1' is added after it.
        assertSent(ok(cb -> api.getHome2Data(SESSION, "", "hash-1", cb)), "/api2/home2", SESSION,
                "{'session':'$S','new_notification':0,'mpin':'2222','hash':'hash-1'}");
        // updateMPIN posts to /api2/home. Here new_notification is the string '0', unlike the
        // number 0 that getHome sends.
        assertSent(ok(cb -> api.updateMPIN(SESSION, "4321", "", cb)), "/api2/home", SESSION,
                "{'session':'$S','mpin':'4321','new_notification':'0'}");
    }

    @Test
    public void mpin() throws Exception {
        assertSent(ok(cb -> api.setMpin(SESSION, "1234", cb)), "/api2/set_mpin", SESSION,
                "{'session':'$S','mpin':'1234'}");
        assertSent(ok(cb -> api.verifyMpin(SESSION, "1234", cb)), "/api2/verify_mpin", SESSION,
                "{'session':'$S','mpin':'1234'}");
        assertSent(ok(cb -> api.updateMpin(SESSION, "1234", "5678", cb)), "/api2/update_mpin", SESSION,
                "{'session':'$S','current_mpin':'1234','new_mpin':'5678'}");
        assertSent(ok(cb -> api.getMpinStatus(SESSION, cb)), "/api2/mpin_status", SESSION, "{'session':'$S'}");
    }

    @Test
    public void referral() throws Exception {
        // The referral code is upper-cased, so 'ab12cd' goes out as 'AB12CD'. validateReferralCode
        // does the same, while register sends 'ab12' unchanged.
        assertSent(ok(cb -> api.applyReferralCode(SESSION, "ab12cd", cb)), "/api2/applyReferralCode", null,
                "{'session':'$S','referral_code':'AB12CD'}");
        assertSent(ok(cb -> api.getReferral(SESSION, cb)), "/api2/getReferral", SESSION, "{'session':'$S'}");
        assertSent(ok(cb -> api.getReferralStats(SESSION, cb)), "/api2/getReferralStats", null, "{'session':'$S'}");
        assertSent(ok(cb -> api.validateReferralCode("xy9", cb)), "/api2/validateReferralCode", null,
                "{'referral_code':'XY9'}");
        // This is the only call here that sends neither a session nor any field, so its body is
        // {}.
        assertSent(ok(cb -> api.checkReferralStatus(cb)), "/api2/checkReferralStatus", null, "{}");
    }

    @Test
    public void marketsAndResults() throws Exception {
        assertSent(ok(cb -> api.getRate(SESSION, cb)), "/api2/rate", SESSION, "{'session':'$S'}");
        assertSent(ok(cb -> api.getMarketList(SESSION, cb)), "/api2/market-list", SESSION, "{'session':'$S'}");
        assertSent(ok(cb -> api.getBellNotifications(SESSION, cb)), "/api2/bell-notifications", SESSION,
                "{'session':'$S'}");
        assertSent(ok(cb -> api.getStarline(SESSION, cb)), "/api2/starline", null, "{'session':'$S'}");
        assertSent(ok(cb -> api.getJackpot(SESSION, cb)), "/api2/jackpot", null, "{'session':'$S'}");
        // The two dates go out under "date" and "type", in the order they are passed.
        assertSent(ok(cb -> api.getResultHistory(SESSION, "2026-12-01", "2026-12-15", cb)), "/api2/result-history",
                SESSION, "{'session':'$S','date':'2026-12-01','type':'2026-12-15'}");
    }

    @Test
    public void betting() throws Exception {
        // Empty types and timing are not dropped. They are sent as JSON nulls, so both keys are
        // always present.
        assertSent(ok(cb -> api.placeBet("123", "50", "KALYAN", SESSION, "", "", cb)), "/api2/place-bet", SESSION,
                "{'number':'123','amount':'50','market':'KALYAN','session':'$S','types':null,'timing':null}");
        assertSent(ok(cb -> api.placeBet("7", "10", "STARLINE", SESSION, "single", "10:00 AM", cb)), "/api2/place-bet",
                SESSION, "{'number':'7','amount':'10','market':'STARLINE','session':'$S','types':'single','timing':'10:00 AM'}");
    }

    @Test
    public void histories() throws Exception {
        // An empty type argument leaves the "type" key out. The user id and page go out as
        // numbers.
        assertSent(ok(cb -> api.getPassbook(SESSION, 7, 2, "", cb)), "/api2/passbook", SESSION,
                "{'session':'$S','user':7,'current_page':2}");
        assertSent(ok(cb -> api.getPassbook2(SESSION, 7, 2, 25, "credit", cb)), "/api2/passbook2", SESSION,
                "{'session':'$S','user':7,'current_page':2,'per_page':25,'type':'credit'}");
        assertSent(ok(cb -> api.getWinBetHistory(SESSION, 7, 1, 10, cb)), "/api2/win-bet-history", SESSION,
                "{'session':'$S','user':7,'current_page':1,'per_page':10}");
        assertSent(ok(cb -> api.getBetHistory(SESSION, 7, 1, 10, "main", cb)), "/api2/bet-history", SESSION,
                "{'session':'$S','user':7,'current_page':1,'per_page':10,'type':'main'}");
        // The selected games " 1,2 " are trimmed to '1,2'. The three true flags show up as
        // 'win':'1', 'pending':'1' and a numeric FRESH_DATA of 1, and the false flag adds no key.
        // The path is /api2/games with type 'starline'.
        assertSent(ok(cb -> api.getStarlineBidHistory(SESSION, 7, 3, " 1,2 ", true, false, true, true, cb)),
                "/api2/games", SESSION, "{'session':'$S','user':7,'type':'starline','page':3,"
                        + "'selected_games':'1,2','win':'1','pending':'1','FRESH_DATA':1}");
        // A selection of only spaces trims to empty and is left out. The win history always sends
        // 'win':'1'.
        assertSent(ok(cb -> api.getStarlineWinHistory(SESSION, 7, 1, "  ", cb)), "/api2/games", SESSION,
                "{'session':'$S','user':7,'type':'starline','win':'1','page':1}");
        // per_page is 20 even though no page size is passed. The three true flags among the six
        // become 'loss', 'open' and 'close', each '1', and the empty filter adds nothing.
        assertSent(ok(cb -> api.getJackpotBidHistory(SESSION, 7, 1, "", false, true, false, true, true, false, cb)),
                "/api2/jackpot-bet-history", SESSION,
                "{'session':'$S','user':7,'current_page':1,'per_page':20,'loss':'1','open':'1','close':'1'}");
        assertSent(ok(cb -> api.getJackpotBetHistoryPage(SESSION, 7, 2, 15, "", cb)), "/api2/jackpot-bet-history",
                SESSION, "{'session':'$S','user':7,'current_page':2,'per_page':15}");
        assertSent(ok(cb -> api.getJackpotWinBetHistory(SESSION, 7, 1, 10, cb)), "/api2/jackpot-win-bet-history",
                SESSION, "{'session':'$S','user':7,'current_page':1,'per_page':10}");
        assertSent(ok(cb -> api.getDepositHistory(SESSION, 7, cb)), "/api2/deposit-history", SESSION,
                "{'session':'$S','user':7}");
        assertSent(ok(cb -> api.getDepositHistory2(SESSION, 7, cb)), "/api2/deposit-history2", SESSION,
                "{'session':'$S','user':7}");
        assertSent(ok(cb -> api.getDepositHistory3(SESSION, 7, "upi", cb)), "/api2/deposit-history3", SESSION,
                "{'session':'$S','user':7,'type':'upi'}");
        // getDepositInfo is expected with null, unlike the other deposit histories.
        assertSent(ok(cb -> api.getDepositInfo(SESSION, 7, cb)), "/api2/deposit-info", null,
                "{'session':'$S','user':7}");
    }

    @Test
    public void pushToken() throws Exception {
        // device_type is always 'android'. The caller never supplies it.
        assertSent(ok(cb -> api.registerFCMToken(SESSION, "fcm-token-1", cb)), "/api2/register-fcm-token", SESSION,
                "{'session':'$S','fcm_token':'fcm-token-1','device_type':'android'}");
    }

    @Test
    public void withdraw() throws Exception {
        // Both the user id and the amount go out as numbers: 7 and 500.5.
        assertSent(ok(cb -> api.createWithdrawRequest(SESSION, 7, 500.5, cb)), "/api2/withdraw", SESSION,
                "{'session':'$S','user':7,'amount':500.5}");
        assertSent(ok(cb -> api.getWithdrawHistory(SESSION, 7, cb)), "/api2/withdraw-requests", SESSION,
                "{'session':'$S','user':7}");
        assertSent(ok(cb -> api.getWithdrawInfo(SESSION, 7, cb)), "/api2/withdraw-info", SESSION,
                "{'session':'$S','user':7}");
        assertSent(ok(cb -> api.getWithdrawDetails(SESSION, 7, cb)), "/api2/withdraw-details-get", SESSION,
                "{'session':'$S','user':7}");
        // This call reuses the /api2/sendOTP path with type 'update_bank', and is sent without a
        // session.
        assertSent(ok(cb -> api.sendWithdrawDetailsOtp(MOBILE, cb)), "/api2/sendOTP", null,
                "{'mobile':'9876543210','type':'update_bank'}");
        // An empty OTP drops the "otp" key. Every other field is always sent: empty ones stay '',
        // and the null paytm also goes out as ''.
        assertSent(ok(cb -> api.updateWithdrawDetails(SESSION, 7, "", "asha@upi", "12345678", "Asha", "",
                        "SBIN0001", "SBI", "", null, MOBILE, cb)), "/api2/withdraw-details-update", SESSION,
                "{'session':'$S','user':7,'upi':'asha@upi','acno':'12345678','name':'Asha','branch':'',"
                        + "'ifsc':'SBIN0001','bank':'SBI','phonepe':'','paytm':'','gpay':'9876543210'}");
        // A non-empty OTP is sent first, and all the empty bank fields are still sent as ''.
        assertSent(ok(cb -> api.updateWithdrawDetails(SESSION, 7, "246810", "", "", "", "", "", "", "", "", "", cb)),
                "/api2/withdraw-details-update", SESSION, "{'session':'$S','user':7,'otp':'246810','upi':'','acno':'',"
                        + "'name':'','branch':'','ifsc':'','bank':'','phonepe':'','paytm':'','gpay':''}");
    }

    @Test
    public void manualPayment() throws Exception {
        String image = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk";
        // Here the user id is a string, '7', and not a number as in the history calls.
        assertSent(ok(cb -> api.getManualPaymentDetails(SESSION, "7", cb)), "/api2/manual-payment-details", SESSION,
                "{'session':'$S','user':'7'}");
        assertSent(ok(cb -> api.getManualPaymentDetailsBySession(SESSION, cb)), "/api2/manual-payment-details",
                SESSION, "{'session':'$S'}");
        // The user field carries the same value as the session. A bare image string is sent
        // exactly as given.
        assertSent(ok(cb -> api.createPaymentRequest(SESSION, 200.5, "upi", "TX1234567890", image, "paid", cb)),
                "/api2/create-payment-request", SESSION, "{'session':'$S','user':'$S','amount':200.5,"
                        + "'deposit_mode':'upi','transaction_id':'TX1234567890','image':'" + image + "','note':'paid'}");
        // An image that already begins with "data:image/png;base64," comes back unchanged in the
        // echoed body, so the prefix is not added a second time.
        assertEquals("data:image/png;base64,iVBORw0KGgo=", ok(cb -> api.createPaymentRequest(SESSION, 200.5, "upi", "",
                "data:image/png;base64,iVBORw0KGgo=", "", cb)).getJSONObject("received").getString("image"));
        assertSent(ok(cb -> api.cancelPayment(SESSION, "pay-9", cb)), "/api2/update-payment/cancel", SESSION,
                "{'payment_id':'pay-9'}");
        assertSent(ok(cb -> api.getPaymentRequests(SESSION, "7", cb)), "/api2/payment-requests", SESSION,
                "{'session':'$S','user':'7'}");
        assertSent(ok(cb -> api.getPaymentRequests(SESSION, cb)), "/api2/payment-requests", SESSION,
                "{'session':'$S'}");
    }

    @Test
    public void upi() throws Exception {
        // hash_key comes first in this body, and the user is not sent. startDirectUpi sends both
        // the user and the hash key.
        assertSent(ok(cb -> api.startDirectUpiSimple(SESSION, "hash-key", 99.5, "upi", cb)), "/api2/start_direct_upi",
                SESSION, "{'hash_key':'hash-key','session':'$S','amount':99.5,'type':'upi'}");
        // An empty ref_no is dropped, and the bare image is sent with a "data:image/png;base64,"
        // prefix. The slash appears escaped as "\/" in the serialised JSON.
        assertSent(ok(cb -> api.verifyDirectUpi(SESSION, "hash-1", "", "REF1", "QUJD", cb)), "/api2/verify_direct_upi",
                SESSION, "{'session':'$S','hash':'hash-1','ref_id':'REF1','image':'data:image\\/png;base64,QUJD'}");
        // With an empty ref_id and an empty image, only ref_no is added to the session and hash.
        assertSent(ok(cb -> api.verifyDirectUpi(SESSION, "hash-1", "RN1", "", "", cb)), "/api2/verify_direct_upi",
                SESSION, "{'session':'$S','hash':'hash-1','ref_no':'RN1'}");
        // This variant sends no session key, and passes the image through without a prefix.
        assertSent(ok(cb -> api.verifyDirectUpiHash(SESSION, "hash-1", "RN1", "", "QUJD", cb)),
                "/api2/verify_direct_upi", SESSION, "{'hash':'hash-1','ref_no':'RN1','image':'QUJD'}");
    }

    @Test
    public void gateway() throws Exception {
        // The gateway name becomes the last path segment under /gateway/ rather than /api2/, and
        // the body holds only the amount.
        assertSent(ok(cb -> api.callGateway(SESSION, "upigw", 300.5, cb)), "/gateway/upigw", SESSION,
                "{'amount':300.5}");
        assertSent(ok(cb -> api.startGatewayPayment(SESSION, "7", 300.5, "imb", cb)), "/gateway/imb", SESSION,
                "{'session':'$S','user':'7','amount':300.5,'type':'imb'}");
        assertSent(ok(cb -> api.getGatewayLimit(SESSION, cb)), "/api2/gateway-limit", SESSION, "{'session':'$S'}");
        // Both limit methods reach the same path with the same body.
        assertSent(ok(cb -> api.getGatewayLimits(SESSION, cb)), "/api2/gateway-limit", SESSION, "{'session':'$S'}");
        assertSent(ok(cb -> api.verifyImbPayment(SESSION, "ORD1", cb)), "/api2/payment/callback/imb", SESSION,
                "{'session':'$S','order_id':'ORD1'}");
    }

    @Test
    public void profile() throws Exception {
        // The body carries no session field; SESSION appears only as the third argument.
        // updateProfile and cancelPayment are the same.
        assertSent(ok(cb -> api.submitIdea(SESSION, "More markets", cb)), "/api2/submit-idea", SESSION,
                "{'idea':'More markets'}");
        assertSent(ok(cb -> api.updateProfile(SESSION, "Asha", "asha@example.com", cb)), "/api2/update-profile",
                SESSION, "{'name':'Asha','email':'asha@example.com'}");
    }

    @Test
    public void urlHelpers() {
        assertEquals("app-server.example", ApiService.extractDomain());
        assertEquals("https://app-server.example/api2/", ApiService.getBaseUrl());
        assertEquals("https://app-server.example", ApiService.getHostRoot());
    }
}
