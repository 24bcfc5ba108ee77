package com.pelratro.glybss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalratec.wormhole.Neverland;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startPutsTheExtrasInNeverlandAndLoadsThePage() throws Exception {
        Intent intent = new Intent().putExtra("userid", "u1").putExtra("username", "张三");
        MainActivity activity = CordovaHarness.start(intent).get();
        JSONObject content = new JSONObject(Neverland.content);
        assertEquals("u1", content.getString("userid"));
        WebView webView = (WebView) CordovaHarness.appView(activity).getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
