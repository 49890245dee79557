/*
 * Client for the app's JSON backend, built on Volley. A lazily created singleton holds one
 * RequestQueue on the application context. Each public method builds a JSONObject body, posts it
 * to a path under BASE_URL (or to a gateway path beside it) and reports the result through
 * ApiCallback.onSuccess or onError. Most request methods first call checkNetworkAndShowDialog,
 * which refuses to send on a rooted device, an active VPN or no connectivity, shows a dialog on
 * the tracked activity and reports an error instead. Many requests add an X-Session-Token header
 * through an anonymous getHeaders override. Home and starline responses pass through
 * wrapWithSessionCheck, which turns session-expiry markers inside a successful body into onError
 * plus a SessionManager call.
 */
package com.zalvolix.nintynine;

import a.b.c.StringDecryptor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Service for handling all API calls with Volley
 */
public class ApiService {

    /**
     * Log tag for most requests; the jackpot and starline game calls log under the two tags below,
     * so their traffic can be filtered separately in logcat.
     */
    private static final String TAG = "ApiService";
    private static final String TAG_JACKPOT = "JackpotAPI";
    private static final String TAG_STARLINE = "StarlineAPI";
    private static final String ENCRYPTED_WHATSAPP_NUMBER = StringDecryptor.getWhatsAppNumber();
    private static final String BASE_URL = "https://app-server.example/api2/";
    
    // Method to extract the domain from BASE_URL
    public static String extractDomain() {
        try {
            // Remove "https://"
            String baseUrl = BASE_URL.substring(8);
            // Remove path (everything after first /)
            if (baseUrl.contains("/")) {
                // The first "/" after the host marks the start of the path, so everything before
                // it is the host, including any ":port" part.
                return baseUrl.substring(0, baseUrl.indexOf("/"));
            }
            // Reached only when the base has no path after the host at all.
            return baseUrl;
        } catch (Exception e) {
            Log.e(TAG, "Error extracting domain from BASE_URL", e);
            // The fallback is the same host the current BASE_URL yields, so callers get the same
            // value on both paths.
            return "app-server.example"; // Fallback
        }
    }

    /**
     * Returns the base with its trailing slash, ready for a path to be appended directly.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    // BASE_URL without the trailing "/api2/" path
    public static String getHostRoot() {
        try {
            String root = BASE_URL.substring(0, BASE_URL.length() - 1);
            if (root.toLowerCase().endsWith("/api2")) {
                return root.substring(0, root.length() - 5);
            }
            return root;
        } catch (Exception e) {
            // Only reached if the substring arithmetic throws; the unmodified base is returned,
            // trailing slash included.
            return BASE_URL;
        }
    }
    
    /**
     * The single shared client created by getInstance. It is static, so it lives as long as the
     * process and not as long as any one activity.
     */
    private static ApiService instance;
    /**
     * One Volley queue serves every request this class sends. It is built with the HurlStack from
     * VolleySSLHelper, so all traffic uses that TLS configuration.
     */
    private RequestQueue requestQueue;
    /**
     * Always the application context (see the constructor), so the static singleton keeps no
     * activity alive. The security and connectivity helpers and AuthManager are read through it.
     */
    private Context context;

    /**
     * Private so that construction happens only through getInstance. Volley.newRequestQueue also
     * starts the queue's dispatcher threads here.
     */
    private ApiService(Context context) {
        // Converting to the application context here means the context passed on the first
        // getInstance call is never stored itself, only its application.
        this.context = context.getApplicationContext();
        // Use configured SSL HurlStack for proper SSL/TLS support on API 24+
        requestQueue = Volley.newRequestQueue(this.context, VolleySSLHelper.createSSLHurlStack());
        Log.d(TAG, "ApiService initialized with SSL support for API 24+");
    }
    
    /**
     * Synchronized so that two threads racing on first use cannot build two queues. The context
     * argument matters only on the very first call; every later call returns the existing
     * instance, whatever context it passes.
     */
    public static synchronized ApiService getInstance(Context context) {
        if (instance == null) {
            instance = new ApiService(context);
        }
        return instance;
    }
    
