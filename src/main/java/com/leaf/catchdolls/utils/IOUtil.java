/*
 * A single helper that closes a Closeable and swallows any IOException, for use in finally blocks.
 */
package com.leaf.catchdolls.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public final class IOUtil {

    /** 关闭流, 忽略null和关闭时的异常 */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
