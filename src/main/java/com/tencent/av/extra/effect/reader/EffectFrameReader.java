/*
 * Base for readers that turn a GL texture into an EffectFrame. It holds the state subclasses
 * share: the quad vertex buffer, the reused output frame and RGBA array, the size, the init flag
 * and the program factory. The constructor builds the vertex buffer once, and subclasses implement
 * the setup, reset, destroy and read lifecycle on top of it.
 */
package com.tencent.av.extra.effect.reader;

import com.tencent.av.extra.effect.process.EffectFrame;
import com.tencent.av.extra.effect.program.TextureProgramFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class EffectFrameReader {
    protected  FloatBuffer mVertexBuffer = null;
    protected EffectFrame outFrame;
    protected  boolean isInit;
    protected int mWidth;
    protected int mHeight;
    protected TextureProgramFactory mProgramFactory;
    protected byte[] mFinalRgbaData;

    protected EffectFrameReader() {
        initVBuffer();
    }
    protected void initVBuffer(){
        if (mVertexBuffer != null) {
            return;
        } else {
            // Four 2D vertices in triangle-strip order whose coordinates span -0.5 to 0.5.
            float[] VERTICES_DATA = {
                    -0.5F, -0.5F, 0.5F, -0.5F,
                    -0.5F, 0.5F, 0.5F, 0.5F
            };
            // Eight floats times 4 bytes gives 32 bytes; the buffer is direct and in native order
            // because glVertexAttribPointer hands it to native GL code.
            ByteBuffer bb = ByteBuffer.allocateDirect(VERTICES_DATA.length * 4);
            bb.order(ByteOrder.nativeOrder());
            mVertexBuffer = bb.asFloatBuffer();
            mVertexBuffer.put(VERTICES_DATA);
            ((Buffer) mVertexBuffer).position(0);
        }
    }

    public boolean getIsInit() {
        return isInit;
    }
    /**
     * The parameters are named width then height here, but CommonFrameReader's override receives
     * them in the opposite order.
     */
    public abstract void setup(int width, int height, TextureProgramFactory programFactory);

    public abstract void reset(int width, int height);

    public abstract void destroy();

    public abstract EffectFrame read(int texId, int angle);
}
