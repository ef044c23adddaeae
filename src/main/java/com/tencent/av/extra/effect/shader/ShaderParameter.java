/*
 * Holds one named shader input and the location GL assigns it in a linked program. handle stays -1
 * until initialParams runs.
 */
package com.tencent.av.extra.effect.shader;

import android.opengl.GLES20;

/**
 * 着色器的一个attribute或uniform, handle为它在程序中的位置
 */
public class ShaderParameter {
    public final String name;
    private final boolean isAttribute;
    public int handle = -1;

    public ShaderParameter(String name, boolean isAttribute) {
        this.name = name;
        this.isAttribute = isAttribute;
    }

    public void initialParams(int programId) {
        // The flag chooses the attribute or the uniform lookup. GL returns -1 when the name is not
        // an active input of the program.
        handle = isAttribute ? GLES20.glGetAttribLocation(programId, name)
                : GLES20.glGetUniformLocation(programId, name);
    }
}
