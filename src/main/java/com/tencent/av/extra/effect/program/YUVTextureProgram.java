/*
 * Builds a GL program that reads one red-channel sample from each of three textures, Y, U and V,
 * at the same coordinate and turns them into an opaque RGB colour. The conversion lives in
 * YUV_TO_RGB so YUVTextureAliasingProgram can paste the same GLSL function into its own fragment
 * shader.
 */
package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * 把I420的三个平面(各为一张亮度纹理)转成RGB画出, 参数: aPosition, uTextureMatrix, sTextureY, sTextureU, sTextureV
 */
public class YUVTextureProgram extends TextureProgram {

    /**
     * Chroma is stored centred on 0.5, so it is shifted to a signed range before the weights
     * apply. For example, y = 0.5 with u = v = 0.5 gives grey (0.5, 0.5, 0.5). Alpha is always 1.
     */
    static final String YUV_TO_RGB = ""
            + "vec4 yuvToRgb(float y, float u, float v) {\n"
            + "    u -= 0.5;\n"
            + "    v -= 0.5;\n"
            + "    return vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    public YUVTextureProgram() {
        super(VERTEX_SHADER,
                ""
                        + "precision mediump float;\n"
                        + "uniform sampler2D sTextureY;\n"
                        + "uniform sampler2D sTextureU;\n"
                        + "uniform sampler2D sTextureV;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + YUV_TO_RGB
                        + "void main() {\n"
                        + "    gl_FragColor = yuvToRgb(texture2D(sTextureY, vTextureCoord).r,\n"
                        + "            texture2D(sTextureU, vTextureCoord).r, texture2D(sTextureV, vTextureCoord).r);\n"
                        + "}\n",
                new ShaderParameter[]{
                        new ShaderParameter("aPosition", true),
                        new ShaderParameter("uTextureMatrix", false),
                        new ShaderParameter("sTextureY", false),
                        new ShaderParameter("sTextureU", false),
                        new ShaderParameter("sTextureV", false)});
    }
}
