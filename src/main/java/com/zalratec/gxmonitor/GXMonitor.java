/*
 * Cordova plugin that passes JavaScript calls to the WLData monitoring SDK. initialize() takes the
 * application and its context from the Cordova activity, and execute() dispatches on the action
 * name. "init" configures WLData and the crash handler and replies at once, "certify" registers a
 * listener that replies later, and the log_* actions pass fields of the first argument object to
 * WLData without replying. "init" depends on initialize() having run, since it reads the stored
 * application and context.
 */
package com.zalratec.gxmonitor;

import android.app.Application;
import android.content.Context;

import com.welterel.wulansdk.sdk.WLConfig;
import com.welterel.wulansdk.sdk.WLData;
import com.welterel.wulansdk.sdk.exception.CrashHandler;
import com.welterel.wulansdk.sdk.interfaces.DoSerifyListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GXMonitor extends CordovaPlugin {

    /**
     * Public and mutable: APPID goes into the WLConfig built by init() and APPKEY into the certify
     * listener registration, so a change affects only calls made after it.
     */
    public String APPKEY = "YOUR_APP_KEY";
    public String APPID = "YOUR_APP_ID";

    private Context context;
    private Application application;
    /**
     * Overwritten by every execute call; the certify listener replies through the execute
     * parameter it captured, not through this field.
     */
    private CallbackContext callbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity().getApplicationContext();
        application = cordova.getActivity().getApplication();
    }


    /**
     * 监控初始化
     */
    public JSONObject init() {
        // Built from the Application stored by initialize(), which must have run first or the
        // builder receives null.
        WLConfig config = new WLConfig.Builder(application).setAppId(APPID)
                .build();
        WLData.init(config);
        CrashHandler.getInstance().init(context);
        JSONObject obj = new JSONObject();
        try {
            // The code here is the string "0", while the certify listener puts the SDK's int code,
            // so JS receives codes of different types.
            obj.put("code", "0");
            obj.put("reason", "正常");
        } catch (JSONException e){
        }
        return obj;
    }

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean bool = true;
        if(action.equals("init")) {
            this.callbackContext.success(init());
        } else if (action.equals("certify")) {
            //认证
            WLData.setDoSerifyListener(APPKEY, new DoSerifyListener() {
                @Override
                public void success(int i, String s) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("code", i);
                        obj.put("reason", s);
                    } catch (JSONException e){
                    }
                    // The anonymous class captures the execute parameter, so each certify result
                    // goes to the callback of the call that registered it; execute itself returns
                    // true without replying.
                    callbackContext.success(obj);
                }

                @Override
                public void fail(int i, String s) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("code", i);
                        obj.put("reason", s);
                    } catch (JSONException e){
                    }
                    callbackContext.error(obj);
                }
            });
        } else if (action.equals("log_login")) {
            // getJSONObject(0) and getString throw JSONException when the first argument or a key
            // is missing, leaving execute before any WLData call; the log actions never call
            // success or error.
            JSONObject parameters = args.getJSONObject(0);
            String idno = parameters.getString("idno");
            String orgId = parameters.getString("orgId");
            WLData.login(idno, orgId);
        } else if (action.equals("log_error")) {
            JSONObject parameters = args.getJSONObject(0);
            String name = parameters.getString("name");
            String location = parameters.getString("location");
            WLData.onBusException(name, location);
        } else if (action.equals("log_module")) {
            JSONObject parameters = args.getJSONObject(0);
            String modelName = parameters.getString("modelName");
            WLData.onModel(modelName);
        } else if (action.equals("log_process")) {
            JSONObject parameters = args.getJSONObject(0);
            String processEventId = parameters.getString("processEventId");
            String currentProcess = parameters.getString("currentProcess");
            WLData.onProcessEvent(processEventId, currentProcess);
        } else {
            // Cordova treats false as an unrecognized action.
            bool = false;
        }
        return bool;
    }
}
