package com.zalvolix.nintynine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import appserver.StandInServer;

import com.android.volley.RequestQueue;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in server and a fresh ApiService on the application that the host created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInRig {

    /**
     * A fixed token the tests pass as the session. assertSent puts it in place of $S in expected
     * bodies.
     */
    protected static final String SESSION = "session-0123456789";

    protected MyApplication app;
    protected ApiService api;

    @Before
    public void startRig() throws Exception {
        // start calls stop first, so a server left running is replaced and its canned answers are
        // cleared. It also reads the javax.net.ssl.trustStorePassword system property, and fails
        // with a NullPointerException when that property is unset.
        StandInServer.start("stubs/server.p12");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The singletons keep the first test's context: each test starts them anew
        for (Class<?> singleton : new Class<?>[] {ApiService.class, AuthManager.class, AppConfig.class, SessionManager.class}) {
            // Nulling the field makes the next getInstance build a new object. This relies on each
            // class having a static field named exactly "instance", so renaming that field breaks
            // every test here at setup.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // Built after the reset, so it holds this test's application rather than one from an
        // earlier test.
        api = ApiService.getInstance(app);
    }

    @After
    public void stopRig() {
        // Reads ApiService's private "requestQueue" by name and stops its dispatcher threads, so
        // each test's Volley threads end with that test.
        ReflectionHelpers.<RequestQueue>getField(api, "requestQueue").stop();
        StandInServer.stop();
    }

    /** What reached the callback. */
    protected static final class Result implements ApiService.ApiCallback {
        JSONObject response;
        String error;
        /**
         * Counts both callbacks. run stops on either one, and ok and fail can spot a second
         * delivery.
         */
        int calls;

        @Override
        public void onSuccess(JSONObject response) {
            this.response = response;
            calls++;
        }

        @Override
        public void onError(String error) {
            this.error = error;
            calls++;
        }
    }

    // Runs the main looper, where Volley delivers, until the callback fired or the time is up
    protected static Result run(Consumer<ApiService.ApiCallback> call, long millis) throws InterruptedException {
        Result result = new Result();
        call.accept(result);
        long end = System.currentTimeMillis() + millis;
        while (result.calls == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    // The reply that reached onSuccess
    protected static JSONObject ok(Consumer<ApiService.ApiCallback> call) throws InterruptedException {
        Result result = run(call, 10000);
        assertNull("onError: " + result.error, result.error);
        // A timeout passes the null-error check above and fails here, because calls is 0.
        assertEquals(1, result.calls);
        return result.response;
    }

    // The message that reached onError
    protected static String fail(Consumer<ApiService.ApiCallback> call) throws InterruptedException {
        Result result = run(call, 10000);
        assertNull(result.response);
        assertEquals(1, result.calls);
        return result.error;
    }

    // The stand-in's echo: endpoint, X-Session-Token (null when none came) and the whole body,
    // written with ' for " and $S for SESSION
    protected static void assertSent(JSONObject reply, String endpoint, String session, String body) throws Exception {
        assertEquals(endpoint, reply.getString("endpoint"));
        // A null header value is not stored as a key in the echo, so a missing header reads back
        // as null here.
        assertEquals(session, reply.optString("session", null));
        assertEquals(body.replace('\'', '"').replace("$S", SESSION), reply.getJSONObject("received").toString());
    }

    // Writes the stored login as the sign-in screens do
    protected void storeLogin(String key, String value) {
        // commit writes synchronously, so the value is stored before the next ApiService call
        // reads it.
        app.getSharedPreferences(AuthManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
