/*
 * Keeps small per-install flags in a private SharedPreferences file and asks for two runtime
 * permissions. Each getter and setter opens the same "app_config" file through getSp, so they
 * share state only through its keys. "app_version" backs both the first-install check and the
 * new-version check, while the splash and upgrade keys are plain stored values whose meaning is
 * left to callers. Setters use apply, so a value read right after it is set is already visible in
 * memory. No call order is required, and an unset key returns its default.
 */
package com.leaf.catchdolls;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.leaf.catchdolls.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public final class AppConfig {

    /**
     * 加载页显示版本
     */
    public final static int SPLASH_VERSION = 1;

    public static void init(Context context) {}


    /**
     * Android caches the SharedPreferences instance per file name, so calling this on every access
     * returns the same object rather than reloading the file.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * 是否第一次安装
     *
     * @param context 上下文
     * @return true表示第一次启动，false表示升级
     */
    public static boolean isFirstInstall(Context context) {
        SharedPreferences sp = getSp(context);
        // True while "app_version" has never been written or was written empty. setNewVersion is
        // its only writer here, so this stays true until a version is stored.
        return TextUtils.isEmpty(sp.getString("app_version", ""));
    }


    public static long getInstallTime(Context context) {
        SharedPreferences sp = getSp(context);
        // Returns 0 when no install time has been stored.
        return sp.getLong("install_time", 0);
    }

    public static void setInstallTime(Context context, long installTime) {
        SharedPreferences sp = getSp(context);
        // apply updates the in-memory map at once and writes to disk asynchronously, so a crash
        // right after the call can lose the value.
        sp.edit().putLong("install_time", installTime).apply();
    }

    /**
     * 是否一个新版本升级
     *
     * @return true表示新版本升级
     */
    public static boolean isNewVersion(Context context) {
        SharedPreferences sp = getSp(context);
        // Compares the stored string with the running version name. On a fresh install the stored
        // value is empty, so this is also true unless the version name is empty too. Example:
        // stored "1.0" and running "1.1" give true until setNewVersion(context, "1.1") is called.
        return !TextUtils.equals(sp.getString("app_version", ""), AndroidUtil.getVersionName(context));
    }

    public static void setNewVersion(Context context, String newVersion) {
        SharedPreferences sp = getSp(context);
        sp.edit().putString("app_version", newVersion).apply();
    }

    public static int getSplashVersion(Context context) {
        SharedPreferences sp = getSp(context);
        // Defaults to -1, so an unset value never equals SPLASH_VERSION (1).
        return sp.getInt("splash_version", -1);
    }

    public static void setSplashVersion(Context context, int showVersion) {
        SharedPreferences sp = getSp(context);
        sp.edit().putInt("splash_version", showVersion).apply();
    }


    public static long getUpgradeShowTime(Context context) {
        SharedPreferences sp = getSp(context);
        return sp.getLong("upgrade_show_time", 0);
    }

    public static void setUpgradeShowTime(Context context, long value) {
        SharedPreferences sp = getSp(context);
        sp.edit().putLong("upgrade_show_time", value).apply();
    }

    public static long getUpgradeDelayTime(Context context) {
        SharedPreferences sp = getSp(context);
        return sp.getLong("upgrade_delay_time", 0);
    }

    public static void setUpgradeDelayTime(Context context, long value) {
        SharedPreferences sp = getSp(context);
        sp.edit().putLong("upgrade_delay_time", value).apply();
    }

    public static long getUpgradeVersionCode(Context context) {
        SharedPreferences sp = getSp(context);
        // Stored as a long and defaults to 0 when absent, like the other two upgrade values.
        return sp.getLong("upgrade_version_code", 0);
    }

    public static void setUpgradeVersionCode(Context context, long value) {
        SharedPreferences sp = getSp(context);
        sp.edit().putLong("upgrade_version_code", value).apply();
    }

    /**
     * 检查申请系统权限
     */
    public static void checkAndRequestPermission(Activity activity) {
        // Capacity 2 matches the two permissions checked below.
        List<String> ungrants = new ArrayList<>(2);
        //设备信息
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ungrants.add(Manifest.permission.READ_PHONE_STATE);
        }
        //写入存储
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ungrants.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Only permissions not yet granted are requested; when both are already granted no request
        // is made.
        if (!ungrants.isEmpty()) {
            String[] permissions = new String[ungrants.size()];
            ungrants.toArray(permissions);

            try {
                // Request code 0 is what the activity's onRequestPermissionsResult will receive.
                // If no activity can handle the request, the ActivityNotFoundException is ignored
                // and the permissions stay ungranted.
                ActivityCompat.requestPermissions(activity, permissions, 0);
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }
}
