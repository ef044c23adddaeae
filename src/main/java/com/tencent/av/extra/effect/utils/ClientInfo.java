/*
 * Reads two CPU facts: the processor count the Java runtime reports, and the first core's maximum
 * frequency from sysfs.
 */
package com.tencent.av.extra.effect.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备CPU信息
 */
class ClientInfo {

    static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** CPU最高主频, 单位kHz; 读不到时为0 */
    static long getMaxCpuFreq() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            // A missing file, an empty file (readLine gives null) or non-numeric text all land in
            // the catch and give 0.
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
