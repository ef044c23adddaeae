/*
 * Draws an input texture through one fragment shader into a framebuffer texture of its own and
 * returns that texture's id for the next stage. The program and vertex buffer are built on the
 * first draw, and the framebuffer target is rebuilt whenever the frame size changes; destroy frees
 * the framebuffer, texture and program.
 */
package com.tencent.av.extra.effect.filter.qqavimage;

import android.opengl.GLES20;

import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.shader.ShaderParameter;
import com.tencent.av.extra.effect.utils.AVGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 颜色滤镜: 用一段片元着色器(读sTexture和vTextureCoord)把纹理画到自己的纹理上。
 * GL对象在第一次draw时于GL线程创建, destroy也须在GL线程调用
 */
public class QQAVImageFilter {
    /**
     * Two floats per vertex, four vertices in triangle-strip order; the matrix given in draw
     * decides where they land on the target.
     */
    private static final float[] VERTICES = {-0.5F, -0.5F, 0.5F, -0.5F, -0.5F, 0.5F, 0.5F, 0.5F};

    private final String mFragmentShader;
    private TextureProgram mProgram;
    private final int[] mTextureId = {-1};
    /**
     * -1 means no framebuffer yet; draw builds one then, or again when the size changes.
     */
    private int mFbo = -1;
    private int mWidth;
    private int mHeight;
    private FloatBuffer mVertexBuffer;

    public QQAVImageFilter(String fragmentShader) {
        mFragmentShader = fragmentShader;
    }

    /** 把inTexture经滤镜画成width*height, 返回输出纹理 */
    public int draw(int inTexture, int width, int height) {
        // Built lazily so compilation happens on the GL thread at the first draw; the vertex
        // buffer is made once alongside it.
        if (mProgram == null) {
            mProgram = new TextureProgram(TextureProgram.VERTEX_SHADER, mFragmentShader, new ShaderParameter[]{
                    new ShaderParameter("aPosition", true),
                    new ShaderParameter("uTextureMatrix", false),
                    new ShaderParameter("sTexture", false)});
            // A direct buffer in native order, 4 bytes per float, as glVertexAttribPointer needs;
            // position is reset to 0 after put so GL reads from the start.
            mVertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mVertexBuffer.put(VERTICES).position(0);
        }
        // Example: a 640x480 frame after 1280x720 frees the old framebuffer and texture and makes
        // new ones at 640x480; a frame of the same size reuses them.
        if (mFbo == -1 || width != mWidth || height != mHeight) {
            deleteFrameBuffer();
            mWidth = width;
            mHeight = height;
            GLES20.glGenTextures(1, mTextureId, 0);
            mFbo = AVGLUtils.initFrameBuffer(width, height, mTextureId[0]);
        }
        ShaderParameter[] parameters = mProgram.getParameters();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFbo);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mProgram.getId());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inTexture);
        // The sampler reads texture unit 0, where inTexture was just bound.
        GLES20.glUniform1i(parameters[2].handle, 0);
        GLES20.glUniformMatrix4fv(parameters[1].handle, 1, false, AVGLUtils.matrix, 0);
        // Two floats per vertex with a stride of 8 bytes, matching the VERTICES layout.
        GLES20.glVertexAttribPointer(parameters[0].handle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(parameters[0].handle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Rebinds the default framebuffer so later drawing no longer writes into this filter's
        // output.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mTextureId[0];
    }

    public void destroy() {
        deleteFrameBuffer();
        if (mProgram != null) {
            GLES20.glDeleteProgram(mProgram.getId());
            mProgram = null;
        }
    }

    private void deleteFrameBuffer() {
        // The framebuffer and its color texture are freed together; mFbo back at -1 makes the next
        // draw rebuild both.
        if (mFbo != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFbo}, 0);
            GLES20.glDeleteTextures(1, mTextureId, 0);
            mFbo = -1;
        }
    }
}
