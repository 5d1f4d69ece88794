/*
 * Wraps android.util.Log under one tag per instance. Each level method turns its argument into
 * text first, and getLogger makes a new instance on every call.
 */
package com.framework.core.log;

import android.util.Log;

/**
 * 日志工具类，输出到 android.util.Log；字符串原样输出，异常输出堆栈，其它对象（Map、List 等）输出 toString()
 */
public class MyLogger {

    private static final String DEFAULT_TAG = "MyLogger";
    private String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger getLogger() {
        return new MyLogger(DEFAULT_TAG);
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void d(Object msg) {
        Log.d(tag, toText(msg));
    }

    public void i(Object msg) {
        Log.i(tag, toText(msg));
    }

    public void w(Object msg) {
        Log.w(tag, toText(msg));
    }

    public void e(Object msg) {
        Log.e(tag, toText(msg));
    }

    private static String toText(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        // null becomes the text "null" here, so no level method passes a null message to Log.
        return String.valueOf(msg);
    }
}
