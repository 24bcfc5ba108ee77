/*
 * Singleton default handler for uncaught exceptions. init puts it in front of the default handler
 * that was already set, and keeps that one for later. On a crash it records the exception class
 * name and the top stack frame through WLData.onSysException. It then passes the same thread and
 * exception on to the saved handler.
 */
package com.welterel.wulansdk.sdk.exception;

import android.content.Context;

import com.welterel.wulansdk.sdk.WLData;

/**
 * <p>描述：崩溃捕获, 未捕获的异常记为一条系统异常事件, 再交给原来的处理器</p>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // 再次初始化时, 原来的处理器已是自己, 保留最初的那个
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StackTraceElement[] trace = ex.getStackTrace();
            // An exception with an empty stack trace is recorded with an empty string instead of
            // failing on trace[0].
            WLData.onSysException(ex.getClass().getName(), trace.length > 0 ? trace[0].toString() : "");
        } finally {
            // Being in finally, the saved handler runs even if recording throws, so the process
            // still takes its usual crash path; with no saved handler the exception ends here.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
