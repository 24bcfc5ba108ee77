package com.pelratro.glybss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: starts MainActivity as the portal app does, and calls a plugin that the activity's
 * own PluginManager holds, recording what it answers.
 */
public class CordovaHarness {

    public static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static CordovaWebView appView(CordovaActivity activity) throws ReflectiveOperationException {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    public static CordovaPlugin plugin(CordovaActivity activity, String name) throws ReflectiveOperationException {
        return appView(activity).getPluginManager().getPlugin(name);
    }

    /** Calls execute as Cordova's PluginManager does; the reply records every result sent to it. */
    public static Reply exec(CordovaActivity activity, String name, String action, JSONArray args)
            throws ReflectiveOperationException, JSONException {
        Reply reply = new Reply(appView(activity));
        reply.returned = plugin(activity, name).execute(action, args, reply);
        return reply;
    }

    public static class Reply extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        public boolean returned;

        Reply(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
            super.sendPluginResult(pluginResult);
        }

        /** Runs the main looper until a result has come, for at most ten seconds. */
        public PluginResult await() throws InterruptedException {
            for (int i = 0; i < 500 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return results.isEmpty() ? null : results.get(0);
        }
    }
}
