/*
 * Like CommonFrameReader, it renders the input texture into an offscreen framebuffer with
 * RGBToYUVProgram. The difference is the readback, which goes through a GL ES 3.0 pixel pack
 * buffer: the native readPixelsBySize fills the bound buffer, which is then mapped and copied into
 * the reused RGBA array. read first matches the target orientation to the angle, swapping width
 * and height through reset when needed, so the returned frame is already rotated and reports angle
 * 0. drawTextureRotate leaves its framebuffer bound for saveTextureToRgbaBuffer, so these two must
 * run in that order.
 */
package com.tencent.av.extra.effect.reader;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.tencent.av.extra.effect.process.EffectFrame;
import com.tencent.av.extra.effect.program.RGBToYUVProgram;
import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.program.TextureProgramFactory;
import com.tencent.av.extra.effect.shader.ShaderParameter;
import com.tencent.av.extra.effect.utils.AVGLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class PboFrameReader extends EffectFrameReader {
    static final String TAG = "PboFrameReader";
    private int[] mRgbRotateCenterTextureId = new int[1];
    private int mRgbRotateCenterTextureFbo = -1;
    /**
     * Holds the buffer name for glDeleteBuffers, while mPbo keeps the same name for binding.
     */
    private IntBuffer mPboIntBuffer;
    private int mPbo = -1;

    private void initPbo(int width, int height) {
        mPboIntBuffer = IntBuffer.allocate(1);
        GLES30.glGenBuffers(1, mPboIntBuffer);
        // IntBuffer.allocate is heap-backed, so array() exposes the name written by glGenBuffers.
        mPbo = mPboIntBuffer.array()[0];
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPbo);
        // A null data pointer reserves width*4*height uninitialized bytes; the buffer is then
        // unbound so other pixel reads do not write into it.
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, width * 4 * height , null, GLES30.GL_DYNAMIC_READ);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    }

    @Override
    public void setup(int width, int height, TextureProgramFactory programFactory) {
        mWidth = width;
        mHeight = height;
        mProgramFactory = programFactory;
        GLES20.glGenTextures(mRgbRotateCenterTextureId.length, mRgbRotateCenterTextureId, 0);
        mRgbRotateCenterTextureFbo = AVGLUtils.initFrameBuffer(mWidth, mHeight, mRgbRotateCenterTextureId[0]);
        // The PBO is sized from the same mWidth and mHeight, so the mapped range in
        // saveTextureToRgbaBuffer covers the whole frame.
        initPbo(mWidth,mHeight);
        isInit = true;
    }

    @Override
    public void reset(int width, int height) {
        destroy();
        setup(width, height, mProgramFactory);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteFramebuffers(1, new int[]{mRgbRotateCenterTextureFbo}, 0);
        mRgbRotateCenterTextureFbo = -1;
        GLES20.glDeleteTextures(mRgbRotateCenterTextureId.length, mRgbRotateCenterTextureId, 0);
        mRgbRotateCenterTextureId[0] = -1;
        // Guards the PBO deletion so that calling destroy again, or before setup, does not delete
        // it twice.
        if(mPboIntBuffer != null) {
            GLES30.glDeleteBuffers(1,mPboIntBuffer);
            mPboIntBuffer = null;
            mPbo = -1;
        }
        isInit = false;
    }

    @Override
    public EffectFrame read(int texId, int angle) {
        if (!isInit) {
            return null;
        }
        // Even angles need a landscape target and odd angles a portrait one. For example, with a
        // 480x640 target and angle 0, width < height calls reset(640, 480). The product is
        // unchanged, so mFinalRgbaData keeps its length and is not reallocated.
        if(angle % 2 == 0) {
            if(mWidth <  mHeight) {
                reset(mHeight,mWidth);
            }
        }else {
            if(mWidth >  mHeight) {
                reset(mHeight,mWidth);
            }
        }

        if(mFinalRgbaData == null || mFinalRgbaData.length != mWidth * 4 * mHeight) {
            mFinalRgbaData = new byte[mWidth * 4 * mHeight];
        }
        drawTextureRotate(texId, angle);
        saveTextureToRgbaBuffer(mRgbRotateCenterTextureFbo,mWidth,mHeight,mFinalRgbaData);

        if(outFrame == null) {
            outFrame = new EffectFrame();
        }
        outFrame.frameData = mFinalRgbaData;
        outFrame.frameWidth = mWidth;
        outFrame.frameHeight = mHeight;
        // Reported as 0 because the rotation has already been applied to the pixels.
        outFrame.frameAngle = 0;
        outFrame.frameFormat = 0x15;
        return outFrame;
    }

    private void drawTextureRotate(int texId, int angle) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mRgbRotateCenterTextureFbo);
        Log.d(TAG, "width "+mWidth+"height "+mHeight+"angle "+angle);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        TextureProgram textureProgram = mProgramFactory.make(RGBToYUVProgram.class);
        ShaderParameter[] shaderParameters = textureProgram.getParameters();
        GLES20.glUseProgram(textureProgram.getId());
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glUniform1i(shaderParameters[4].handle, 0);
        GLES20.glUniform1f(shaderParameters[2].handle, 1);

        // Even angles draw with matrixVRotate90 and odd angles with matrixVRotate0, which matches
        // the width and height swap done in read.
        if(angle % 2 == 0) {
            GLES20.glUniformMatrix4fv(shaderParameters[1].handle, 1, false, AVGLUtils.matrixVRotate90, 0);
        }else {
            GLES20.glUniformMatrix4fv(shaderParameters[1].handle, 1, false, AVGLUtils.matrixVRotate0, 0);
        }

        GLES20.glUniformMatrix4fv(shaderParameters[3].handle, 1, false, AVGLUtils.matrix, 0);
        GLES20.glVertexAttribPointer(shaderParameters[0].handle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(shaderParameters[0].handle);
        // The framebuffer is left bound because saveTextureToRgbaBuffer reads from it without
        // binding it again.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    // Reads from the framebuffer left bound by drawTextureRotate through the PBO.
    private void saveTextureToRgbaBuffer(int fboId, int frameWidth, int frameHeight, byte[] buffer) {
        // Selects color attachment 0 of the currently bound framebuffer as the source for the
        // pixel read.
        GLES30.glReadBuffer(GLES30.GL_COLOR_ATTACHMENT0);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPbo);
        // While a buffer is bound to GL_PIXEL_PACK_BUFFER, pixel reads go into that buffer instead
        // of client memory.
        readPixelsBySize(frameWidth,frameHeight);
        int size = frameWidth * 4 * frameHeight;
        // Maps size bytes for reading, which must not exceed the storage allocated in initPbo for
        // the same dimensions.
        Buffer buf = GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, size, GLES30.GL_MAP_READ_BIT);
        // When mapping fails, the array keeps the previous frame's bytes and read still returns
        // it.
        if(buf == null) {
            Log.i(TAG,"buf is null");
        }else {
            ByteBuffer bf = (ByteBuffer)buf;
            // Copies exactly size bytes, which equals buffer.length as read ensures; the buffer is
            // unmapped before the PBO is unbound.
            bf.order(ByteOrder.nativeOrder()).get(buffer, 0, size);
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        }
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static native void readPixelsBySize(int width,int height);
}
