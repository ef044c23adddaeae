/*
 * Decides whether the device can run effects by comparing the SDK level, core count, maximum CPU
 * frequency and total memory against fixed minimums. A positive result is cached in a static flag,
 * so later calls skip the checks, while a negative result is recomputed on every call. Total
 * memory is parsed from the first line of /proc/meminfo and cached after the first successful
 * read.
 */
package com.tencent.av.extra.effect.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public class EffectUtils {
    private final static String TAG = "EffectUtils";

    private static final int CPU_FREQUENCY_MIN = 1400000;  // 主频
    private static final int CPU_COUNT_MIN = 4;            // 核心数
    private static final int SDK_THREOLD = 17;             // SDK版本
    /**
     * 1024^3 = 1,073,741,824 bytes, which fits in an int and is compared with the byte count from
     * getSystemTotalMemory.
     */
    private static final int TOTAL_MEMORY_THREOLD = 1024 * 1024 * 1024;    // 内存
    private static final int BUFFER_SIZE = 1024;
    private static boolean isSupportFilter = false;
    private static long cachedTotalMemory = 0L;

    public static boolean isSupport(Context context) {
        // Once set, the flag stays true for the life of the process.
        if(isSupportFilter) {
            return true;
        }

        if(!isSupportOfDevice()) {
            return false;
        }
        isSupportFilter = true;
        return isSupportFilter;
    }

    private static boolean isSupportOfDevice() {
        // The checks run in order, and the first one that fails logs its value and returns false.
        int sdk = getOsVersion();
        if (sdk < SDK_THREOLD) {
            Log.d(TAG, "isUserEffectFace error  OSversion:" + sdk);
            return false;
        }

        int cpuCount = ClientInfo.getNumCores();
        if (cpuCount < CPU_COUNT_MIN) {
            Log.d(TAG, "isUserEffectFace error cpucount:" + cpuCount);
            return false;
        }

        long cpuFrequency = ClientInfo.getMaxCpuFreq();
        if (cpuFrequency < CPU_FREQUENCY_MIN) {
            Log.d(TAG, "isUserEffectFace error cpuFrequency:" + cpuFrequency);
            return false;
        }

        long memory = getSystemTotalMemory();
        if (memory < TOTAL_MEMORY_THREOLD) {
            Log.d("EffectEnable", "isUserEffectFace error  memory:" + memory);
            return false;
        }
        return true;
    }

    public static int getOsVersion() {
        // Build.VERSION.SDK is a string, so it is parsed into the numeric API level.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    public static long getSystemTotalMemory() {
        // A value of 0 means memory has not been read yet or the last read failed, and a failed
        // read is retried on the next call.
        if (cachedTotalMemory == 0) {
            BufferedReader reader = null;
            FileReader fileReader = null;
            String line = null;
            try {
                fileReader = new FileReader("/proc/meminfo");
                reader = new BufferedReader(fileReader, BUFFER_SIZE);
                line = reader.readLine();
                if (line != null) {
                    // A line such as "MemTotal: 3882064 kB" splits so that fields[1] is 3882064,
                    // and 3882064 * 1024 gives 3,975,233,536 bytes.
                    String[] fields = line.split("\\s+");
                    // total Memory is the second column
                    cachedTotalMemory = Long.parseLong(fields[1]) * 1024;
                }
            } catch (Exception e) {
                // Any failure, such as a missing file, too few fields or a bad number, leaves the
                // cache at 0.
                cachedTotalMemory = 0;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (Exception ignored) {
                }
            }
            // On failure the method returns exactly the threshold, so the memory < threshold check
            // in isSupportOfDevice passes.
            if (cachedTotalMemory == 0)
                return TOTAL_MEMORY_THREOLD;
        }
        return cachedTotalMemory;
    }
}
