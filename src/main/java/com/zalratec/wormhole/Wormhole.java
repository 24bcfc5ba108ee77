/*
 * Cordova plugin that lets the web page read values held in Neverland. The single supported
 * action, traversing, copies content through content4 into one JSON object and returns it through
 * the callback. Any other action returns false, which Cordova reports to the page as an invalid
 * action.
 */
package com.zalratec.wormhole;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wormhole extends CordovaPlugin {

    private CallbackContext callbackContext;
    private Context appContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        appContext = cordova.getActivity().getApplicationContext();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Kept in a field and replaced on every execute call, so each reply goes to the context of
        // the current call.
        this.callbackContext = callbackContext;
        if (action.equals("traversing")) {
            JSONObject resp = new JSONObject();
            try {
                resp.put("content", Neverland.content);  //用户基本信息
                resp.put("content1", Neverland.content1);
                resp.put("content2", Neverland.content2);
                resp.put("content3", Neverland.content3);
                resp.put("content4", Neverland.content4);
            } catch (JSONException e) {
                this.callbackContext.error("获取用户信息失败!");
            }
            //返回结果
            this.callbackContext.success(resp);
        } else {
            // Returning false tells Cordova this plugin does not handle the action.
            return false;
        }
        return true;
    }
}
