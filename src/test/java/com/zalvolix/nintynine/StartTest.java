/*
 * Checks that the application tracks a newly set-up Activity as its current one, and that
 * getConfig posts the version code and hash to /api2/get_config without a session header.
 */
package com.zalvolix.nintynine;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StandInRig {

    @Test
    public void hostStartsTheAppAndGetConfigReachesTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, MyApplication.getInstance().getCurrentActivity());

        JSONObject reply = ok(cb -> api.getConfig(BuildConfig.VERSION_CODE, "hash-abcdef12", cb));
        System.out.println("Server reply: " + reply);
        // The expected app_version is fixed at 1, so this passes only while
        // BuildConfig.VERSION_CODE is 1.
        assertSent(reply, "/api2/get_config", null, "{'app_version':1,'hash':'hash-abcdef12'}");
    }
}
