/*
 * Gathers static GL helpers: constant 4x4 matrices for turning the quad, framebuffer setup around
 * an existing texture, and program compilation. initFrameBuffer and setTextureParameters act on
 * GL's current bindings, so they need a current context. initFrameBuffer leaves both the
 * framebuffer and 2D texture bindings at 0 when it returns.
 */
package com.tencent.av.extra.effect.utils;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL工具: 4x4矩阵(列主序)、帧缓冲和着色器程序
 */
public class AVGLUtils {
    private static final String TAG = "AVGLUtils";

    public static final float[] matrix = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};
    /**
     * matrixVRotate0 is the same array object as matrix. In this column-major layout
     * matrixVRotate90 maps (x, y) to (-y, x), so the corner (1, 1) goes to (-1, 1).
     */
    public static final float[] matrixVRotate0 = matrix;
    /** 逆时针旋转90度 */
    public static final float[] matrixVRotate90 = {
            0, 1, 0, 0,
            -1, 0, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};
    /** 逆时针旋转270度 */
    public static final float[] matrixVRotate270 = {
            0, -1, 0, 0,
            1, 0, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};

    /** 给textureId分配width*height的RGBA存储, 挂到新的帧缓冲上, 返回帧缓冲id */
    public static int initFrameBuffer(int width, int height, int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A null data pointer allocates storage without filling it, four bytes per pixel, so a
        // 640x480 target takes 1,228,800 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Without mipmaps, a texture is only complete with a non-mipmap minifying filter.
        // GL_LINEAR set here provides one for the freshly allocated texture.
        setTextureParameters();
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Binding 0 restores the default framebuffer, so later draws go there until the caller
        // binds the returned id.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return fbo[0];
    }

    /** 线性过滤、边缘截取, 作用于当前绑定的2D纹理 */
    public static void setTextureParameters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * 编译链接程序; 链接失败时仍返回它的id, glUseProgram会报错, TextureProgramFactory据此重建
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A compile error in either shader also shows up here as a failed link, and the program
        // info log is written to the error log.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link program fail:" + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
