/*
 * Static helpers over Android system services: the app's installed version name, whether a
 * connected network exists, an application Context, and conversion from dp to pixels.
 */
package com.leaf.catchdolls.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.leaf.catchdolls.MyApp;

public final class AndroidUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package manager cannot find this app's own package here, so an empty string is
            // returned instead of an exception.
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the case of no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** context为空时取应用的Context */
    public static Context getAppContext(Context context) {
        return context != null ? context.getApplicationContext() : MyApp.getInstance();
    }

    public static int dip2px(float dp) {
        // The density comes from the system resources, so no Context is needed. Adding 0.5 before
        // the int cast rounds to nearest: 1dp at density 2.625 gives 3.125, which becomes 3.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
