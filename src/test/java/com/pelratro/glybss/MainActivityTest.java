/*
 * Robolectric tests of MainActivity through CordovaHarness. The launch extras must be copied into
 * Neverland.content and the bundled page loaded. A login result with retCode 0000 must replace the
 * content and reload the page, while any other code finishes the activity. The Wormhole plugin's
 * traversing action must answer the stored content.
 */
package com.pelratro.glybss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zalratec.wormhole.Neverland;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tests expect MainActivity to load this asset address, so it must match what the activity
     * passes to loadUrl.
     */
    private static final String PAGE = "file:///android_asset/www/index.html";

    @Test
    public void startPutsTheExtrasInNeverlandAndLoadsThePage() throws Exception {
        Intent intent = new Intent().putExtra("userid", "u1").putExtra("username", "张三")
                .putExtra("user_role", "admin");
        MainActivity activity = CordovaHarness.start(intent).get();
        JSONObject content = new JSONObject(Neverland.content);
        assertEquals("u1", content.getString("userid"));
        assertEquals("张三", content.getString("username"));
        assertEquals("admin", content.getString("user_role"));
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void loginResultReloadsThePageOrFinishes() throws Exception {
        MainActivity activity = CordovaHarness.start(new Intent()).get();
        // Loading about:blank first lets the later PAGE check prove that the login result caused a
        // fresh load, not the one from start-up.
        webView(activity).loadUrl("about:blank");
        String result = "{\"retCode\":\"0000\",\"userid\":\"u2\"}";
        activity.onActivityResult(MainActivity.REQUEST_CODE, 200, new Intent().putExtra("data", result));
        // Idling the main looper lets work posted by onActivityResult run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(result, Neverland.content);
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        activity.onActivityResult(MainActivity.REQUEST_CODE, 200,
                new Intent().putExtra("data", "{\"retCode\":\"9999\"}"));
        // A failing retCode leaves Neverland.content at the earlier success reply instead of
        // storing the failure.
        assertEquals(result, Neverland.content);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wormholeTraversingAnswersTheUserInfo() throws Exception {
        MainActivity activity = CordovaHarness.start(new Intent().putExtra("userid", "u3")).get();
        CordovaHarness.Reply reply = CordovaHarness.exec(activity, "Wormhole", "traversing", new JSONArray());
        // The message is a JSON object whose content field is itself a JSON string, so it is
        // parsed twice to reach userid.
        JSONObject answer = new JSONObject(reply.results.get(0).getMessage());
        assertEquals("u3", new JSONObject(answer.getString("content")).getString("userid"));
        assertEquals(Neverland.content1, answer.getString("content1"));
        assertTrue(answer.has("content4"));
        // By Cordova's convention, execute returns false for an action it does not handle, and
        // this checks that for "other".
        assertFalse(CordovaHarness.exec(activity, "Wormhole", "other", new JSONArray()).returned);
    }

    private static WebView webView(MainActivity activity) throws ReflectiveOperationException {
        return (WebView) CordovaHarness.appView(activity).getView();
    }
}
