/*
 * Offers static helpers to log the latest GL error and to load text from app assets or the file
 * system. getInputStreamFromPath and convertStreamToString chain together: the second accepts the
 * first's null result on failure and closes the stream it is given.
 */
package com.tencent.av.extra.effect.utils;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    private static final String TAG = "Utils";
    private static final String ASSETS_PREFIX = "assets://";

    /** 返回最近的GL错误, 0表示没有错误 */
    public static int checkError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "glError 0x" + Integer.toHexString(error));
        }
        return error;
    }

    /** "assets://"开头的路径从assets读取, 其它为文件路径; 打不开时返回null */
    public static InputStream getInputStreamFromPath(Context context, String path) {
        try {
            if (path.startsWith(ASSETS_PREFIX)) {
                return context.getAssets().open(path.substring(ASSETS_PREFIX.length()));
            }
            return new FileInputStream(path);
        } catch (IOException e) {
            Log.d(TAG, "open " + path + " fail:" + e);
            return null;
        }
    }

    /** 按UTF-8读完并关闭流; 流为null或读取失败时返回null */
    public static String convertStreamToString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // All bytes are gathered before one decode, so a multi-byte UTF-8 character split
            // across two 4096-byte reads is still decoded correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
