/*
 * Renders an input texture into an offscreen framebuffer with the RGBToYUVProgram shader and a
 * rotation matrix, then copies that framebuffer into an RGBA byte array with glReadPixels and
 * returns it in a reused EffectFrame. setup must run with a current GL context before read; before
 * setup or after destroy, read returns null. reset destroys the texture and framebuffer and
 * rebuilds them at a new size with the stored program factory. Each read overwrites the byte array
 * and frame object returned by the previous call.
 */
package com.tencent.av.extra.effect.reader;

import android.opengl.GLES20;
import android.util.Log;

import com.tencent.av.extra.effect.process.EffectFrame;
import com.tencent.av.extra.effect.program.RGBToYUVProgram;
import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.program.TextureProgramFactory;
import com.tencent.av.extra.effect.shader.ShaderParameter;
import com.tencent.av.extra.effect.utils.AVGLUtils;

import java.nio.ByteBuffer;

public class CommonFrameReader extends EffectFrameReader {
    static final String TAG = "CommonFrameReader";
    /**
     * One-element array so glGenTextures can fill it; this texture backs the framebuffer that read
     * renders into.
     */
    private int[] mRgbRotateCenterTextureId = new int[1];
    /**
     * -1 means no framebuffer has been created yet or it has been destroyed.
     */
    private int mRgbRotateCenterTextureFbo = -1;

    // Takes the height first and the width second.
    @Override
    public void setup(int height, int width, TextureProgramFactory programFactory) {
        mWidth = width;
        mHeight = height;
        mProgramFactory = programFactory;
        GLES20.glGenTextures(mRgbRotateCenterTextureId.length, mRgbRotateCenterTextureId, 0);
        // The framebuffer is sized mWidth x mHeight and backed by the texture just generated, so
        // the draw and the readback both use this size.
        mRgbRotateCenterTextureFbo = AVGLUtils.initFrameBuffer(mWidth, mHeight, mRgbRotateCenterTextureId[0]);
        isInit = true;
    }

    @Override
    public void reset(int height, int width) {
        // Relies on mProgramFactory stored by an earlier setup, because setup is called again with
        // that same factory.
        destroy();
        setup(height, width, mProgramFactory);
    }

    @Override
    public void destroy() {
        // The framebuffer and the texture are both released, and isInit is cleared so that read
        // returns null until setup runs again.
        GLES20.glDeleteFramebuffers(1, new int[]{mRgbRotateCenterTextureFbo}, 0);
        mRgbRotateCenterTextureFbo = -1;
        GLES20.glDeleteTextures(mRgbRotateCenterTextureId.length, mRgbRotateCenterTextureId, 0);
        mRgbRotateCenterTextureId[0] = -1;
        isInit = false;
    }

    @Override
    public EffectFrame read(int texId, int angle) {
        if (!isInit) {
            return null;
        }
        // Reallocated only when the frame size changes, for example 640x480 needs 640*4*480 =
        // 1,228,800 bytes.
        if(mFinalRgbaData == null || mFinalRgbaData.length != mWidth * 4 * mHeight) {
            mFinalRgbaData = new byte[mWidth * 4 * mHeight];
        }
        // Drawing must come first, because the readback copies whatever drawTextureRotate rendered
        // into the framebuffer.
        drawTextureRotate(texId, angle);
        saveTextureToRgbaBuffer(mRgbRotateCenterTextureFbo,mWidth,mHeight,mFinalRgbaData);

        if(outFrame == null) {
            outFrame = new EffectFrame();
        }
        outFrame.frameData = mFinalRgbaData;
        outFrame.frameWidth = mWidth;
        outFrame.frameHeight = mHeight;
        // The caller's angle is passed through unchanged, because this reader does not swap width
        // and height.
        outFrame.frameAngle = angle;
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
        // Parameter 4 is the sampler and is set to unit 0 to match glActiveTexture(GL_TEXTURE0);
        // parameters 1 and 3 take matrices, 2 takes a float, and 0 is the vertex attribute.
        GLES20.glUniform1i(shaderParameters[4].handle, 0);
        GLES20.glUniform1f(shaderParameters[2].handle, 1);

        // angle % 3 == 0 selects the 90 matrix, so angles 0 and 3 use matrixVRotate90 and angles 1
        // and 2 use matrixVRotate270.
        if (angle % 3 == 0) {
            GLES20.glUniformMatrix4fv(shaderParameters[1].handle, 1, false, AVGLUtils.matrixVRotate90, 0);
        } else {
            GLES20.glUniformMatrix4fv(shaderParameters[1].handle, 1, false, AVGLUtils.matrixVRotate270, 0);
        }

        GLES20.glUniformMatrix4fv(shaderParameters[3].handle, 1, false, AVGLUtils.matrix, 0);
        // Two floats per vertex with an 8-byte stride, and the four vertices are drawn as one
        // triangle strip.
        GLES20.glVertexAttribPointer(shaderParameters[0].handle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(shaderParameters[0].handle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
    private void saveTextureToRgbaBuffer(int fboId, int frameWidth, int frameHeight, byte[] buffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        // ByteBuffer.wrap makes glReadPixels write straight into the array, which read sized to
        // width*4*height bytes.
        GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(buffer));
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
