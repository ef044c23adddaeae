package com.leaf.catchdolls.push;

import android.util.Log;

/**
 * Writes the push receiver's messages to the Android log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
