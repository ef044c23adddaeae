/*
 * Writes debug logs under one shared tag.
 */
package com.leaf.catchdolls.pay;

import android.util.Log;

public class LeafPayLog {

    private static final String TAG = "LeafPay";

    public static void d(String format, Object... args) {
        // The message is formatted before it is logged.
        Log.d(TAG, String.format(format, args));
    }
}
