/*
 * Returns the CrashHandler singleton itself, so its init guard also covers callers of this class.
 */
package com.welterel.wulansdk.sdk.utils;

import com.welterel.wulansdk.sdk.exception.CrashHandler;

/**
 * <p>描述：主异常捕获, 与 CrashHandler 是同一个处理器, 异常只记一次</p>
 */
public class MainExpectionCaught {

    public static CrashHandler getInstance() {
        return CrashHandler.getInstance();
    }
}
