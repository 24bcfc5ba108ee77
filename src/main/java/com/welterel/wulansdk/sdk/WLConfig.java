/*
 * Builds an SDK configuration from a Builder that carries the application, send mode, send
 * interval and log flag. Constructing the config also resolves the app id into the shared
 * AppId.appId field. It uses the builder's value when that is non-empty and otherwise reads the
 * "wl_appid" meta-data entry for the application's package.
 */
package com.welterel.wulansdk.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class WLConfig {

    private Application app;
    private SendMode sendMode;
    private long sendTime;
    private boolean showLog;
    public static String[] keys = new String[]{"YOUR_KEY_1","YOUR_KEY_2",
            "YOUR_KEY_3"};

    private WLConfig(Builder builder) {
        app = builder.app;
        sendMode = builder.sendMode;
        sendTime = builder.sendTime;
        showLog = builder.showLog;
        // A null or empty builder id falls back to the package meta-data, and every build
        // overwrites whatever id an earlier config stored.
        if(TextUtils.isEmpty(builder.appId)){
            AppId.appId= getAppId();
        }else{
            AppId.appId= builder.appId;
        }
    }



    private String getAppId(){
        String appId="";
        try {
            // GET_META_DATA is needed for metaData to be populated; if the package lookup fails,
            // the stack trace is printed and the empty string is returned.
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("wl_appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }


    public static class Builder {
        private Application app;
        /**
         * Only setAppId is public, so code outside WLConfig always gets time mode, an interval of
         * 300000 and logging off.
         */
        private SendMode sendMode = SendMode.SEND_MODE_TIME;
        private long sendTime = 300000;
        private boolean showLog = false;
        private String appId = "";
        private boolean run=true;

        public Builder(Application app) {
            this.app = app;
        }

        private Builder setSendMode(SendMode sendMode) {
            this.sendMode = sendMode;
            return this;
        }

        private Builder setSendTime(long time) {
            this.sendTime = time;
            return this;
        }

        private Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        private Builder setRun(boolean run) {
            this.run = run;
            return this;
        }

        /**
         * Each call creates a new WLConfig and rewrites the static AppId.appId as a side effect.
         */
        public WLConfig build(){
            return new WLConfig(this);
        }

    }

    public static enum SendMode{
        SEND_MODE_TIME
    }

    public Application getApp() {
        return app;
    }

    public SendMode getSendMode() {
        return sendMode;
    }

    public long getSendTime() {
        return sendTime;
    }

    public boolean getshowLog() {
        return showLog;
    }
}
