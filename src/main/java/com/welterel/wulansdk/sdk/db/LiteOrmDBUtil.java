/*
 * Holds one process-wide LiteOrm cascade database; createCascadeDB must run before getLiteOrm or
 * insert, which read the shared static field.
 */
package com.welterel.wulansdk.sdk.db;

import android.content.Context;

import com.welterel.orm.LiteOrm;

/**
 * <p>描述：采集事件数据库</p>
 */
public class LiteOrmDBUtil {

    private static final String DB_NAME = "wulan_sdk.db";

    private static LiteOrm liteOrm;

    /**
     * 打开数据库, 只打开一次
     */
    public static synchronized void createCascadeDB(Context context) {
        if (liteOrm == null) {
            // The application context keeps the static instance from holding on to an Activity.
            liteOrm = LiteOrm.newCascadeInstance(context.getApplicationContext(), DB_NAME);
        }
    }

    public static LiteOrm getLiteOrm() {
        return liteOrm;
    }

    public static void insert(Object object) {
        liteOrm.insert(object);
    }
}