    /**
     * Check if device is connected to network and show no internet dialog if not.
     * Also checks for root, hacking apps, and VPN usage.
     * Returns true if connected and no security threats, false otherwise (after showing appropriate dialog).
     * The API call should NOT proceed if this returns false.
     */
    private boolean checkNetworkAndShowDialog(ApiCallback callback) {
        // First check for root and hacking protection
        if (RootDetectionHelper.isDeviceRooted(context)) {
            // The checks run in a fixed order: root and hacking apps, then VPN, then connectivity.
            // The first failing check shows its dialog, calls onError once and returns false, so
            // the later checks are skipped for that call.
            Log.e(TAG, "✗✗✗ SECURITY THREAT DETECTED (Root/Hacking Apps) - API call blocked ✗✗✗");
            // Show root detection dialog using the helper
            Activity activity = getCurrentActivity();
            // Dialogs must be shown on the UI thread. runOnUiThread runs the lambda at once when
            // already on the main thread, and otherwise posts it.
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // The captured activity may have finished by the time the posted lambda runs;
                    // nothing here checks for that.
                    RootDialog.show(activity);
                });
            } else {
                // Fallback: look up the current activity again on the main thread
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    // When no activity is tracked right now, the main-thread post looks one up
                    // again later. If there is still none, showRootDialogSafely shows nothing and
                    // only onError reports the block.
                    showRootDialogSafely();
                });
            }
            // A null callback is tolerated here. When non-null, onError runs synchronously, before
            // the request method returns and before any posted dialog appears.
            if (callback != null) {
                callback.onError("Security threat detected. App cannot proceed.");
            }
            // False makes every calling request method return at once, so no body is built and
            // nothing is queued.
            return false;
        }
        
        // Check for VPN
        if (VpnDetectionHelper.isVpnActive(context)) {
            Log.e(TAG, "✗✗✗ VPN DETECTED - API call blocked ✗✗✗");
            // Show VPN dialog using the VpnDialog helper
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // Same UI-thread rule as the root branch; the VPN dialog gets a retry callback.
                activity.runOnUiThread(() -> {
                    // Show VPN dialog directly with retry callback
                    VpnDialog.show(activity, new VpnDialog.RetryCallback() {
                        @Override
                        public void onRetry() {
                            // Tapping retry only logs; this class does not re-send the blocked
                            // request, so the screen that called must try again itself.
                            Log.d(TAG, "User clicked retry in VPN dialog");
                        }
                    });
                });
            } else {
                // Fallback: look up the current activity again on the main thread
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    // This fallback uses the one-argument VpnDialog.show, so the dialog shown on
                    // this path has no retry callback attached.
                    showVpnDialogSafely();
                });
            }
            if (callback != null) {
                // The message is a fixed sentence, so callers can show it directly.
                callback.onError("VPN is enabled. Please disable VPN to continue.");
            }
            return false;
        }
        
        // Check for internet connectivity
        if (!NetworkConnectivityHelper.isConnected(context)) {
            // Connectivity is checked last, only after the root and VPN checks have both passed.
            Log.e(TAG, "✗✗✗ NO INTERNET CONNECTION - API call blocked ✗✗✗");
            // Show no internet dialog using the helper
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // The no-internet dialog also carries a retry callback that only logs.
                activity.runOnUiThread(() -> {
                    // Show no internet dialog directly with retry callback
                    NoInternetDialog.show(activity, new NoInternetDialog.RetryCallback() {
                        @Override
                        public void onRetry() {
                            // As with the VPN dialog, retry here does not re-issue any request.
                            Log.d(TAG, "User clicked retry in no internet dialog");
                        }
                    });
                });
            } else {
                // Fallback: look up the current activity again on the main thread
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    // Deferred lookup, as in the other two branches; with no activity at run time
                    // nothing is shown.
                    showNoInternetDialogSafely();
                });
            }
            if (callback != null) {
                // Sent even when no dialog could be shown, so callers always learn that the call
                // was blocked.
                callback.onError("No internet connection. Please check your network settings.");
            }
            return false;
        }
        
        // All three checks passed; only now may the calling method build and queue its request.
        return true;
    }
    
    /**
     * Get current activity from MyApplication
     */
    private Activity getCurrentActivity() {
        try {
            // MyApplication tracks the foreground activity. A missing application instance or any
            // exception gives null, which callers treat as "no dialog can be shown right now".
            MyApplication app = MyApplication.getInstance();
            if (app != null) {
                return app.getCurrentActivity();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting current activity: " + e.getMessage(), e);
        }
        // Null is an expected result, not an error; every caller checks for it before showing UI.
        return null;
    }
    
    /**
     * Show root dialog safely using the helper method
     */
    private void showRootDialogSafely() {
        try {
            // Runs from a main-thread post, so the activity is looked up at run time instead of
            // being captured earlier. Any exception from showing the dialog is logged and
            // swallowed, so it cannot crash the main looper.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                RootDialog.show(activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing root dialog: " + e.getMessage(), e);
        }
    }
    
    /**
     * Show VPN dialog safely using the helper method
     */
    private void showVpnDialogSafely() {
        try {
            // Same pattern as the root dialog: a fresh lookup at run time, and failures are only
            // logged.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                VpnDialog.show(activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing VPN dialog: " + e.getMessage(), e);
        }
    }
    
    /**
     * Show no internet dialog safely using the helper method
     */
    private void showNoInternetDialogSafely() {
        try {
            // Same pattern again; this is the last fallback for the connectivity branch.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                NoInternetDialog.show(activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing no internet dialog: " + e.getMessage(), e);
        }
    }

    // ==================== AUTHENTICATION APIs ====================

    /**
     * Send OTP of the given type
     */
    public void sendOtp(String phone, String type, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // The body is {"mobile","type"}; type selects the OTP purpose on the server.
        // sendWithdrawDetailsOtp posts to this same endpoint with type "update_bank".
        JSONObject params = new JSONObject();
        try {
            // With Android's org.json, put with a null value removes the key, so a null phone or
            // type is simply left out of the body rather than sent as null.
            params.put("mobile", phone);
            params.put("type", type);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating sendOTP JSON body", e);
            // Only reachable if put rejects a value. The call then fails through onError without
            // touching the network, and the callback must be non-null here.
            callback.onError("Error creating sendOTP request");
            return;
        }
        // A plain JsonObjectRequest with no getHeaders override sends no session header; this
        // endpoint is called before any session exists.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "sendOTP",
                params,
                response -> {
                    Log.d(TAG, "SendOTP Response: " + response.toString());
                    // Any 2xx JSON body is handed on unchanged; failures the server reports inside
                    // the body must be checked by the caller.
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "SendOTP Error: " + error.toString());
                    // The server's response body is not read on this path, unlike login, which
                    // uses handleApiError; the text is only the prefix plus Volley's own message.
                    String errorMsg = "Send OTP failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        );
        // add() only queues the request. It runs on Volley's network threads, and its listeners
        // fire later, after this method has returned.
        requestQueue.add(request);
    }

    /**
     * Verify OTP of the given type
     */
    public void verifyOtp(String phone, String otp, String type, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Same shape as sendOtp with an extra "otp" field; nothing on this path logs the body, so
        // no masked copy is made.
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phone);
            // Sent as a string, so leading zeros in the code are kept.
            params.put("otp", otp);
            params.put("type", type);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating verifyOTP JSON body", e);
            callback.onError("Error creating verifyOTP request");
            return;
        }
        // No session header; the server matches the code by mobile and type.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "verifyOTP",
                params,
                response -> {
                    Log.d(TAG, "VerifyOTP Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "VerifyOTP Error: " + error.toString());
                    // As with sendOtp, only Volley's message is used and any server body is
                    // ignored.
                    String errorMsg = "Verify OTP failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        );
        requestQueue.add(request);
    }

    /**
     * Register new user
     */
    public void register(String name, String email, String mobile, String password, 
                        String referralCode, String deviceId, String deviceInfo, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // All seven fields are put as given; any null value removes its key, so for example a null
        // referralCode means no "referral_code" in the body.
        JSONObject params = new JSONObject();
        try {
            params.put("name", name);
            params.put("email", email);
            params.put("mobile", mobile);
            params.put("password", password);
            // The referral code is sent as typed here, while applyReferralCode and
            // validateReferralCode upper-case it first.
            params.put("referral_code", referralCode);
            params.put("deviceid", deviceId);
            params.put("device_info", deviceInfo);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating register JSON body", e);
            callback.onError("Error creating register request");
            return;
        }
        // Registration also carries no session header; the response is handed to the caller
        // unchanged.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "register",
                params,
                response -> {
                    Log.d(TAG, "Register Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Register Error: " + error.toString());
                    // Server text in an error body is not read on this path.
                    String errorMsg = "Registration failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        );
        requestQueue.add(request);
    }

    /**
     * Login user
     */
    public void login(String phone, String password, String deviceId, String deviceInfo, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // The body carries the device id and info together with the credentials; the body is never
        // logged here.
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phone);
            params.put("password", password);
            params.put("deviceid", deviceId);
            params.put("device_info", deviceInfo);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating login JSON body", e);
            callback.onError("Error creating login request");
            return;
        }
        // Login goes out without a session header and returns the server's JSON unchanged.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "login",
                params,
                response -> {
                    Log.d(TAG, "Login Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Login Error: " + error.toString());
                    // Unlike the OTP calls, the error goes through handleApiError, which prefers a
                    // message extracted from the server response and maps TLS failures to a fixed
                    // text. "Login failed" is used only when nothing can be extracted.
                    String errorMsg = handleApiError(error, "Login failed");
                    callback.onError(errorMsg);
                }
        );
        requestQueue.add(request);
    }

    /**
     * Update password
     */
    public void updatePassword(String password, String session, String otp, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // The URL is kept in a local so that the log line and the request use the same value.
        String url = BASE_URL + "updatePassword";
        
        Log.d(TAG, "Update Password API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("password", password);
            params.put("session", session);
            // The OTP is optional: a null or empty value leaves the key out of the body entirely.
            if (otp != null && !otp.isEmpty()) {
                params.put("otp", otp);
            }
            // Mask secrets before logging the body
            JSONObject loggedParams = new JSONObject(params.toString());
            loggedParams.put("password", "****");
            if (loggedParams.has("otp")) {
                // The OTP is masked only when it was actually added above.
                loggedParams.put("otp", "****");
            }
            Log.d(TAG, "Update Password Request Body: " + loggedParams.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating updatePassword JSON body", e);
            callback.onError("Error creating updatePassword request");
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Update Password Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Update Password Error: " + error.toString());
                    // networkResponse is null for failures that never got an HTTP reply, such as
                    // timeouts or refused connections, hence the check before reading the status
                    // code.
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Update Password Network Response Code: " + error.networkResponse.statusCode);
                        // new String(byte[]) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        Log.e(TAG, "Update Password Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMsg = "Update password failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        ) {
            // This override sets Content-Type and Accept only. The session travels in the body,
            // not as an X-Session-Token header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Get game rules/instructions from API
     * Parameters: session
     */
    public void getGameRules(String session, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Game rules are fetched with the session in the body and no custom headers.
        String url = BASE_URL + "game-rules";
        
        Log.d(TAG, "Game Rules API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            // Only the session is sent; logging it here writes the full token to logcat.
            params.put("session", session);
            Log.d(TAG, "Game Rules Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating game rules JSON body", e);
            callback.onError("Error creating game rules request");
            return;
        }
        
        // A plain request with no header override, so Volley's default headers apply.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Game Rules Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        // handleApiError gives the server's message when it can extract one,
                        // otherwise "Error loading game rules"; the failure is logged at warning
                        // level only.
                        String errorMsg = handleApiError(error, "Error loading game rules");
                        Log.w(TAG, "Game Rules API Error: " + errorMsg);
                        callback.onError(errorMsg);
                    }
            );
            
        requestQueue.add(request);
    }
    
    /**
     * Verify OTP for forgot password
     */
    public void verifyForgotOtp(String phone, String otp, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        String url = BASE_URL + "verifyForgotOTP";
        
        Log.d(TAG, "Verify Forgot OTP API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phone);
            // The OTP is optional; an empty one posts only the mobile number.
            if (otp != null && !otp.isEmpty()) {
                params.put("otp", otp);
            }
            // Mask the OTP before logging the body
            JSONObject loggedParams = new JSONObject(params.toString());
            if (loggedParams.has("otp")) {
                loggedParams.put("otp", "****");
            }
            Log.d(TAG, "Verify Forgot OTP Request Body: " + loggedParams.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating verifyForgotOTP JSON body", e);
            callback.onError("Error creating verifyForgotOTP request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Verify Forgot OTP Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Verify Forgot OTP Error: " + error.toString());
                        // The HTTP status and raw body are logged when the server answered at all.
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Verify Forgot OTP Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Verify Forgot OTP Network Response Data: " + new String(error.networkResponse.data));
                        }
                        // The caller gets Volley's message, not the server body that was just
                        // logged.
                        String errorMsg = "Verify forgot OTP failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            );
            
        requestQueue.add(request);
    }
    
    /**
     * Send OTP for forgot password
     */
    public void sendForgotOtp(String phone, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Forgot-password uses its own endpoint, separate from sendOTP.
        String url = BASE_URL + "forgotOTP";
        
        Log.d(TAG, "Send Forgot OTP API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phone);
            // Only the mobile is sent; there is nothing secret to mask.
            Log.d(TAG, "Send Forgot OTP Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating forgotOTP JSON body", e);
            callback.onError("Error creating forgotOTP request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Send Forgot OTP Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        // Log detailed error information
                        Log.e(TAG, "=== SEND FORGOT OTP API ERROR ===");
                        // Volley leaves getMessage null for many HTTP errors, hence the explicit
                        // "null" text in the log.
                        Log.e(TAG, "Error Message: " + (error.getMessage() != null ? error.getMessage() : "null"));
                        Log.e(TAG, "Error Class: " + error.getClass().getName());
                        // Phone number and URL are logged so that one failure can be matched to
                        // its request.
                        Log.e(TAG, "Mobile Number: " + phone);
                        Log.e(TAG, "API URL: " + url);
                        
                        // Headers, body and body length are all logged only when an HTTP response
                        // exists.
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Network Response Headers: " + error.networkResponse.headers);
                            Log.e(TAG, "Network Response Data: " + new String(error.networkResponse.data));
                            Log.e(TAG, "Network Response Data Length: " + error.networkResponse.data.length);
                        } else {
                            Log.e(TAG, "Network Response: null (No network response available)");
                        }
                        
                        // The cause usually holds the underlying I/O or TLS exception when there
                        // was no response.
                        if (error.getCause() != null) {
                            Log.e(TAG, "Error Cause: " + error.getCause().getMessage());
                            Log.e(TAG, "Error Cause Stack Trace:", error.getCause());
                        }
                        
                        // Passing the throwable as the third argument makes Log.e print the full
                        // stack trace.
                        Log.e(TAG, "Full Error Stack Trace:", error);
                        Log.e(TAG, "==================================");
                        
                        String errorMsg = error.getMessage();
                        // Provide more user-friendly error message
                        if (errorMsg == null || errorMsg.isEmpty()) {
                            // Null and empty messages both become this text. For example, an HTTP
                            // 500 with no message reaches the caller as "Send forgot OTP failed:
                            // Network error occurred".
                            errorMsg = "Network error occurred";
                        }
                        // The prefix is added after the fallback, so the caller always gets
                        // non-empty text after the colon.
                        errorMsg = "Send forgot OTP failed: " + errorMsg;
                        callback.onError(errorMsg);
                    }
            );
            
        requestQueue.add(request);
    }
    
    
    /**
     * Get app configuration from server
     * 
     * @param appVersion Version code as integer
     * @param hash Hash sent to the server for verification
     * @param callback API callback with success/error response
     */
    public void getConfig(int appVersion, String hash, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        JSONObject params = new JSONObject();
        try {
            // The version code goes out as a JSON number, not the version name string.
            params.put("app_version", appVersion); // Send version CODE as integer
            // A null hash removes the key, following org.json put semantics.
            params.put("hash", hash);

            // Log request details
            Log.d(TAG, "getConfig() - START");
            Log.d(TAG, "Method: POST");
            Log.d(TAG, "URL: " + BASE_URL + "get_config");
            Log.d(TAG, "VersionCode (param): " + appVersion);
            // Each BuildConfig read is wrapped so that any throwable while logging is ignored and
            // the request still goes out.
            try { Log.d(TAG, "BuildConfig.VERSION_NAME: " + BuildConfig.VERSION_NAME); } catch (Throwable ignored) {}
            try { Log.d(TAG, "BuildConfig.VERSION_CODE: " + BuildConfig.VERSION_CODE); } catch (Throwable ignored) {}
            // The mask keeps only the last four characters: "abcdef12" logs as "****ef12". A hash
            // of four or fewer characters logs as "****", and null logs as "null".
            Log.d(TAG, "Hash (masked): " + (hash == null ? "null" : (hash.length() <= 4 ? "****" : ("****" + hash.substring(hash.length() - 4)))));
            Log.d(TAG, "Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON body", e);

            callback.onError("Error creating request");
            return;
        }
        
        // The config request uses the same "get_config" path that was logged above, with the
        // headers below.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    BASE_URL + "get_config",
                    params,
                    response -> {
                        Log.d(TAG, "getConfig() - RESPONSE OK");
                        Log.d(TAG, "Response: " + response.toString());
                        // The server's JSON is passed on as is; what the caller reads from it is
                        // up to the caller.
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "getConfig() - ERROR: " + error);
                        // resp is null when no HTTP reply was received, so every read of it is
                        // guarded.
                        NetworkResponse resp = error.networkResponse;
                        if (resp != null) {
                            Log.e(TAG, "HTTP Code: " + resp.statusCode);
                            try {
                                Log.e(TAG, "Error Body: " + new String(resp.data));
                            } catch (Throwable ignored) {}
                        }
                        // Message precedence: Volley's message first, then the raw response body,
                        // then "unknown".
                        String m = error.getMessage();
                        // Example: a 403 with body {"msg":"x"} and no Volley message produces
                        // "Network error: {"msg":"x"}".
                        if (m == null && resp != null && resp.data != null) {
                            m = new String(resp.data);
                        }
                        // Every error from this call carries the "Network error: " prefix, even
                        // when it came from the server body.
                        String errorMsg = "Network error: " + (m != null ? m : "unknown");
                        callback.onError(errorMsg);
                    }
            ) {
                // Content-Type and Accept only; the config call needs no session.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    // Volley calls getHeaders on its network thread when it performs the request,
                    // so this line logs then, not at queue time.
                    Log.d(TAG, "Headers: " + headers.toString());
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    // ==================== HOME APIs ====================
    
    /**
     * Get home data
     */
    public void getHome(String sessionToken, String mpin, int newNotification, double wallet, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // The same "home" path is also used by getHomeData and updateMPIN, each with a different
        // body and response handling.
        String url = BASE_URL + "home";
        
        Log.d(TAG, "Home API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            // The session is sent twice, in the body and in the X-Session-Token header below.
            params.put("session", sessionToken);
            // new_notification goes out as an int and wallet as a JSON double, both passed through
            // from the caller.
            params.put("new_notification", newNotification);
            params.put("wallet", wallet);
            // Fall back to the stored MPIN from AuthManager when none is passed in
            String mpinToSend = mpin;
            if (mpin == null || mpin.isEmpty()) {
                // Reading the stored MPIN is guarded so that any failure inside AuthManager keeps
                // the MPIN the caller passed.
                try {
                    String storedMpin = AuthManager.getInstance(context).getMpin();
                    if (storedMpin != null && !storedMpin.isEmpty()) {
                        mpinToSend = storedMpin;
                    }
                } catch (Exception e) {
                    // Keep the passed-in MPIN
                }
            }
            // If neither the argument nor the store gives a non-empty MPIN, the "mpin" key is
            // omitted. Example: mpin "" with stored "1234" sends "1234"; mpin "" with nothing
            // stored sends no key.
            if (mpinToSend != null && !mpinToSend.isEmpty()) {
                params.put("mpin", mpinToSend);
            }

            // Mask the MPIN before logging the body
            JSONObject loggedParams = new JSONObject(params.toString());
            // Masked in the copy only, and only when an MPIN was actually added.
            if (loggedParams.has("mpin")) {
                loggedParams.put("mpin", "****");
            }
            Log.d(TAG, "Home Request Body: " + loggedParams.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating home JSON body", e);
            callback.onError("Error creating home request");
            return;
        }
        
        // The success listener is wrapWithSessionCheck, so a 2xx body reporting an expired session
        // reaches onError and SessionManager instead of onSuccess.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    wrapWithSessionCheck(callback),
                    error -> {
                        Log.e(TAG, "Home Volley Error: " + error.toString());
                        // The status code and raw body are logged only when the server actually
                        // replied.
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Home Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Home Network Response Data: " + new String(error.networkResponse.data));
                        }
                        // Transport errors keep only Volley's message; the server body was already
                        // logged above.
                        String errorMsg = "Home data failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The session header is captured from the method argument, so each request
                    // keeps the token it was built with.
                    headers.put("X-Session-Token", sessionToken);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }

    /**
     * Get home data with session only
     */
    public void getHomeData(String sessionToken, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Same "home" endpoint as getHome but with only the session: no MPIN, notification count,
        // wallet or session header.
        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating home JSON body", e);
            callback.onError("Error creating home request");
            return;
        }

        // No header override, so the session reaches the server only in the body.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "home",
                params,
                wrapWithSessionCheck(callback),
                error -> {
                    Log.e(TAG, "Home Error: " + error.toString());
                    // The same prefix as getHome, so callers cannot tell the two methods' errors
                    // apart by text.
                    String errorMsg = "Home data failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        );
        requestQueue.add(request);
    }
    
    
    // ==================== MPIN APIs ====================
    
    /**
     * Set MPIN
     */
    public void setMpin(String sessionToken, String mpin, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Sets the MPIN; the session goes in both the body and the header.
        String url = BASE_URL + "set_mpin";
        
        Log.d(TAG, "Set M-PIN API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
            // A null MPIN removes the key from the real body.
            params.put("mpin", mpin);

            // Mask the MPIN before logging the body
            JSONObject loggedParams = new JSONObject(params.toString());
            // The mask is applied without a has() check, so the log always shows "mpin":"****",
            // even when no MPIN is in the request.
            loggedParams.put("mpin", "****");
            Log.d(TAG, "Set M-PIN Request Body: " + loggedParams.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating set M-PIN JSON body", e);
            callback.onError("Error creating set M-PIN request");
            return;
        }
        
        // Failures log the HTTP status and body, then report Volley's message.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Set M-PIN Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Set M-PIN Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Set M-PIN Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Set M-PIN Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Set M-PIN failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The X-Session-Token header repeats the session that is already in the body.
                    headers.put("X-Session-Token", sessionToken);
                    headers.put("Content-Type", "application/json");

                    return headers;
                }
            };
        
        requestQueue.add(request);
    }

    /**
     * Verify MPIN
     */
    public void verifyMpin(String sessionToken, String mpin, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Verification uses the same body shape as setMpin.
        String url = BASE_URL + "verify_mpin";

        Log.d(TAG, "Verify M-PIN API URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
            // The MPIN is sent as a string, so leading zeros are kept.
            params.put("mpin", mpin);

            // Mask the MPIN before logging the body
            JSONObject loggedParams = new JSONObject(params.toString());
            // As in setMpin, the masked key appears in the log whether or not it was sent.
            loggedParams.put("mpin", "****");
            Log.d(TAG, "Verify M-PIN Request Body: " + loggedParams.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating verify M-PIN JSON body", e);
            callback.onError("Error creating verify M-PIN request");
            return;
        }

        // The raw server JSON goes to onSuccess; whether the MPIN matched must be read from it by
        // the caller.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Verify M-PIN Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Verify M-PIN Volley Error: " + error.toString());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Verify M-PIN Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Verify M-PIN Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMsg = "Verify M-PIN failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header carries the same token as the body.
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Change MPIN from the current one to a new one
     */
    public void updateMpin(String sessionToken, String currentMpin, String newMpin, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Changing the MPIN takes both the current and the new value.
        String url = BASE_URL + "update_mpin";

        Log.d(TAG, "Update M-PIN API URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
            // The server receives both PINs in the same body.
            params.put("current_mpin", currentMpin);
            params.put("new_mpin", newMpin);

            // Mask the MPINs before logging the body
            JSONObject loggedParams = new JSONObject(params.toString());
            // Both PIN fields are masked in the logged copy only.
            loggedParams.put("current_mpin", "****");
            loggedParams.put("new_mpin", "****");
            Log.d(TAG, "Update M-PIN Request Body: " + loggedParams.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating update M-PIN JSON body", e);
            callback.onError("Error creating update M-PIN request");
            return;
        }

        // Same error handling as the other MPIN calls: log the HTTP details, then report Volley's
        // message.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Update M-PIN Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Update M-PIN Volley Error: " + error.toString());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Update M-PIN Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Update M-PIN Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMsg = "Update M-PIN failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Get MPIN status
     */
    public void getMpinStatus(String sessionToken, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // The status check sends only the session.
        String url = BASE_URL + "mpin_status";

        Log.d(TAG, "M-PIN Status API URL: " + url);

        JSONObject params = new JSONObject();
        try {
            // The whole body is logged, session token included.
            params.put("session", sessionToken);
            Log.d(TAG, "M-PIN Status Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating M-PIN status JSON body", e);
            callback.onError("Error creating M-PIN status request");
            return;
        }

        // The server's JSON goes to onSuccess unchanged.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "M-PIN Status Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "M-PIN Status Volley Error: " + error.toString());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "M-PIN Status Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "M-PIN Status Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMsg = "M-PIN status failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Send MPIN through the home endpoint and store the returned wallet
     */
    public void updateMPIN(String sessionToken, String mpin, String newNotification, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // This posts to the same "home" endpoint as getHome, but its success path skips
        // wrapWithSessionCheck and stores the wallet instead.
        String url = BASE_URL + "home";

        Log.d(TAG, "Update MPIN API URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
            // The MPIN is sent exactly as given here; there is no fallback to the stored MPIN,
            // unlike getHome.
            params.put("mpin", mpin);
            // A null or empty count becomes the string "0"; here the value goes out as a JSON
            // string, while getHome sends an int.
            params.put("new_notification", newNotification != null && !newNotification.isEmpty() ? newNotification : "0");
        } catch (JSONException e) {
            Log.e(TAG, "Error creating updateMPIN JSON body", e);
            callback.onError("Error creating MPIN update request");
            return;
        }
        // Log the body with the MPIN masked
        try {
            // Logging sits in its own try block so that any failure there cannot stop the request;
            // the empty catch discards it.
            JSONObject loggedParams = new JSONObject(params.toString());
            if (loggedParams.has("mpin")) {
                loggedParams.put("mpin", "****");
            }
            Log.d(TAG, "Update MPIN Request Body: " + loggedParams.toString());
        } catch (Exception e) {
        }

        // The header override below adds the session token; the body already carries it.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Update MPIN Response: " + response.toString());
                    try {
                        // When the response has "wallet", AppConfig's stored balance is updated
                        // before the caller sees onSuccess.
                        if (response.has("wallet")) {
                            // getDouble also accepts numeric strings such as "250.5". A
                            // non-numeric value throws, the update is skipped silently, and
                            // onSuccess still runs.
                            AppConfig.getInstance(context).setWallet(response.getDouble("wallet"));
                        }
                    } catch (Exception e) {
                    }
                    // Reached on both paths, so the caller always gets the body even if storing
                    // the wallet failed.
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Update MPIN Volley Error: " + error);
                    // Volley's message is the starting value for the error text.
                    String errorMsg = error.getMessage();
                    // Any response body replaces Volley's message, so the caller may receive raw
                    // JSON or HTML text.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        errorMsg = new String(error.networkResponse.data);
                    }
                    // "Network error" is used only when there is neither a Volley message nor a
                    // response body.
                    callback.onError(errorMsg == null ? "Network error" : errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header repeats the session that is also in the body.
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    // ==================== REFERRAL APIs ====================
    
    /**
     * Apply referral code to user account
     */
    public void applyReferralCode(String sessionToken, String referralCode, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Applying a referral code identifies the user by the session in the body; no session
        // header is sent.
        String url = BASE_URL + "applyReferralCode";
        
        Log.d(TAG, "Apply Referral Code URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
            // The code is upper-cased before sending: "ab12cd" becomes "AB12CD". referralCode must
            // be non-null, since toUpperCase runs before any request exists and the JSONException
            // catch does not cover a null pointer.
            params.put("referral_code", referralCode.toUpperCase());
            
            Log.d(TAG, "Apply Referral Code Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating apply referral code request", e);
            // Every use of callback on this path is null-guarded, so a fire-and-forget call with
            // no callback is allowed.
            if (callback != null) {
                callback.onError("Failed to create request");
            }
            return;
        }
        
        // The server's JSON is handed on unchanged when a callback exists.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Apply Referral Code response: " + response.toString());
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    },
                    error -> {
                        // handleApiError prefers the server's message; the fixed fallback is used
                        // only when nothing can be extracted.
                        String errorMsg = handleApiError(error, "Failed to apply referral code");
                        Log.w(TAG, "Apply Referral Code error: " + errorMsg);
                        if (callback != null) {
                            callback.onError(errorMsg);
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    // Content-Type and Accept only; the session travels in the body alone.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    return headers;
                }
            };
            
        requestQueue.add(request);
    }

    /**
     * Get referral code of the user
     */
    public void getReferral(String sessionToken, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Fetches the user's own referral code; the session goes in both the body and the header.
        String url = BASE_URL + "getReferral";

        Log.d(TAG, "Referral API URL: " + url);
        // Logs only the first ten characters of the token. A non-null token must therefore be at
        // least ten characters long, or substring throws before the request is built.
        Log.d(TAG, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, 10) + "..." : "null"));

        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
            Log.d(TAG, "Referral Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        // Failures log Volley's message, the error and any HTTP details before reporting.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Referral Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Referral Volley Error: " + error.getMessage());
                    Log.e(TAG, "Referral Error Details: " + error.toString());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Referral Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Referral Network Response Data: " + new String(error.networkResponse.data));
                    }
                    // Only Volley's message reaches the caller, behind the "Referral code failed:
                    // " prefix.
                    String errorMsg = "Referral code failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                // Called by Volley when it sends the request, so this header log appears after the
                // "Adding Referral request" line below.
                Log.d(TAG, "Referral Headers: " + headers.toString());
                return headers;
            }
        };

        Log.d(TAG, "Adding Referral request to queue");
        requestQueue.add(request);
    }
    
    /**
     * Get referral statistics for user
     */
    public void getReferralStats(String sessionToken, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Referral statistics use a session-only body and no custom headers.
        String url = BASE_URL + "getReferralStats";
        
        JSONObject params = new JSONObject();
        try {
            // A null session removes the key, and the request is still sent.
            params.put("session", sessionToken);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating referral stats request", e);
            if (callback != null) {
                callback.onError("Error creating request");
            }
            return;
        }
        
        // Callback use is null-guarded on both paths, as in applyReferralCode.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Referral stats response: " + response.toString());
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                },
                error -> {
                    // handleApiError prefers the server's message and falls back to the fixed
                    // text.
                    String errorMsg = handleApiError(error, "Failed to load referral statistics");
                    Log.w(TAG, "Referral stats error: " + errorMsg);
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                }
        );
        
        requestQueue.add(request);
    }
    
    /**
     * Validate referral code (check if it's valid)
     */
    public void validateReferralCode(String referralCode, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Validation needs no session, so it can run before the user is logged in.
        String url = BASE_URL + "validateReferralCode";
        
        JSONObject params = new JSONObject();
        try {
            // Upper-cased like applyReferralCode; a null code throws here, before any request is
            // sent.
            params.put("referral_code", referralCode.toUpperCase());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating referral validation request", e);
            if (callback != null) {
                callback.onError("Error creating request");
            }
            return;
        }
        
        // A plain request with no header override.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Referral validation response: " + response.toString());
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                },
                error -> {
                    String errorMsg = handleApiError(error, "Failed to validate referral code");
                    Log.w(TAG, "Referral validation error: " + errorMsg);
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                }
        );
        
        requestQueue.add(request);
    }
    
    /**
     * Check referral status
     * POST /checkReferralStatus with an empty body
     */
    public void checkReferralStatus(ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // No session or user data is sent; the request carries an empty JSON object.
        String url = BASE_URL + "checkReferralStatus";
        
        Log.d(TAG, "Check Referral Status URL: " + url);
        
        // Empty POST body
        JSONObject params = new JSONObject();
        
        // With no header override and no body fields, the request carries no user identification
        // at all.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Check Referral Status response: " + response.toString());
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                },
                error -> {
                    Log.e(TAG, "Check Referral Status error: " + error.toString());
                    if (callback != null) {
                        // The fixed text replaces whatever the server or Volley reported; the
                        // details reach only the log.
                        callback.onError("Failed to check referral status");
                    }
                }
        );
        
        requestQueue.add(request);
    }

    /**
     * Get rate API
     */
    public void getRate(String sessionToken, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Rates are fetched with the session in both the body and the header.
        String url = BASE_URL + "rate";
        
        Log.d(TAG, "Rate API URL: " + url);
        // Same ten-character substring as getReferral: a non-null token shorter than ten
        // characters throws here.
        Log.d(TAG, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, 10) + "..." : "null"));
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
            Log.d(TAG, "Rate Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON body", e);
            callback.onError("Error creating request");
            return;
        }
        
        // Unlike getHome, success is not routed through the session check.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Rate Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Rate Volley Error: " + error.getMessage());
                        Log.e(TAG, "Rate Error Details: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Rate Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Rate Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Rate data failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The header is built fresh on each getHeaders call from the captured token.
                    headers.put("X-Session-Token", sessionToken);
                    headers.put("Content-Type", "application/json");
                    Log.d(TAG, "Rate Headers: " + headers.toString());
                    return headers;
                }
            };
        
        Log.d(TAG, "Adding Rate request to queue");
        requestQueue.add(request);
    }

    /**
     * Get home2 data with hash
     */
    public void getHome2Data(String sessionToken, String mpin, String hash, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // The home2 endpoint takes an optional hash on top of the getHome fields.
        String url = BASE_URL + "home2";
        
        Log.d(TAG, "Home2 API URL: " + url);
        Log.d(TAG, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, 10) + "..." : "null"));

        
        JSONObject params = new JSONObject();
        try {
            params.put("session", sessionToken);
            // The notification count is fixed at 0, so this call never passes a caller-supplied
            // count.
            params.put("new_notification", 0);
            // Fall back to the stored MPIN from AuthManager when none is passed in
            String mpinToSend = mpin;
            if (mpin == null || mpin.isEmpty()) {
                // The same guarded MPIN fallback as getHome: a failure inside AuthManager keeps
                // the passed value.
                try {
                    String storedMpin = AuthManager.getInstance(context).getMpin();
                    if (storedMpin != null && !storedMpin.isEmpty()) {
                        mpinToSend = storedMpin;
                    }
                } catch (Exception e) {
                    // Keep the passed-in MPIN
                }
            }
            // The MPIN is omitted when neither the argument nor the store has one.
            if (mpinToSend != null && !mpinToSend.isEmpty()) {
                params.put("mpin", mpinToSend);
            }
            // The hash is optional and is omitted when null or empty.
            if (hash != null && !hash.isEmpty()) {
                params.put("hash", hash);
            }
            // Mask the MPIN before logging the body
            JSONObject loggedParams = new JSONObject(params.toString());
            // Only the MPIN is masked in the logged copy; the hash is logged in full.
            if (loggedParams.has("mpin")) {
                loggedParams.put("mpin", "****");
            }
            Log.d(TAG, "Home2 Request Body: " + loggedParams.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON body", e);
            callback.onError("Error creating request");
            return;
        }
        
        // The success listener hands the body straight to the caller, without the session-expiry
        // filtering that getHome applies.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Home2 Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Home2 Volley Error: " + error.getMessage());
                        Log.e(TAG, "Home2 Error Details: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Home2 Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Home2 Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Home2 data failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", sessionToken);
                    headers.put("Content-Type", "application/json");
                    Log.d(TAG, "Home2 Headers: " + headers.toString());
                    return headers;
                }
            };
        
        Log.d(TAG, "Adding Home2 request to queue");
        requestQueue.add(request);
    }
    
    // ==================== BETTING APIs ====================
    
    /**
     * Place bet
     */
    public void placeBet(String number, String amount, String market, String session, String type, String timing, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Every bet kind (main, starline and jackpot, going by the log texts) goes through this
        // one endpoint and body shape.
        String url = BASE_URL + "place-bet";
        
        Log.d(TAG, "========================================");
        Log.d(TAG, "PLACE BET API CALL");
        Log.d(TAG, "URL: " + url);
        // The same ten-character substring on the token; a short non-null session throws before
        // the body is built.
        Log.d(TAG, "Session Token: " + (session != null ? session.substring(0, 10) + "..." : "null"));
        Log.d(TAG, "Number: " + number);
        Log.d(TAG, "Amount: " + amount);
        Log.d(TAG, "Market: " + market);
        Log.d(TAG, "Types: " + (type != null ? type : "null"));
        Log.d(TAG, "Timing: " + (timing != null ? timing : "null"));
        Log.d(TAG, "========================================");
        
        JSONObject params = new JSONObject();
        try {
            // number, amount and market are put as the caller's strings, so the amount goes out as
            // a JSON string, not a number.
            params.put("number", number);
            // A null amount removes the key, following org.json put semantics.
            params.put("amount", amount);
            params.put("market", market);
            params.put("session", session);
            
            // Add types parameter if provided
            if (type != null && !type.isEmpty()) {
                // A non-empty type is sent as is; null or empty sends an explicit JSON null, so
                // the key is present with a null value instead of being dropped. Example: type ""
                // gives "types":null.
                params.put("types", type);
                Log.d(TAG, "Added types parameter: " + type);
            } else {
                // If types is null/empty, send it as JSON null
                params.put("types", JSONObject.NULL);
                Log.d(TAG, "Types set to null (Starline bet)");
            }
            
            // Add timing parameter if provided
            if (timing != null && !timing.isEmpty()) {
                // timing follows the same rule as types: a non-empty value is sent as is,
                // otherwise "timing":null is present in the body.
                params.put("timing", timing);
                Log.d(TAG, "Added timing parameter: " + timing);
            } else {
                // If timing is null/empty, send it as JSON null
                params.put("timing", JSONObject.NULL);
                Log.d(TAG, "Timing set to null (Main/Jackpot bet)");
            }
            
            // The full body, including the session, is logged before sending.
            Log.d(TAG, "Final Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating place bet JSON body", e);
            e.printStackTrace();
            callback.onError("Error creating place bet request: " + e.getMessage());
            return;
        }
        
        // The session goes in both the body and the X-Session-Token header.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "========================================");
                        Log.d(TAG, "PLACE BET API RESPONSE");
                        Log.d(TAG, "Response: " + response.toString());
                        
                        // Check for error in response
                        if (response.has("error")) {
                            // This inspection only logs. A body with "error" still goes to
                            // onSuccess, so callers must check "error" and "success" themselves.
                            String errorMsg = response.optString("error", "Unknown error");
                            Log.w(TAG, "API Error Message: " + errorMsg);
                        } else if (response.has("success")) {
                            // The optBoolean and optDouble defaults (false and 0) only affect what
                            // is logged; the caller gets the untouched JSON.
                            boolean success = response.optBoolean("success", false);
                            String message = response.optString("message", "");
                            double wallet = response.optDouble("wallet", 0);
                            Log.d(TAG, "Success: " + success);
                            Log.d(TAG, "Message: " + message);
                            Log.d(TAG, "Wallet: " + wallet);
                        }
                        Log.d(TAG, "========================================");
                        
                        // Always reached on the success path, whatever the body says.
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "========================================");
                        Log.e(TAG, "PLACE BET API NETWORK ERROR");
                        Log.e(TAG, "Error Message: " + error.getMessage());
                        Log.e(TAG, "Error Details: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Response Code: " + error.networkResponse.statusCode);
                            // The body is decoded with the platform charset and logged raw.
                            String responseData = new String(error.networkResponse.data);
                            Log.e(TAG, "Response Data: " + responseData);
                            
                            // Try to parse error JSON
                            try {
                                // The body is parsed only so it can be logged as JSON; the parsed
                                // object is not passed on.
                                JSONObject errorJson = new JSONObject(responseData);
                                Log.e(TAG, "Error JSON: " + errorJson.toString());
                            } catch (JSONException e) {
                                Log.e(TAG, "Could not parse error response as JSON");
                            }
                        } else {
                            Log.e(TAG, "No network response (network error or timeout)");
                        }
                        Log.e(TAG, "========================================");
                        
                        // Message precedence: Volley's message, then the HTTP status, then plain
                        // text. Example: a 422 with no message gives "Place bet failed (HTTP
                        // 422)".
                        String errorMsg = error.getMessage() != null ? 
                            "Place bet failed: " + error.getMessage() : 
                            (error.networkResponse != null ? "Place bet failed (HTTP " + error.networkResponse.statusCode + ")" : "Place bet failed");
                        // The error body that was just parsed does not reach the caller; only the
                        // text chosen above does.
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The session goes in the header as well as the body.
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    Log.d(TAG, "Place Bet Headers: " + headers.toString());
                    return headers;
                }
            };
        
        // Logged before add(), so the header log from getHeaders appears after this line.
        Log.d(TAG, "Adding Place Bet request to queue");
        requestQueue.add(request);
    }

    
    // ==================== PASSBOOK & HISTORY APIs ====================
    
    /**
     * Get passbook
     */
    public void getPassbook(String session, int user, int currentPage, String type, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Passbook entries are requested one page at a time.
        String url = BASE_URL + "passbook";
        
        Log.d(TAG, "Passbook API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            // user and current_page go out as JSON ints.
            params.put("user", user);
            params.put("current_page", currentPage);
            // type is an optional filter that is left out when null or empty.
            if (type != null && !type.isEmpty()) {
                params.put("type", type);
            }
            Log.d(TAG, "Passbook Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating passbook JSON body", e);
            callback.onError("Error creating passbook request");
            return;
        }
        
        // The session goes in both the body and the header.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Passbook Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Passbook Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Passbook Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Passbook Network Response Data: " + new String(error.networkResponse.data));
                        }
                        // Only Volley's message reaches the caller after the HTTP details are
                        // logged.
                        String errorMsg = "Passbook data failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The header is built from the captured session argument.
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }

    /**
     * Get passbook with page size
     */
    public void getPassbook2(String session, int user, int currentPage, int rowsCount, String type, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // The same as passbook, plus an explicit page size.
        String url = BASE_URL + "passbook2";

        Log.d(TAG, "Passbook2 API URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            params.put("current_page", currentPage);
            // rowsCount is sent as "per_page"; getPassbook sends none and leaves the page size to
            // the server.
            params.put("per_page", rowsCount);
            if (type != null && !type.isEmpty()) {
                params.put("type", type);
            }
            Log.d(TAG, "Passbook2 Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating passbook2 JSON body", e);
            callback.onError("Error creating passbook2 request");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Passbook2 Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Passbook2 Volley Error: " + error.toString());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Passbook2 Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Passbook2 Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMsg = "Passbook2 data failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }
    
    /**
     * Get win bet history
     */
    public void getWinBetHistory(String session, int user, int currentPage, int rowsCount, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Win history is paged with a caller-supplied page size and has no type filter.
        String url = BASE_URL + "win-bet-history";
        
        Log.d(TAG, "Win Bet History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            params.put("current_page", currentPage);
            // The page size comes from the caller.
            params.put("per_page", rowsCount);
            Log.d(TAG, "Win Bet History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating win-bet-history JSON body", e);
            callback.onError("Error creating win-bet-history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Win Bet History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Win Bet History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Win Bet History Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Win Bet History Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Win Bet History data failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get bet history
     */
    public void getBetHistory(String session, int user, int currentPage, int rowsCount, String type, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Bet history is paged and has the same optional type filter as the passbook calls.
        String url = BASE_URL + "bet-history";
        
        Log.d(TAG, "Bet History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            params.put("current_page", currentPage);
            params.put("per_page", rowsCount);
            // The type key is omitted when null or empty.
            if (type != null && !type.isEmpty()) {
                params.put("type", type);
            }
            Log.d(TAG, "Bet History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating bet-history JSON body", e);
            callback.onError("Error creating bet-history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Bet History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Bet History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Bet History Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Bet History Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Bet History data failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get Starline bid history
     */
    public void getStarlineBidHistory(String session, int user, int currentPage, String betOr, boolean win, boolean loss, boolean pending, boolean fetchAll, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Use the /games endpoint
        String url = BASE_URL + "games";
        
        // Starline history shares the "games" endpoint with getStarlineWinHistory; the "type"
        // field selects starline.
        Log.d(TAG, "Starline Bid History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            // The type is fixed to "starline" regardless of the arguments.
            params.put("type", "starline");
            // This endpoint takes "page", not the "current_page" used by the passbook and
            // bet-history calls.
            params.put("page", currentPage);
            
            // Add selected_games filter if provided (bet_or parameter)
            if (betOr != null && !betOr.trim().isEmpty()) {
                // betOr is trimmed before sending, so " 12 " goes out as "12"; a whitespace-only
                // value is omitted.
                params.put("selected_games", betOr.trim());
            }
            
            // Add filter parameters - each is only added if true
            if (win) {
                // Filter flags are sent as the string "1" only when true; a false flag leaves its
                // key out rather than sending "0".
                params.put("win", "1");
            }
            if (loss) {
                params.put("loss", "1");
            }
            if (pending) {
                params.put("pending", "1");
            }
            // fetchAll adds the FRESH_DATA parameter
            if (fetchAll) {
                // FRESH_DATA is sent as the number 1, unlike the string flags above.
                params.put("FRESH_DATA", 1);
            }
            
            // The full body, including the session, is logged.
            Log.d(TAG, "Starline Bid History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating Starline bid history JSON body", e);
            callback.onError("Error creating starline bid history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Starline Bid History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Starline Bid History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Starline Bid History Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Starline Bid History Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Starline bid history failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get Starline win history
     */
    public void getStarlineWinHistory(String session, int user, int currentPage, String betOr, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Use the /games endpoint with win=1 filter for starline win history
        String url = BASE_URL + "games";
        
        // Same "games" endpoint as bid history, with the win filter fixed on.
        Log.d(TAG, "Starline Win History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            params.put("type", "starline");
            // Every call sends win "1"; there are no loss or pending flags here.
            params.put("win", "1"); // Filter for win bets only
            // "page", as with the other "games" calls.
            params.put("page", currentPage);
            
            // Add selected_games filter if provided (bet_or parameter)
            if (betOr != null && !betOr.trim().isEmpty()) {
                params.put("selected_games", betOr.trim());
            }
            
            Log.d(TAG, "Starline Win History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating Starline win history JSON body", e);
            callback.onError("Error creating starline win history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Starline Win History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Starline Win History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Starline Win History Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Starline Win History Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Starline win history failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get Jackpot bid history
     */
    public void getJackpotBidHistory(String session, int user, int currentPage, String betOr, boolean win, boolean loss, boolean pending, boolean open, boolean close, boolean fetchAll, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Jackpot bid history uses the jackpot-bet-history endpoint, the same one as
        // getJackpotBetHistoryPage.
        String url = BASE_URL + "jackpot-bet-history";
        
        Log.d(TAG, "Jackpot Bid History API URL: " + url);
        
      JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            // This endpoint takes "current_page", unlike the "page" used by "games".
            params.put("current_page", currentPage);
            // The page size is fixed at 20 whatever the caller wants; getJackpotBetHistoryPage
            // lets the caller choose.
            params.put("per_page", 20);
            
            // Add selected_games filter if provided (bet_or parameter)
            if (betOr != null && !betOr.trim().isEmpty()) {
                params.put("selected_games", betOr.trim());
            }
            
            // Add filter parameters - each is only added if true
            if (win) {
                // The same rule as the starline filters: a string "1" when true, and the key is
                // absent when false.
                params.put("win", "1");
            }
            if (loss) {
                params.put("loss", "1");
            }
            if (pending) {
                params.put("pending", "1");
            }
            if (open) {
                // open and close are extra filters that the starline history does not have.
                params.put("open", "1");
            }
            if (close) {
                params.put("close", "1");
            }
            // fetchAll adds the FRESH_DATA parameter
            if (fetchAll) {
                // FRESH_DATA is numeric, as in the starline history.
                params.put("FRESH_DATA", 1);
            }
            
            Log.d(TAG, "Jackpot Bid History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating Jackpot bid history JSON body", e);
            callback.onError("Error creating jackpot bid history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Jackpot Bid History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Jackpot Bid History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Jackpot Bid History Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Jackpot Bid History Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Jackpot bid history failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get deposit history
     */
    public void getDepositHistory(String session, int user, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Deposit history has no paging parameters; the server decides how much to return.
        String url = BASE_URL + "deposit-history";
        
        Log.d(TAG, "Deposit History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            // The session goes in the body and in the header below.
            params.put("session", session);
            params.put("user", user);
            Log.d(TAG, "Deposit History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating deposit history JSON body", e);
            callback.onError("Error creating deposit history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Deposit History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Deposit History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Deposit History Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Deposit History Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Deposit history failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }

    /**
     * Get deposit history (version 2)
     */
    public void getDepositHistory2(String session, int user, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // A second deposit-history endpoint with the same body and headers as getDepositHistory.
        String url = BASE_URL + "deposit-history2";

        Log.d(TAG, "Deposit History2 API URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            Log.d(TAG, "Deposit History2 Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating deposit history2 JSON body", e);
            callback.onError("Error creating deposit history2 request");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Deposit History2 Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Deposit History2 Volley Error: " + error.toString());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Deposit History2 Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Deposit History2 Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMsg = "Deposit history2 failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Get deposit history (version 3) with optional type filter
     */
    public void getDepositHistory3(String session, int user, String type, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Deposit history 3 adds only the optional type filter.
        String url = BASE_URL + "deposit-history3";

        Log.d(TAG, "Deposit History3 API URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            // type is omitted when null or empty.
            if (type != null && !type.isEmpty()) {
                params.put("type", type);
            }
            Log.d(TAG, "Deposit History3 Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating deposit history3 JSON body", e);
            callback.onError("Error creating deposit history3 request");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Deposit History3 Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Deposit History3 Volley Error: " + error.toString());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Deposit History3 Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Deposit History3 Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMsg = "Deposit history3 failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Get deposit info
     */
    public void getDepositInfo(String session, int user, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Deposit info sends the session and user in the body only; there is no header override.
        String url = BASE_URL + "deposit-info";

        Log.d(TAG, "Deposit Info API URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            Log.d(TAG, "Deposit Info Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating deposit info JSON body", e);
            callback.onError("Error creating deposit info request");
            return;
        }

        // A plain request, so no X-Session-Token header is sent.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Deposit Info Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    // handleApiError prefers the server's message and is logged at warning level
                    // only.
                    String errorMsg = handleApiError(error, "Error loading deposit info");
                    Log.w(TAG, "Deposit Info API Error: " + errorMsg);
                    callback.onError(errorMsg);
                }
        );

        requestQueue.add(request);
    }
    
    // ==================== BELL NOTIFICATIONS APIs ====================
    
    /**
     * Get bell notifications
     * Parameters: session
     */
    public void getBellNotifications(String session, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Bell notifications use a minimal pattern: no logging, and the response is passed
        // straight through.
        String url = BASE_URL + "bell-notifications";
        
        JSONObject params = new JSONObject();
        try {
            // A failed put is ignored and the request is still sent, possibly with an empty body.
            params.put("session", session);
        } catch (JSONException e) {
        }
        
        // callback::onSuccess hands the parsed body over unchanged; errors become Volley's message
        // or "Network error".
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    callback::onSuccess,
                    error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    // ==================== MARKET LIST APIs ====================
    
    /**
     * Get market list
     * Parameters: session
     */
    public void getMarketList(String session, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Market list follows the same minimal pattern as the bell notifications.
        String url = BASE_URL + "market-list";
        JSONObject params = new JSONObject();
        try {
            // As above, a failed put does not stop the request.
            params.put("session", session);
        } catch (JSONException e) {
        }
        
        // The session goes in the header as well as the body.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    callback::onSuccess,
                    error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    // ==================== GAME APIs ====================
    
    /**
     * Get Starline game data
     */
    public void getStarline(String session, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Starline game data; its success path is filtered for session expiry.
        String url = BASE_URL + "starline";
        
        Log.d(TAG_STARLINE, "API URL: " + url);
        Log.d(TAG_STARLINE, "Method: POST");
        // Logs under the starline tag; a non-null session shorter than ten characters makes
        // substring throw here.
        Log.d(TAG_STARLINE, "Session Token: " + (session != null ? session.substring(0, 10) + "..." : "null"));
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            Log.d(TAG_STARLINE, "Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG_STARLINE, "Error creating request body", e);
            callback.onError("Error creating request");
            return;
        }
        
        // wrapWithSessionCheck sends expiry markers in a 2xx body to onError and SessionManager.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    wrapWithSessionCheck(callback),
                    error -> {
                        Log.e(TAG_STARLINE, "Volley Error: " + error.getMessage());
                        Log.e(TAG_STARLINE, "Error Details: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG_STARLINE, "Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG_STARLINE, "Network Response Data: " + new String(error.networkResponse.data));
                        }
                        // Prefer the response body over the Volley message
                        String errorMsg = error.getMessage();
                        // Example: a 401 whose body is {"error":"x"} reaches the caller as the raw
                        // text {"error":"x"}.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            errorMsg = new String(error.networkResponse.data);
                        }
                        // "Network error" is used only when there is neither a body nor a Volley
                        // message.
                        callback.onError(errorMsg == null ? "Network error" : errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    // There is no X-Session-Token header here; the session travels only in the
                    // body.
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");

                    Log.d(TAG_STARLINE, "Headers: " + headers.toString());
                    return headers;
                }
            };
        
        Log.d(TAG_STARLINE, "Adding request to queue");
        requestQueue.add(request);
    }
    
    /**
     * Get Jackpot game data
     */
    public void getJackpot(String session, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Jackpot game data mirrors getStarline, except for the success path.
        String url = BASE_URL + "jackpot";
        
        Log.d(TAG_JACKPOT, "API URL: " + url);
        Log.d(TAG_JACKPOT, "Method: POST");
        Log.d(TAG_JACKPOT, "Session Token: " + (session != null ? session.substring(0, 10) + "..." : "null"));
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            Log.d(TAG_JACKPOT, "Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG_JACKPOT, "Error creating request body", e);
            callback.onError("Error creating request");
            return;
        }
        
        // Unlike getStarline, the success body goes to onSuccess with no session-expiry check.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG_JACKPOT, "Response: " + response.toString());
                        // The caller must detect an expired session in this body itself.
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG_JACKPOT, "Volley Error: " + error.getMessage());
                        Log.e(TAG_JACKPOT, "Error Details: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG_JACKPOT, "Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG_JACKPOT, "Network Response Data: " + new String(error.networkResponse.data));
                        }
                        // Prefer the response body over the Volley message
                        String errorMsg = error.getMessage();
                        // As in getStarline, the raw response body replaces Volley's message when
                        // present.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            errorMsg = new String(error.networkResponse.data);
                        }
                        callback.onError(errorMsg == null ? "Network error" : errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    // Content-Type and Accept only; the session is not sent as a header.
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");

                    Log.d(TAG_JACKPOT, "Headers: " + headers.toString());
                    return headers;
                }
            };
        
        Log.d(TAG_JACKPOT, "Adding request to queue");
        requestQueue.add(request);
    }
    
    /**
     * Get Jackpot bet history page
     */
    public void getJackpotBetHistoryPage(String session, int user, int currentPage, int rowsCount, String type, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Same endpoint as getJackpotBidHistory, but the caller sets the page size and a type
        // filter instead of flag filters.
        String url = BASE_URL + "jackpot-bet-history";
        
        Log.d(TAG, "Jackpot Bet History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            params.put("current_page", currentPage);
            // rowsCount replaces the fixed 20 used by getJackpotBidHistory.
            params.put("per_page", rowsCount);
            // type is optional and omitted when empty.
            if (type != null && !type.isEmpty()) {
                params.put("type", type);
            }
            
            Log.d(TAG, "Jackpot Bet History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating jackpot-bet-history JSON body", e);
            callback.onError("Error creating jackpot-bet-history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Jackpot Bet History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Jackpot Bet History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Jackpot Bet History Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Jackpot Bet History Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Jackpot Bet History data failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get Jackpot win bet history
     */
    public void getJackpotWinBetHistory(String session, int user, int currentPage, int rowsCount, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Jackpot win history is paged with a caller-supplied page size.
        String url = BASE_URL + "jackpot-win-bet-history";
        
        Log.d(TAG, "Jackpot Win Bet History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            params.put("current_page", currentPage);
            // per_page comes from the caller.
            params.put("per_page", rowsCount);
            Log.d(TAG, "Jackpot Win Bet History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating jackpot-win-bet-history JSON body", e);
            callback.onError("Error creating jackpot-win-bet-history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Jackpot Win Bet History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Jackpot Win Bet History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Jackpot Win Bet History Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Jackpot Win Bet History Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Jackpot Win Bet History data failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get result history
     */
    public void getResultHistory(String session, String startingDate, String endingDate, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Result history sends two string parameters besides the session.
        String url = BASE_URL + "result-history";
        
        Log.d(TAG, "Result History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            // The mapping is fixed: startingDate is sent as "date" and endingDate as "type".
            params.put("date", startingDate);
            // A null argument removes its key from the body.
            params.put("type", endingDate);
            Log.d(TAG, "Result History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating result-history JSON body", e);
            callback.onError("Error creating result-history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Result History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Result History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Result History Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Result History Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Result History failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    // ==================== FCM APIs ====================
    
    /**
     * Register FCM token with server
     * This function gracefully handles 404 errors if the endpoint doesn't exist
     */
    public void registerFCMToken(String session, String fcmToken, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Registers this device's push token with the backend.
        String url = BASE_URL + "register-fcm-token";
        
        Log.d(TAG, "Register FCM Token URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("fcm_token", fcmToken);
            // device_type is always "android".
            params.put("device_type", "android");
            Log.d(TAG, "Register FCM Token Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating FCM token registration JSON body", e);
            callback.onError("Error creating request");
            return;
        }
        
        // The session goes in both the body and the header.
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Register FCM Token Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        // Check if it's a 404 (endpoint doesn't exist)
                        NetworkResponse networkResponse = error.networkResponse;
                        // On a 404 the listener returns before any callback runs, so neither
                        // onSuccess nor onError fires. Callers must not wait on this callback to
                        // finish a flow.
                        if (networkResponse != null && networkResponse.statusCode == 404) {
                            // Endpoint doesn't exist - don't call onError, continue silently
                            Log.d(TAG, "FCM token registration endpoint not found (404) - this is optional, continuing silently");
                            // Only 404 is silent; every other status or transport failure
                            // continues below.
                            return;
                        }
                        
                        // For other errors, log as warning (not error) and call onError
                        Log.w(TAG, "Register FCM Token Error: " + error.getMessage());
                        // The default text stays in place when there is no response body to read.
                        String errorMsg = "Failed to register FCM token";
                        // Example: a 400 with body {"message":"bad token"} reports "bad token".
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseData = new String(error.networkResponse.data);
                                if (!responseData.isEmpty()) {
                                    // An empty body keeps the default text; a non-JSON body throws
                                    // into the catch below.
                                    JSONObject errorJson = new JSONObject(responseData);
                                    // optString falls back to Volley's message when "message" is
                                    // absent.
                                    errorMsg = errorJson.optString("message", error.getMessage());
                                }
                            } catch (Exception e) {
                                // An unparseable body gives Volley's message instead of the
                                // default text.
                                errorMsg = error.getMessage();
                            }
                        }
                        
                        // Only call onError for non-404 errors
                        if (networkResponse == null || networkResponse.statusCode != 404) {
                            // Any error that reaches this point is reported; the 404 case has
                            // already returned above.
                            callback.onError(errorMsg);
                        } else {
                            // For 404, just log and don't call onError
                            Log.d(TAG, "FCM token endpoint not available - notifications will work via topics");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    // ==================== WITHDRAW APIs ====================
    
    /**
     * Create withdraw request
     */
    public void createWithdrawRequest(String session, int user, double amount, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Creates a withdrawal request for the given amount.
        String url = BASE_URL + "withdraw";
        
        Log.d(TAG, "Create Withdraw Request API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            // The amount is a double, so it goes out as a JSON number such as 500.0.
            params.put("amount", amount);
            Log.d(TAG, "Create Withdraw Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw request JSON body", e);
            callback.onError("Error creating withdraw request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Create Withdraw Request Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Create Withdraw Request Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Create Withdraw Request Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Create Withdraw Request Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Create withdraw request failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get withdraw history
     */
    public void getWithdrawHistory(String session, int user, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // The history path is "withdraw-requests"; the body carries only the session and user.
        String url = BASE_URL + "withdraw-requests";
        
        Log.d(TAG, "Withdraw History API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            Log.d(TAG, "Withdraw History Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw history JSON body", e);
            callback.onError("Error creating withdraw history request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Withdraw History Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Withdraw History Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Withdraw History Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Withdraw History Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Withdraw history failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get withdraw info
     */
    public void getWithdrawInfo(String session, int user, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Withdraw info uses the same session and user body as the history call.
        String url = BASE_URL + "withdraw-info";
        
        Log.d(TAG, "Withdraw Info API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            Log.d(TAG, "Withdraw Info Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw info JSON body", e);
            callback.onError("Error creating withdraw info request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Withdraw Info Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Withdraw Info Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Withdraw Info Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Withdraw Info Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Withdraw info failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get withdraw details (for the details page)
     */
    public void getWithdrawDetails(String session, int user, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Reads the saved withdrawal account details that updateWithdrawDetails writes.
        String url = BASE_URL + "withdraw-details-get";
        
        Log.d(TAG, "Withdraw Details API URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            Log.d(TAG, "Withdraw Details Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw details JSON body", e);
            callback.onError("Error creating withdraw details request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "Withdraw Details Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "Withdraw Details Volley Error: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Withdraw Details Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Withdraw Details Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMsg = "Withdraw details failed: " + error.getMessage();
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Send OTP for withdraw details update
     */
    public void sendWithdrawDetailsOtp(String mobile, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // This posts to the same sendOTP endpoint as sendOtp, with the type fixed to
        // "update_bank".
        String url = BASE_URL + "sendOTP";
        
        Log.d(TAG, "sendWithdrawDetailsOTP URL: " + url);
        
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            // The OTP this sends is what updateWithdrawDetails takes as its otp argument.
            params.put("type", "update_bank");
        } catch (JSONException e) {
            Log.e(TAG, "Error creating sendWithdrawDetailsOTP JSON body", e);
            callback.onError("Error creating sendOTP request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "sendWithdrawDetailsOTP Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "sendWithdrawDetailsOTP Error: " + error.toString());
                    String errorMsg = "Send OTP failed: " + error.getMessage();
                    callback.onError(errorMsg);
                }
        );
        requestQueue.add(request);
    }
    
    /**
     * Update withdraw details
     * Sends all fields: otp, upi, acno, name, ifsc, bank, phonepe, paytm, gpay, branch
     */
    public void updateWithdrawDetails(String sessionToken, int userId, String otp, String upiId, String accountNumber,
                                     String accountHolderName, String branch, String ifscCode, String bankName,
                                     String phonepeNumber, String paytmNumber, String gpayNumber, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Bank and wallet details are replaced in one call; the session goes in the body and the
        // header.
        String url = BASE_URL + "withdraw-details-update";
        
        // Debug logging for input parameters
        Log.d(TAG, "Update Withdraw Details API URL: " + url);
        Log.d(TAG, "=== updateWithdrawDetails Input Parameters ===");
        Log.d(TAG, "userId: " + userId);
        // Only the OTP's length is logged, never its value.
        Log.d(TAG, "otp: " + (otp != null && !otp.isEmpty() ? otp.length() + " chars" : "null/empty"));
        // These debug lines log the bank and wallet values in plain text.
        Log.d(TAG, "upi: " + (upiId != null && !upiId.isEmpty() ? upiId : "null/empty"));
        Log.d(TAG, "acno: " + (accountNumber != null && !accountNumber.isEmpty() ? accountNumber : "null/empty"));
        Log.d(TAG, "name: " + (accountHolderName != null && !accountHolderName.isEmpty() ? accountHolderName : "null/empty"));
        Log.d(TAG, "branch: " + (branch != null && !branch.isEmpty() ? branch : "null/empty"));
        Log.d(TAG, "ifsc: " + (ifscCode != null && !ifscCode.isEmpty() ? ifscCode : "null/empty"));
        Log.d(TAG, "bank: " + (bankName != null && !bankName.isEmpty() ? bankName : "null/empty"));
        Log.d(TAG, "phonepe: " + (phonepeNumber != null && !phonepeNumber.isEmpty() ? phonepeNumber : "null/empty"));
        Log.d(TAG, "paytm: " + (paytmNumber != null && !paytmNumber.isEmpty() ? paytmNumber : "null/empty"));
        Log.d(TAG, "gpay: " + (gpayNumber != null && !gpayNumber.isEmpty() ? gpayNumber : "null/empty"));
        
        JSONObject params = new JSONObject();
        try {
            // session and user always go first; the OTP is added only when present.
            params.put("session", sessionToken);
            params.put("user", userId);
            // Only send otp if it's provided and not empty
            if (otp != null && !otp.isEmpty()) {
                // An empty OTP leaves the key out, and the server then decides whether to accept
                // the update.
                params.put("otp", otp);
            }
            // Always send bank/UPI fields (empty string if missing)
            params.put("upi", upiId != null && !upiId.isEmpty() ? upiId : "");
            // Null and "" both become "", so the server cannot tell a field that was never set
            // from one that was cleared.
            params.put("acno", accountNumber != null && !accountNumber.isEmpty() ? accountNumber : "");
            params.put("name", accountHolderName != null && !accountHolderName.isEmpty() ? accountHolderName : "");
            params.put("branch", branch != null && !branch.isEmpty() ? branch : "");
            params.put("ifsc", ifscCode != null && !ifscCode.isEmpty() ? ifscCode : "");
            params.put("bank", bankName != null && !bankName.isEmpty() ? bankName : "");
            params.put("phonepe", phonepeNumber != null && !phonepeNumber.isEmpty() ? phonepeNumber : "");
            params.put("paytm", paytmNumber != null && !paytmNumber.isEmpty() ? paytmNumber : "");
            params.put("gpay", gpayNumber != null && !gpayNumber.isEmpty() ? gpayNumber : "");
            
            Log.d(TAG, "=== Final Request Body ===");
            // Mask the OTP before logging the body
            JSONObject loggedParams = new JSONObject(params.toString());
            if (loggedParams.has("otp")) {
                loggedParams.put("otp", "****");
            }
            Log.d(TAG, "Update Withdraw Details Request Body: " + loggedParams.toString());
            
            // Log which fields are actually being sent
            java.util.Iterator<String> keys = params.keys();
            // The key names are collected from the real params for logging only; the OTP's name
            // appears here but not its value.
            java.util.List<String> fieldNames = new java.util.ArrayList<>();
            while (keys.hasNext()) {
                fieldNames.add(keys.next());
            }
            Log.d(TAG, "Fields in request body: " + fieldNames.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw details update body", e);
            callback.onError("Error creating withdraw details update body");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "=== Update Withdraw Details Success ===");
                        Log.d(TAG, "Update Withdraw Details Response: " + response.toString());
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "=== Update Withdraw Details Error ===");
                        Log.e(TAG, "Volley Error Message: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Network Response Code: " + error.networkResponse.statusCode);
                            // The raw server body is logged in full for diagnosis.
                            String responseData = new String(error.networkResponse.data);
                            Log.e(TAG, "Network Response Data (Full): " + responseData);
                            
                            // Parse error to identify which field has the issue
                            if (responseData.contains("Field") && responseData.contains("doesn't have a default value")) {
                                // When the body contains both phrases, the field name is pulled
                                // out for logging only; the message sent to the caller is not
                                // changed by it.
                                String fieldName = extractMissingFieldName(responseData);
                                if (fieldName != null) {
                                    Log.e(TAG, "❌ SERVER ERROR: Field '" + fieldName + "' doesn't have a default value");
                                    Log.e(TAG, "⚠️ This is a SERVER-SIDE database schema issue");
                                    Log.e(TAG, "⚠️ The field '" + fieldName + "' is required by database but not sent in request");
                                    Log.e(TAG, "⚠️ Check server database schema - field should have default value or be nullable");
                                }
                            }
                            
                            // Try to parse as JSON for more details
                            try {
                                // The body is parsed as JSON only if it starts with "{", and only
                                // for logging.
                                if (responseData.trim().startsWith("{")) {
                                    JSONObject errorJson = new JSONObject(responseData);
                                    Log.e(TAG, "Server Error JSON: " + errorJson.toString());
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "Response is not JSON, likely HTML error page");
                            }
                        } else {
                            Log.e(TAG, "No network response - possible connection issue");
                        }
                        
                        // Extract error message
                        String errorMsg = error.getMessage() != null ? error.getMessage() : 
                                        (error.networkResponse != null ? "Server error (Code: " + error.networkResponse.statusCode + ")" : "Network error");
                        // Message precedence: Volley's message, then the HTTP code, then "Network
                        // error". Example: no message and status 500 gives "Server error (Code:
                        // 500)".
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The header carries the same token as the body.
                    headers.put("X-Session-Token", sessionToken);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Helper method to extract field name from server error message
     */
    private String extractMissingFieldName(String errorResponse) {
        // null and empty input return null without compiling the pattern.
        if (errorResponse == null || errorResponse.isEmpty()) {
            return null;
        }
        // The pattern matches "Field", whitespace, a name in single quotes or backticks made of
        // letters, digits or underscores, then the fixed phrase, ignoring case.
        try {
            // Pattern to match: Field 'fieldname' doesn't have a default value
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(
                "Field\\s+['`](\\w+)['`]\\s+doesn't\\s+have\\s+a\\s+default\\s+value",
                java.util.regex.Pattern.CASE_INSENSITIVE
            );
            // Example: "... Field 'ifsc' doesn't have a default value" yields "ifsc".
            java.util.regex.Matcher matcher = pattern.matcher(errorResponse);
            // find() scans for the first match anywhere in the text, so prefixes before "Field"
            // are allowed.
            if (matcher.find()) {
                // Group 1 is the bare name, without its quotes.
                return matcher.group(1);
            }
        } catch (Exception e) {
            // A failure here is logged at warning level only, and the method returns null.
            Log.w(TAG, "Error extracting field name from error message", e);
        }
        // null also means "no match", and the caller then skips its extra logging.
        return null;
    }
    
    // ==================== MANUAL PAYMENT APIs ====================
    
    /**
     * Get manual payment details - direct API call
     * Parameters: session, user
     */
    public void getManualPaymentDetails(String session, String user, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // Manual payment details are fetched with the session and a string user id in the body.
        String url = BASE_URL + "manual-payment-details";
        
        Log.d(TAG, "[ManualPayment] Get Manual Payment Details URL: " + url);
        Log.d(TAG, "[ManualPayment] BASE_URL: " + BASE_URL);
        
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            // Here user is a String, unlike the int user ids of the history calls.
            params.put("user", user);
            Log.d(TAG, "[ManualPayment] Manual Payment Details Request Body: " + params.toString());
            Log.d(TAG, "[ManualPayment] Request method: POST");
            // Only lengths are logged in these lines, though the body logged above includes the
            // token.
            Log.d(TAG, "[ManualPayment] Session token length: " + (session != null ? session.length() : 0));
            Log.d(TAG, "[ManualPayment] User ID length: " + (user != null ? user.length() : 0));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating manual payment details JSON body", e);
            callback.onError("Error creating request");
            return;
        }
        
        // The session goes in the header and the body; Accept is set as well.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Manual Payment Details Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "[ManualPayment] Manual Payment Details Volley Error: " + (error.getMessage() != null ? error.getMessage() : "Unknown error"));
                    // This default survives only when nothing below replaces it.
                    String errorMsg = "Network error occurred";
                    
                    // The server body can be parsed only when an HTTP reply exists.
                    if (error.networkResponse != null) {
                        Log.e(TAG, "[ManualPayment] Network Response Code: " + error.networkResponse.statusCode);
                        try {
                            // The body is decoded explicitly as UTF-8. The checked encoding
                            // exception is what the outer catch covers.
                            String responseData = new String(error.networkResponse.data, "UTF-8");
                            Log.e(TAG, "[ManualPayment] Network Response Data: " + responseData);
                            
                            // Try to parse error response
                            if (responseData != null && responseData.trim().startsWith("{")) {
                                // Only bodies that start with "{" are parsed; HTML error pages
                                // keep the default text.
                                try {
                                    JSONObject errorJson = new JSONObject(responseData);
                                    // The first match wins among "message", "msg" and "error"; an
                                    // "errors" object below can still override it.
                                    if (errorJson.has("message")) {
                                        errorMsg = errorJson.getString("message");
                                        Log.e(TAG, "[ManualPayment] Extracted error message: " + errorMsg);
                                        
                                        // Check for specific server-side PHP error about undefined variable $user
                                        if (errorMsg.contains("Undefined variable $user") || errorMsg.contains("Undefined variable")) {
                                            // Any message containing "Undefined variable" is
                                            // replaced by a generic support text before the caller
                                            // sees it.
                                            Log.e(TAG, "[ManualPayment] ⚠️ Server-side PHP error detected: Variable not defined");
                                            Log.e(TAG, "[ManualPayment] This indicates a server-side bug where PHP controller is not reading 'user' parameter");
                                            Log.e(TAG, "[ManualPayment] Android is correctly sending both 'session' and 'user' in POST body");
                                            errorMsg = "Server configuration error. Please contact support or try again later.";
                                        } else if (errorMsg.contains("500") || errorMsg.contains("Internal Server Error")) {
                                            Log.e(TAG, "[ManualPayment] Server 500 error detected");
                                            // A message mentioning "500" or "Internal Server
                                            // Error" is likewise replaced by a generic retry text.
                                            errorMsg = "Server error occurred. Please try again later or contact support.";
                                        }
                                    } else if (errorJson.has("msg")) {
                                        // "msg" is used only when "message" is absent.
                                        errorMsg = errorJson.getString("msg");
                                        Log.e(TAG, "[ManualPayment] Extracted error msg: " + errorMsg);
                                    } else if (errorJson.has("error")) {
                                        errorMsg = errorJson.getString("error");
                                        Log.e(TAG, "[ManualPayment] Extracted error: " + errorMsg);
                                    }
                                    
                                    // Handle error array
                                    if (errorJson.has("errors")) {
                                        // "errors" must be an object whose values are arrays of
                                        // strings; getJSONArray throws otherwise, and the catch
                                        // keeps the message found so far.
                                        JSONObject errors = errorJson.getJSONObject("errors");
                                        StringBuilder errorBuilder = new StringBuilder();
                                        java.util.Iterator<String> keys = errors.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            org.json.JSONArray errorArray = errors.getJSONArray(key);
                                            for (int i = 0; i < errorArray.length(); i++) {
                                                // Entries are joined with newlines across all keys,
                                                // e.g. {"amount":["Too low"],"mode":["Required"]}
                                                // gives "Too low\nRequired".
                                                if (errorBuilder.length() > 0) errorBuilder.append("\n");
                                                errorBuilder.append(errorArray.getString(i));
                                            }
                                        }
                                        // The joined validation text replaces any earlier message
                                        // only when it is non-empty.
                                        if (errorBuilder.length() > 0) {
                                            errorMsg = errorBuilder.toString();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A JSON failure keeps whatever message had been chosen before
                                    // it.
                                    Log.e(TAG, "[ManualPayment] Error parsing error response JSON", e);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while reading the body keeps the default message.
                            Log.e(TAG, "[ManualPayment] Error reading network response data", e);
                        }
                    } else {
                        Log.e(TAG, "[ManualPayment] No network response (likely timeout or connection error)");
                    }
                    
                    // Handle specific error types
                    if (error instanceof TimeoutError) {
                        // The type checks run last, so for timeouts, missing connections, auth
                        // failures, network errors and parse errors the server text is replaced by
                        // fixed wording.
                        Log.e(TAG, "[ManualPayment] Error type: TimeoutError");
                        errorMsg = "Request timeout. Please try again.";
                    } else if (error instanceof NoConnectionError) {
                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // tested before NetworkError to get its own message.
                        Log.e(TAG, "[ManualPayment] Error type: NoConnectionError");
                        errorMsg = "No internet connection. Please check your network.";
                    } else if (error instanceof AuthFailureError) {
                        Log.e(TAG, "[ManualPayment] Error type: AuthFailureError");
                        errorMsg = "Authentication failed. Please login again.";
                    } else if (error instanceof ServerError) {
                        Log.e(TAG, "[ManualPayment] Error type: ServerError");
                        // ServerError keeps the server text, except in the 500 case below.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
                            // 500 Internal Server Error - likely server-side configuration issue
                            if (errorMsg.contains("Undefined variable") || errorMsg.contains("500") || errorMsg.equals("Network error occurred")) {
                                // For a 500 whose text is still the default or mentions "500" or
                                // "Undefined variable", the generic retry text is used.
                                Log.e(TAG, "[ManualPayment] ⚠️ Server 500 error - likely server-side configuration issue");
                                Log.e(TAG, "[ManualPayment] Server PHP code is not properly extracting 'user' parameter from request");
                                errorMsg = "Server error occurred. Please try again later or contact support.";
                            }
                        }
                    } else if (error instanceof NetworkError) {
                        Log.e(TAG, "[ManualPayment] Error type: NetworkError");
                        errorMsg = "Network error. Please check your connection.";
                    } else if (error instanceof ParseError) {
                        Log.e(TAG, "[ManualPayment] Error type: ParseError");
                        errorMsg = "Error parsing server response.";
                    }
                    
                    // The final text after all overrides is logged, then reported once.
                    Log.e(TAG, "[ManualPayment] Final error message: " + errorMsg);
                    Log.e(TAG, "[ManualPayment] ========== GET MANUAL PAYMENT DETAILS ERROR ==========");
                    // Exactly one onError per failed request on this path.
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The session goes in the header and the body.
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        
        requestQueue.add(request);
    }
    
    /**
     * Get manual payment details by session - direct API call
     * Parameters: session
     */
    public void getManualPaymentDetailsBySession(String session, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // The same endpoint as getManualPaymentDetails, but with only the session and minimal
        // error handling.
        String url = BASE_URL + "manual-payment-details";
        
        JSONObject params = new JSONObject();
        try {
            // A failed put is ignored and the request still goes out.
            params.put("session", session);
        } catch (JSONException e) {
        }
        
        // The body is passed through unchanged; errors become Volley's message or "Network error".
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    callback::onSuccess,
                    error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Create payment request - direct API call
     * Parameters: session, amount, deposit_mode, transaction_id (optional), image (optional), note (optional)
     * Headers: X-Session-Token
     */
    public void createPaymentRequest(String session, double amount, String depositMode, String transactionId, String imageData, String note, ApiCallback callback) {
        // This diagnostic logging runs before the network check, so it appears even for calls that
        // end up blocked.
        Log.d(TAG, "[ManualPayment] ========== CREATE PAYMENT REQUEST START ==========");
        Log.d(TAG, "[ManualPayment] createPaymentRequest called");
        Log.d(TAG, "[ManualPayment] Amount: " + amount);
        Log.d(TAG, "[ManualPayment] Deposit Mode: " + depositMode);
        // Only the first ten characters of the transaction id are logged.
        Log.d(TAG, "[ManualPayment] Transaction ID: " + (transactionId != null && !transactionId.isEmpty() ? transactionId.substring(0, Math.min(10, transactionId.length())) + "..." : "null"));
        Log.d(TAG, "[ManualPayment] Has Image: " + (imageData != null && !imageData.isEmpty()));
        // Only the image's length and first 50 characters are logged in these lines.
        if (imageData != null && !imageData.isEmpty()) {
            Log.d(TAG, "[ManualPayment] Image Data URL length: " + imageData.length() + " chars");
            Log.d(TAG, "[ManualPayment] Image Data URL preview: " + imageData.substring(0, Math.min(50, imageData.length())) + "...");
        }
        Log.d(TAG, "[ManualPayment] Note: " + (note != null && !note.isEmpty() ? note : "null"));
        Log.d(TAG, "[ManualPayment] Session token length: " + (session != null ? session.length() : 0));
        
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            // This extra log line marks blocked calls; the dialog and onError already happened
            // inside the check.
            Log.e(TAG, "[ManualPayment] Network check failed, cannot proceed");
            return; // Call blocked, dialog already shown
        }
        
        // Creates a manual deposit request, optionally with a screenshot.
        String url = BASE_URL + "create-payment-request";
        
        Log.d(TAG, "[ManualPayment] Create Payment Request URL: " + url);
        Log.d(TAG, "[ManualPayment] BASE_URL: " + BASE_URL);
        
        // The body carries session, user, amount and mode; the optional fields are added only when
        // non-empty.
        JSONObject params = new JSONObject();
        try {
            // Include both session and user in request body
            params.put("session", session);
            // Use the stored user ID, or the session token when none is stored
            String userId = AuthManager.getInstance(context).getUserId();
            // AuthManager's user id is preferred; when it is empty the session string itself is
            // sent as "user".
            if (userId == null || userId.isEmpty()) {
                userId = session;
            }
            // The amount is then added as a JSON number and deposit_mode as a string.
            params.put("user", userId);
            Log.d(TAG, "[ManualPayment] Session and user added to request body");
            
            // Add amount
            params.put("amount", amount);
            
            // Add deposit mode
            params.put("deposit_mode", depositMode);
            
            // Add transaction ID if provided
            if (transactionId != null && !transactionId.isEmpty()) {
                // The transaction id is omitted when null or empty.
                params.put("transaction_id", transactionId);
                Log.d(TAG, "[ManualPayment] Transaction ID added to request body");
            }
            
            // Add image if provided
            if (imageData != null && !imageData.isEmpty()) {
                // The image is sent exactly as given; unlike verifyDirectUpi, no data-URI prefix
                // is added here.
                params.put("image", imageData);
                Log.d(TAG, "[ManualPayment] Image data added to request body");
            }
            
            // Add note if provided
            if (note != null && !note.isEmpty()) {
                // The note is optional and omitted when empty.
                params.put("note", note);
                Log.d(TAG, "[ManualPayment] Note added to request body");
            }
            
            // This log line prints the whole body, image data included.
            Log.d(TAG, "[ManualPayment] Create Payment Request Body: " + params.toString());
            Log.d(TAG, "[ManualPayment] Request method: POST");
        } catch (JSONException e) {
            Log.e(TAG, "[ManualPayment] Error creating payment request JSON body", e);
            callback.onError("Error creating payment request body");
            return;
        }
        
        // The success path below checks for session failure before the caller sees the body.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    // The response is logged before any inspection.
                    Log.d(TAG, "[ManualPayment] Create Payment Request Response: " + response.toString());
                    try {
                        // Check for an expired session
                        if (response.has("auth")) {
                            // optBoolean defaults to true, so a missing or unreadable "auth" value
                            // counts as authenticated; optBoolean also accepts the string "false".
                            boolean auth = response.optBoolean("auth", true);
                            if (!auth) {
                                // The server's "error" text is used when present, otherwise a
                                // fixed expiry message.
                                String errorMsg = response.optString("error", "Session expired. Please login again.");
                                Log.e(TAG, "[ManualPayment] ❌ AUTH FAILED: " + errorMsg);
                                Log.e(TAG, "[ManualPayment] Session expired - calling onError callback");
                                // Unlike wrapWithSessionCheck, SessionManager is not notified
                                // here; only this caller learns of the expiry.
                                callback.onError(errorMsg);
                                return;
                            }
                        }
                        
                        // Log response structure for debugging
                        boolean success = response.optBoolean("success", false);
                        // success and msg are only logged; a body with success false still reaches
                        // onSuccess.
                        String msg = response.optString("msg", "");
                        Log.d(TAG, "[ManualPayment] Response success: " + success);
                        Log.d(TAG, "[ManualPayment] Response message: " + msg);
                        
                        // Check response data structure
                        if (response.has("data")) {
                            // data is read only to log the new request's id and status.
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                Log.d(TAG, "[ManualPayment] Payment request ID: " + data.optString("id", "N/A"));
                                Log.d(TAG, "[ManualPayment] Payment request status: " + data.optString("status", "N/A"));
                            }
                        }
                        
                        // Check for validation errors
                        if (response.has("errors")) {
                            // Validation errors inside a 2xx body are logged only; the caller must
                            // read them from the response.
                            JSONObject errors = response.optJSONObject("errors");
                            Log.w(TAG, "[ManualPayment] Validation errors found in response");
                            if (errors != null) {
                                java.util.Iterator<String> keys = errors.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    org.json.JSONArray errorArray = errors.optJSONArray(key);
                                    if (errorArray != null) {
                                        for (int i = 0; i < errorArray.length(); i++) {
                                            // optString with a default avoids throwing on entries
                                            // that are not strings.
                                            String errorMsg = errorArray.optString(i, "");
                                            Log.w(TAG, "[ManualPayment] Validation error for field '" + key + "': " + errorMsg);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while inspecting the body is logged and onSuccess still runs.
                        Log.e(TAG, "[ManualPayment] Error parsing create payment request response", e);
                    }
                    Log.d(TAG, "[ManualPayment] ========== CREATE PAYMENT REQUEST SUCCESS ==========");
                    // Reached for every 2xx body except the auth-false case, which has already
                    // returned.
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "[ManualPayment] Create Payment Request Volley Error: " + (error.getMessage() != null ? error.getMessage() : "Unknown error"));
                    // The same error path as getManualPaymentDetails, without the special 500
                    // rewriting.
                    String errorMsg = "Network error occurred";
                    
                    if (error.networkResponse != null) {
                        Log.e(TAG, "[ManualPayment] Network Response Code: " + error.networkResponse.statusCode);
                        try {
                            // Explicit UTF-8 decoding, as in the details call.
                            String responseData = new String(error.networkResponse.data, "UTF-8");
                            Log.e(TAG, "[ManualPayment] Network Response Data: " + responseData);
                            
                            // Try to parse error response
                            if (responseData != null && responseData.trim().startsWith("{")) {
                                try {
                                    // Precedence is "message", "msg", "error", then a non-empty
                                    // joined "errors" text.
                                    JSONObject errorJson = new JSONObject(responseData);
                                    if (errorJson.has("message")) {
                                        errorMsg = errorJson.getString("message");
                                        Log.e(TAG, "[ManualPayment] Extracted error message: " + errorMsg);
                                    } else if (errorJson.has("msg")) {
                                        errorMsg = errorJson.getString("msg");
                                        Log.e(TAG, "[ManualPayment] Extracted error msg: " + errorMsg);
                                    } else if (errorJson.has("error")) {
                                        errorMsg = errorJson.getString("error");
                                        Log.e(TAG, "[ManualPayment] Extracted error: " + errorMsg);
                                    }
                                    
                                    // Handle validation errors
                                    if (errorJson.has("errors")) {
                                        JSONObject errors = errorJson.getJSONObject("errors");
                                        StringBuilder errorBuilder = new StringBuilder();
                                        java.util.Iterator<String> keys = errors.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            org.json.JSONArray errorArray = errors.getJSONArray(key);
                                            for (int i = 0; i < errorArray.length(); i++) {
                                                if (errorBuilder.length() > 0) errorBuilder.append("\n");
                                                errorBuilder.append(errorArray.getString(i));
                                                // Each validation entry is also logged with its
                                                // field name.
                                                Log.w(TAG, "[ManualPayment] Validation error for field '" + key + "': " + errorArray.getString(i));
                                            }
                                        }
                                        if (errorBuilder.length() > 0) {
                                            errorMsg = errorBuilder.toString();
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "[ManualPayment] Error parsing error response JSON", e);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "[ManualPayment] Error reading network response data", e);
                        }
                    } else {
                        Log.e(TAG, "[ManualPayment] No network response (likely timeout or connection error)");
                    }
                    
                    // Handle specific error types
                    if (error instanceof TimeoutError) {
                        Log.e(TAG, "[ManualPayment] Error type: TimeoutError");
                        // These type overrides replace the server text for transport-level
                        // failures; NoConnectionError again comes before NetworkError.
                        errorMsg = "Request timeout. Please try again.";
                    } else if (error instanceof NoConnectionError) {
                        Log.e(TAG, "[ManualPayment] Error type: NoConnectionError");
                        errorMsg = "No internet connection. Please check your network.";
                    } else if (error instanceof AuthFailureError) {
                        Log.e(TAG, "[ManualPayment] Error type: AuthFailureError");
                        errorMsg = "Authentication failed. Please login again.";
                    } else if (error instanceof ServerError) {
                        // A ServerError keeps the text taken from the server body.
                        Log.e(TAG, "[ManualPayment] Error type: ServerError");
                    } else if (error instanceof NetworkError) {
                        Log.e(TAG, "[ManualPayment] Error type: NetworkError");
                        errorMsg = "Network error. Please check your connection.";
                    } else if (error instanceof ParseError) {
                        Log.e(TAG, "[ManualPayment] Error type: ParseError");
                        errorMsg = "Error parsing server response.";
                    }
                    
                    Log.e(TAG, "[ManualPayment] Final error message: " + errorMsg);
                    Log.e(TAG, "[ManualPayment] ========== CREATE PAYMENT REQUEST ERROR ==========");
                    // One onError per failure, with the final chosen text.
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                Log.d(TAG, "[ManualPayment] Request headers set");
                return headers;
            }
        };
        
        // add() returns at once; the log line below runs before any response arrives.
        requestQueue.add(request);
        Log.d(TAG, "[ManualPayment] Create Payment Request added to queue");
    }
    
    /**
     * Cancel payment - direct API call
     * Parameters: payment_id
     * Headers: X-Session-Token
     */
    public void cancelPayment(String session, String paymentId, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }
        
        // A nested path under "update-payment" cancels one payment.
        String url = BASE_URL + "update-payment/cancel";
        
        JSONObject params = new JSONObject();
        try {
            // Only payment_id goes in the body; the session is in the header alone.
            params.put("payment_id", paymentId);
        } catch (JSONException e) {
        }
        
        // Minimal handling: the body is passed through, and errors become Volley's message or
        // "Network error".
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    callback::onSuccess,
                    error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
        
        requestQueue.add(request);
    }
    
    /**
     * Get payment requests - direct API call
     * Parameters: session, user
     */
    public void getPaymentRequests(String session, String user, ApiCallback callback) {
        // This overload takes an explicit user id; the two-argument overload below sends only the
        // session.
        Log.d(TAG, "[ManualPayment] ========== GET PAYMENT REQUESTS START ==========");
        Log.d(TAG, "[ManualPayment] getPaymentRequests called");
        Log.d(TAG, "[ManualPayment] User ID: " + (user != null ? user : "null"));
        Log.d(TAG, "[ManualPayment] Session token length: " + (session != null ? session.length() : 0));
        
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            // Logs that the call was blocked; the dialog and onError were already handled inside
            // the check.
            Log.e(TAG, "[ManualPayment] Network check failed, cannot proceed");
            return; // Call blocked, dialog already shown
        }
        
        String url = BASE_URL + "payment-requests";
        
        Log.d(TAG, "[ManualPayment] Get Payment Requests URL: " + url);
        Log.d(TAG, "[ManualPayment] BASE_URL: " + BASE_URL);
        
        JSONObject params = new JSONObject();
        try {
            // The session and user are both sent in the body.
            params.put("session", session);
            // A null user removes the key.
            params.put("user", user);
            Log.d(TAG, "[ManualPayment] Payment Requests Request Body: " + params.toString());
            Log.d(TAG, "[ManualPayment] Request method: POST");
        } catch (JSONException e) {
            Log.e(TAG, "[ManualPayment] Error creating payment requests JSON body", e);
            callback.onError("Error creating request");
            return;
        }
        
        JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                        Log.d(TAG, "[ManualPayment] Payment Requests Response: " + response.toString());
                        try {
                            // Log response structure for debugging
                            String status = response.optString("status", "");
                            // status is read only for logging.
                            Log.d(TAG, "[ManualPayment] Response status: " + status);
                            if (response.has("data")) {
                                // optJSONArray returns null when "data" is an object, which sends
                                // control to the object branch below.
                                org.json.JSONArray dataArray = response.optJSONArray("data");
                                if (dataArray != null) {
                                    int count = dataArray.length();
                                    Log.d(TAG, "[ManualPayment] Payment requests count: " + count);
                                    
                                    // Log first few payment requests for debugging
                                    for (int i = 0; i < Math.min(5, count); i++) {
                                        // At most the first five entries are logged; each one is
                                        // parsed separately so that one bad entry does not stop
                                        // the rest.
                                        try {
                                            JSONObject paymentReq = dataArray.getJSONObject(i);
                                            String amount = paymentReq.optString("amount", "N/A");
                                            String reqStatus = paymentReq.optString("status", "N/A");
                                            String date = paymentReq.optString("date", "N/A");
                                            Log.d(TAG, "[ManualPayment] Request[" + i + "] - Amount: " + amount + ", Status: " + reqStatus + ", Date: " + date);
                                        } catch (JSONException e) {
                                            Log.e(TAG, "[ManualPayment] Error parsing payment request[" + i + "]", e);
                                        }
                                    }
                                } else {
                                    // Check if data is an object instead of array
                                    JSONObject dataObj = response.optJSONObject("data");
                                    // An object-shaped "data" is only noted in the log; the caller
                                    // still gets the full body.
                                    if (dataObj != null) {
                                        Log.d(TAG, "[ManualPayment] Response data is an object, not an array");
                                    }
                                }
                            }
                            // An empty "msg" is not logged.
                            if (response.has("msg")) {
                                String msg = response.optString("msg", "");
                                if (!msg.isEmpty()) {
                                    Log.d(TAG, "[ManualPayment] Response message: " + msg);
                                }
                            }
                        } catch (Exception e) {
                            // Inspection failures are logged, and onSuccess still follows.
                            Log.e(TAG, "[ManualPayment] Error parsing payment requests response", e);
                        }
                        Log.d(TAG, "[ManualPayment] ========== GET PAYMENT REQUESTS SUCCESS ==========");
                        // Every 2xx body reaches the caller here, with no auth check, unlike
                        // createPaymentRequest.
                        callback.onSuccess(response);
                    },
                    error -> {
                        Log.e(TAG, "[ManualPayment] Payment Requests Volley Error: " + (error.getMessage() != null ? error.getMessage() : "Unknown error"));
                        // The default text when no better message is found.
                        String errorMsg = "Network error occurred";
                        
                        if (error.networkResponse != null) {
                            Log.e(TAG, "[ManualPayment] Network Response Code: " + error.networkResponse.statusCode);
                            try {
                                // The body is decoded explicitly as UTF-8.
                                String responseData = new String(error.networkResponse.data, "UTF-8");
                                Log.e(TAG, "[ManualPayment] Network Response Data: " + responseData);
                                
                                // Try to parse error response
                                if (responseData != null && responseData.trim().startsWith("{")) {
                                    try {
                                        JSONObject errorJson = new JSONObject(responseData);
                                        // Only "message" and then "msg" are read here; "error" and
                                        // "errors" are not consulted on this path.
                                        if (errorJson.has("message")) {
                                            errorMsg = errorJson.getString("message");
                                            Log.e(TAG, "[ManualPayment] Extracted error message: " + errorMsg);
                                        } else if (errorJson.has("msg")) {
                                            errorMsg = errorJson.getString("msg");
                                            Log.e(TAG, "[ManualPayment] Extracted error msg: " + errorMsg);
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "[ManualPayment] Error parsing error response JSON", e);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "[ManualPayment] Error reading network response data", e);
                            }
                        } else {
                            Log.e(TAG, "[ManualPayment] No network response (likely timeout or connection error)");
                        }
                        
                        // Handle specific error types
                        if (error instanceof TimeoutError) {
                            // There is no ParseError branch here, so a parse failure keeps the
                            // server-derived or default text.
                            Log.e(TAG, "[ManualPayment] Error type: TimeoutError");
                            errorMsg = "Request timeout. Please try again.";
                        } else if (error instanceof NoConnectionError) {
                            Log.e(TAG, "[ManualPayment] Error type: NoConnectionError");
                            errorMsg = "No internet connection. Please check your network.";
                        } else if (error instanceof AuthFailureError) {
                            Log.e(TAG, "[ManualPayment] Error type: AuthFailureError");
                            errorMsg = "Authentication failed. Please login again.";
                        } else if (error instanceof ServerError) {
                            // ServerError keeps the server text; NoConnectionError is tested
                            // before its parent NetworkError.
                            Log.e(TAG, "[ManualPayment] Error type: ServerError");
                        } else if (error instanceof NetworkError) {
                            Log.e(TAG, "[ManualPayment] Error type: NetworkError");
                            errorMsg = "Network error. Please check your connection.";
                        }
                        
                        Log.e(TAG, "[ManualPayment] Final error message: " + errorMsg);
                        Log.e(TAG, "[ManualPayment] ========== GET PAYMENT REQUESTS ERROR ==========");
                        // One onError per failure.
                        callback.onError(errorMsg);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Session-Token", session);
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    Log.d(TAG, "[ManualPayment] Request headers set");
                    return headers;
                }
            };
        
        requestQueue.add(request);
        Log.d(TAG, "[ManualPayment] Get Payment Requests added to queue");
    }

    /**
     * Get payment requests by session - direct API call
     * Parameters: session
     */
    public void getPaymentRequests(String session, ApiCallback callback) {
        // Check network connectivity before making the call
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Same endpoint as the overload above, but with a session-only body.
        String url = BASE_URL + "payment-requests";

        JSONObject params = new JSONObject();
        try {
            // A failed put is ignored and the request still goes out.
            params.put("session", session);
        } catch (JSONException e) {
        }

        // Minimal handling: pass-through on success, and the message or "Network error" on
        // failure.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                callback::onSuccess,
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }
    
    // ==================== UPI AUTOPAY APIs ====================
    
    /**
     * Start Direct UPI payment session
     */
    public void startDirectUpi(String session, String user, double amount, String type, String hashKey, ApiCallback callback) {
        // This method does not call checkNetworkAndShowDialog, so it queues even when the other
        // methods would be blocked.
        String url = BASE_URL + "start_direct_upi";
        Log.d(TAG, "Start Direct UPI URL: " + url);
        // The body carries session, user, amount, type and hash_key.
        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            params.put("amount", amount);
            params.put("type", type);
            // A null hashKey removes the key from the body.
            params.put("hash_key", hashKey);

            Log.d(TAG, "Start Direct UPI Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating start direct UPI JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        // The session goes in the header, and Accept is set.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> {
                    Log.d(TAG, "Start Direct UPI Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Start Direct UPI Error: " + error.toString());
                    String errorMsg;
                    
                    // Try to extract message from network response if available
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // The text is taken from the JSON "message" field when the body parses.
                        try {
                            String responseData = new String(error.networkResponse.data);
                            JSONObject errorJson = new JSONObject(responseData);
                            // Volley's message is the fallback when "message" is absent.
                            errorMsg = errorJson.optString("message", error.getMessage());
                        } catch (Exception e) {
                            // A body that is not JSON falls back to Volley's message.
                            errorMsg = error.getMessage();
                        }
                    } else {
                        // With no response body at all, the caller gets "Network error".
                        errorMsg = "Network error";
                    }
                    callback.onError(errorMsg);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header is built from the captured session.
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }
    
    /**
     * Start Direct UPI with hash key, session, amount and type
     */
    public void startDirectUpiSimple(String session, String hashKey, double amount, String type, ApiCallback callback) {
        // The same endpoint as startDirectUpi, but this path runs the network check, sends no user
        // field, and does not read the server's error body.
        if (!checkNetworkAndShowDialog(callback)) return;
        
        // Keys are put in the order hash_key, session, amount, type; order does not change the
        // JSON meaning.
        JSONObject body = new JSONObject();
        try {
            body.put("hash_key", hashKey);
            body.put("session", session);
            body.put("amount", amount);
            body.put("type", type);
        } catch (JSONException e) {
            callback.onError("Error creating start_direct_upi request");
            return;
        }
        // Minimal pass-through handling, with no Accept header.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "start_direct_upi",
                body,
                callback::onSuccess,
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }
    
    /**
     * Verify Direct UPI payment
     */
    public void verifyDirectUpi(String session, String hash, String refNo, String refId, String image, ApiCallback callback) {
        // As with startDirectUpi, there is no network or security check before queueing.
        String url = BASE_URL + "verify_direct_upi";
        Log.d(TAG, "Verify Direct UPI URL: " + url);
        JSONObject params = new JSONObject();
        try {
            // The session is sent in the body as well as in the header.
            params.put("session", session);
            params.put("hash", hash);
            
            // ref_no and ref_id are each optional and omitted when empty.
            if (refNo != null && !refNo.isEmpty()) {
                params.put("ref_no", refNo);
            }
            if (refId != null && !refId.isEmpty()) {
                params.put("ref_id", refId);
            }
            if (image != null && !image.isEmpty()) {
                // Send the image as a data URI
                if (!image.startsWith("data:image/")) {
                    // Bare base64 gets a PNG data-URI prefix: "abc123" becomes
                    // "data:image/png;base64,abc123". A value already starting with "data:image/"
                    // passes unchanged. Only the local parameter is reassigned; the caller's
                    // string is not modified.
                    image = "data:image/png;base64," + image;
                }
                // The image is omitted entirely when null or empty.
                params.put("image", image);
            }
            
            // This log line includes the full image string.
            Log.d(TAG, "Verify Direct UPI Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating verify direct UPI JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> {
                    Log.d(TAG, "Verify Direct UPI Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Verify Direct UPI Error: " + error.toString());
                    
                    // The default text stays unless the body yields a "message".
                    String errorMsg = "Payment verification failed";
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String responseData = new String(error.networkResponse.data);
                            JSONObject errorJson = new JSONObject(responseData);
                            // The fallback here is the fixed text, never Volley's message.
                            errorMsg = errorJson.optString("message", "Payment verification failed");
                        } catch (Exception e) {
                            // Keep the default message
                        }
                    }
                    
                    // Every failure reports a non-null text.
                    callback.onError(errorMsg);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }
    
    /**
     * Verify Direct UPI payment by hash, with the session sent only as a header
     */
    public void verifyDirectUpiHash(String session, String hash, String refNo, String refId, String image, ApiCallback callback) {
        // The hash-only variant; this one runs the network check.
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // The session is not in the body; it travels only as the header.
        JSONObject body = new JSONObject();
        try {
            // The hash is always put; the other fields only when non-empty.
            body.put("hash", hash);
            if (refNo != null && !refNo.isEmpty()) {
                body.put("ref_no", refNo);
            }
            if (refId != null && !refId.isEmpty()) {
                body.put("ref_id", refId);
            }
            if (image != null && !image.isEmpty()) {
                // The image is sent as given, without the data-URI normalization done in
                // verifyDirectUpi.
                body.put("image", image);
            }
        } catch (JSONException e) {
            callback.onError("Error creating verify_direct_upi request");
            return;
        }
        // Minimal pass-through handling.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "verify_direct_upi",
                body,
                callback::onSuccess,
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    // ==================== GATEWAY APIs ====================

    /**
     * Call a payment gateway with an amount
     */
    public void callGateway(String session, String gateway, double amount, ApiCallback callback) {
        // Gateway calls also run the security and connectivity check first.
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Gateway endpoints live next to the api2 path
        String url = BASE_URL.replace("/api2/", "/") + "gateway/" + gateway;
        Log.d(TAG, "Gateway API URL: " + url);

        JSONObject body = new JSONObject();
        try {
            // Only the amount is sent; the session goes in the header.
            body.put("amount", amount);
        } catch (JSONException e) {
            callback.onError("Error creating gateway request");
            return;
        }
        // The response is passed through unchanged.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                body,
                response -> callback.onSuccess(response),
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header is built from the captured session.
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Start a gateway payment of the given type
     */
    public void startGatewayPayment(String session, String user, double amount, String type, ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Gateway endpoints live next to the api2 path
        String url = BASE_URL.replace("/api2/", "/") + "gateway/" + type;
        // The same URL scheme as callGateway, with type as the path segment; type is also repeated
        // in the body.
        Log.d(TAG, "Start Gateway Payment URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            params.put("user", user);
            params.put("amount", amount);
            // The body duplicates the path's type next to the session, user and amount.
            params.put("type", type);
            Log.d(TAG, "Gateway Payment Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating gateway payment JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> {
                    Log.d(TAG, "Gateway Payment Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Gateway Payment Error: " + error.toString());
                    String errorMsg;
                    // The error text comes from JSON "message" when the body parses.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            JSONObject errorJson = new JSONObject(new String(error.networkResponse.data));
                            // Volley's message is the fallback when "message" is missing or the
                            // body is not JSON.
                            errorMsg = errorJson.optString("message", error.getMessage());
                        } catch (Exception e) {
                            errorMsg = error.getMessage();
                        }
                    } else {
                        // With no response body, the fixed "Network error" is used.
                        errorMsg = "Network error";
                    }
                    callback.onError(errorMsg);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Get gateway limit
     */
    public void getGatewayLimit(String session, ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Gateway limit, minimal form: a failed put is ignored.
        JSONObject params = new JSONObject();
        try {
            // Only the session is sent.
            params.put("session", session);
        } catch (JSONException e) {
        }

        // Same "gateway-limit" endpoint as getGatewayLimits, without logging.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "gateway-limit",
                params,
                callback::onSuccess,
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Get gateway limits with request logging
     */
    public void getGatewayLimits(String session, ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // The same endpoint as getGatewayLimit, but logged, with Accept set and a put failure
        // reported.
        String url = BASE_URL + "gateway-limit";

        Log.d(TAG, "Get Gateway Limits URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            // The logged body includes the session token.
            Log.d(TAG, "Gateway Limits Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating gateway limits JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "Gateway Limits Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "Gateway Limits Error: " + error.toString());
                    // Volley's message, or "Network error" when it is null.
                    String errorMsg = error.getMessage() != null ? error.getMessage() : "Network error";
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Verify IMB payment by order ID
     */
    public void verifyImbPayment(String session, String orderId, ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // order_id is appended to the query string without URL encoding, so it must already be
        // URL-safe; it is also sent in the body.
        String url = BASE_URL + "payment/callback/imb?order_id=" + orderId;
        Log.d(TAG, "Verify IMB Payment URL: " + url);

        JSONObject params = new JSONObject();
        try {
            params.put("session", session);
            // The body repeats the order id from the query string.
            params.put("order_id", orderId);
            Log.d(TAG, "IMB Payment Verification Request Body: " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating IMB verification JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                response -> {
                    Log.d(TAG, "IMB Payment Verification Response: " + response.toString());
                    callback.onSuccess(response);
                },
                error -> {
                    Log.e(TAG, "IMB Payment Verification Error: " + error.toString());
                    // The fallback text here is "Verification failed".
                    String errorMsg = error.getMessage() != null ? error.getMessage() : "Verification failed";
                    callback.onError(errorMsg);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    // ==================== PROFILE APIs ====================

    /**
     * Submit an idea
     */
    public void submitIdea(String session, String idea, ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // The idea text alone goes in the body; the session travels as a header.
        JSONObject params = new JSONObject();
        try {
            // A failed put is ignored and the request still goes out.
            params.put("idea", idea);
        } catch (JSONException e) {
        }

        // Minimal pass-through handling.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "submit-idea",
                params,
                callback::onSuccess,
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header is built from the captured session.
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Update profile name and email
     */
    public void updateProfile(String session, String name, String email, ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) {
            return; // Call blocked, dialog already shown
        }

        // Profile updates send only the name and email in the body.
        JSONObject params = new JSONObject();
        try {
            params.put("name", name);
            params.put("email", email);
        } catch (JSONException e) {
            // Here a put failure does stop the call, unlike submitIdea.
            callback.onError("Error creating update profile body");
            return;
        }

        // Minimal pass-through handling, with the session in the header.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                BASE_URL + "update-profile",
                params,
                callback::onSuccess,
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", session);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }
    
    /**
     * Callback interface for API responses
     */
    public interface ApiCallback {
        /**
         * Receives the parsed body of a 2xx response; for wrapped calls, only after it passed the
         * session-expiry check.
         */
        void onSuccess(JSONObject response);
        /**
         * Receives display-ready text; note that some paths, such as the FCM 404, call neither
         * method.
         */
        void onError(String error);
    }
    
    /**
     * Handle API errors by extracting message from Volley error
     * @param error The VolleyError
     * @param fallbackMessage The default message to use if server message can't be extracted
     * @return The error message (either extracted from server or fallback)
     */
    private String handleApiError(VolleyError error, String fallbackMessage) {
        // A null error yields the fallback, or a generic text when the fallback is also null.
        if (error == null) {
            // This makes the result non-null whenever the error is null.
            return fallbackMessage != null ? fallbackMessage : "Network error occurred";
        }
        // Check if this is an SSL error first
        if (SSLErrorHandler.isSSLError(error)) {
            // TLS failures are checked first, so they get a fixed message even when the server
            // sent text. Otherwise SSLErrorHandler.extractErrorMessage supplies the text, and
            // fallbackMessage is returned when it yields null.
            Log.e(TAG, "SSL/TLS error detected: " + error.toString());
            return "Connection security error. Please check your internet connection and try again.";
        }
        
        // Extract message from Volley error
        String errorMessage = SSLErrorHandler.extractErrorMessage(error);
        
        // If message found, use it; otherwise use fallback
        return errorMessage != null ? errorMessage : fallbackMessage;
    }
    
    // Wraps the callback so that responses reporting an expired session go to the error path
    private Response.Listener<JSONObject> wrapWithSessionCheck(ApiCallback callback) {
        // The returned listener replaces a plain onSuccess and runs four independent checks on the
        // 2xx body. Any one of them can mark the session expired.
        return response -> {
            // Check for session expiration indicators
            boolean sessionExpired = false;
            // Later matching checks overwrite this text, so the precedence is status message, then
            // msg, then error, then this default.
            String expiryMessage = "Session expired. Please login again.";
            
            // Check for "auth": false
            if (response.has("auth")) {
                // optBoolean defaults to true, so a missing or non-boolean "auth" counts as valid;
                // the string "false" does count as false.
                boolean auth = response.optBoolean("auth", true);
                if (!auth) {
                    // auth false marks expiry but keeps the default text unless a later check
                    // finds a message.
                    sessionExpired = true;
                }
            }
            
            // Check for error field with session expired message
            if (response.has("error")) {
                // A missing "error" gives "", which matches nothing.
                String error = response.optString("error", "");
                // Case-insensitive substring match; only "error" also accepts "please login
                // again", while "msg" does not.
                if (error != null && (error.toLowerCase().contains("session has expired") || 
                                     error.toLowerCase().contains("session expired") ||
                                     error.toLowerCase().contains("please login again"))) {
                    sessionExpired = true;
                    // The server's own text becomes the expiry message.
                    expiryMessage = error;
                }
            }
            
            // Check for msg field with session expired message
            if (response.has("msg")) {
                // "msg" is matched on the two "session ... expired" phrases only.
                String msg = response.optString("msg", "");
                // Example: {"msg":"Session has expired"} marks expiry with that text.
                if (msg != null && (msg.toLowerCase().contains("session has expired") || 
                                   msg.toLowerCase().contains("session expired"))) {
                    sessionExpired = true;
                    expiryMessage = msg;
                }
            }
            
            // Check for status field (for error status with 500 code - treated as session expiry)
            if (response.has("status")) {
                // "status" must be an object with a "code" field; a plain string status is
                // ignored.
                JSONObject statusObj = response.optJSONObject("status");
                if (statusObj != null && statusObj.has("code")) {
                    // optInt defaults to 200, so a non-numeric code never counts as expiry.
                    int code = statusObj.optInt("code", 200);
                    // Only code 500 inside this status object is treated as expiry.
                    if (code == 500) {
                        sessionExpired = true;
                        // The status object's message, or the default expiry text, is used.
                        expiryMessage = statusObj.optString("message", "Session expired. Please login again.");
                    }
                }
            }
            
            // If session expired, call onSessionExpired instead of calling original listener
            if (sessionExpired) {
                // SessionManager gets the current activity when there is one, otherwise the stored
                // application context.
                Context safeContext = getCurrentActivity() != null ? 
                    getCurrentActivity() : context.getApplicationContext();
                // SessionManager.getInstance receives whichever context was chosen above.
                SessionManager sessionManager = SessionManager.getInstance(safeContext);
                // SessionManager handles the expiry first, then the caller's onError is called
                // with the same text.
                sessionManager.onSessionExpired(expiryMessage);
                // Call error callback to prevent caller from processing the response
                callback.onError(expiryMessage);
                // Returning here keeps an expired response from ever reaching onSuccess.
                return;
            }
            
            // Session is valid, call original listener
            callback.onSuccess(response);
        };
    }
    
}
