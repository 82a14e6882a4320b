/*
 * Stand-in for the Umeng social SDK's Log switch: the stand-in SDK logs to logcat only while
 * LOG is true.
 */
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = true;

    public static void d(String tag, String message) {
        if (LOG) {
            android.util.Log.d(tag, message);
        }
    }
}
