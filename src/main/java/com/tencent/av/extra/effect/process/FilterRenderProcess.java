/*
 * A per-frame GL pipeline: initial creates shared objects once, process uploads each frame as a
 * texture, runs the optional base filter on it and lets the reader turn the result back into an
 * EffectFrame, and clear frees all of it. The reader stays sized to the last frame and is reset
 * when the size changes.
 */
package com.tencent.av.extra.effect.process;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.av.extra.effect.filter.qqavimage.QQAVImageFilter;
import com.tencent.av.extra.effect.program.TextureProgramFactory;
import com.tencent.av.extra.effect.reader.CommonFrameReader;
import com.tencent.av.extra.effect.reader.EffectFrameReader;
import com.tencent.av.extra.effect.utils.AVGLUtils;
import com.tencent.ttpic.filter.VideoFilterList;

import java.nio.ByteBuffer;

/**
 * GL渲染: 把RGBA帧传成纹理, 画上滤镜, 再由读取器旋转读回成帧。须在GL线程调用
 */
public class FilterRenderProcess {

    private TextureProgramFactory mProgramFactory;
    private EffectFrameReader mReader;
    private final int[] mInputTexture = {-1};
    private int mWidth;
    private int mHeight;

    public FilterRenderProcess(Context context) {
    }

    /**
     * Must run on the GL thread before the first process; creates the program factory, the reader
     * and the input texture.
     */
    public void initial() {
        mProgramFactory = new TextureProgramFactory();
        mReader = new CommonFrameReader();
        GLES20.glGenTextures(1, mInputTexture, 0);
    }

    /**
     * 挂件是ttpic的滤镜, 由ttpic在滤镜之前(processFirst)或之后画; ttpic不在本工程中, 这里只画滤镜
     */
    public EffectFrame process(EffectFrame in, QQAVImageFilter baseFilter, VideoFilterList pendants,
            boolean processFirst) {
        int width = in.frameWidth;
        int height = in.frameHeight;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mInputTexture[0]);
        // Each frame is uploaded fresh, so frameData must hold width*height*4 RGBA bytes; a
        // 640x480 frame needs 1228800.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(in.frameData));
        AVGLUtils.setTextureParameters();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Without a base filter the raw upload goes straight to the reader.
        int texture = mInputTexture[0];
        if (baseFilter != null) {
            texture = baseFilter.draw(texture, width, height);
        }
        // The reader is set up on the first frame and reset only when the size differs from the
        // previous one.
        if (!mReader.getIsInit()) {
            mReader.setup(width, height, mProgramFactory);
        } else if (width != mWidth || height != mHeight) {
            mReader.reset(width, height);
        }
        mWidth = width;
        mHeight = height;
        // The reader reads the texture back rotated by frameAngle, which gives the returned frame.
        return mReader.read(texture, in.frameAngle);
    }

    public void clear() {
        // The null checks let clear run even if initial never did; the input texture id returns to
        // -1 afterwards.
        if (mReader != null) {
            mReader.destroy();
        }
        if (mProgramFactory != null) {
            mProgramFactory.clear();
        }
        GLES20.glDeleteTextures(1, mInputTexture, 0);
        mInputTexture[0] = -1;
    }
}
