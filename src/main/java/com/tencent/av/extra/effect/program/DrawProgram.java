/*
 * A TextureProgram that fills geometry with one solid color: each position is transformed by
 * uMatrix, and every fragment takes uColor as it is. Because the vertex shader emits no texture
 * coordinate, no texture is needed to use it.
 */
package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * 纯色绘制, 参数: aPosition, uMatrix, uColor
 */
public class DrawProgram extends TextureProgram {

    public DrawProgram() {
        // true marks aPosition as the one vertex attribute; uMatrix and uColor are uniforms, set
        // before each draw.
        super(""
                        + "attribute vec2 aPosition;\n"
                        + "uniform mat4 uMatrix;\n"
                        + "void main() {\n"
                        + "    gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n"
                        + "}\n",
                ""
                        + "precision mediump float;\n"
                        + "uniform vec4 uColor;\n"
                        + "void main() {\n"
                        + "    gl_FragColor = uColor;\n"
                        + "}\n",
                new ShaderParameter[]{
                        new ShaderParameter("aPosition", true),
                        new ShaderParameter("uMatrix", false),
                        new ShaderParameter("uColor", false)});
    }
}
