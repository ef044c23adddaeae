/*
 * Gives a per-install device identifier. A random UUID is created on the first call and saved in
 * the device_id preferences file, and later calls read it back.
 */
package com.leaf.catchdolls.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识: 首次生成后保存, 之后不变
 */
public final class DeviceUuidFactory {

    public static String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String uuid = prefs.getString("device_id", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value, so later calls in this process get the same UUID.
            prefs.edit().putString("device_id", uuid).apply();
        }
        return uuid;
    }
}
