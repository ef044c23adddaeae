/*
 * Builds a GL program that converts three planar textures to RGB like YUVTextureProgram but
 * smooths luma. It averages four Y samples placed half a texel diagonally around the pixel. Chroma
 * is still read once at the pixel's own coordinate. The shared YUV_TO_RGB function turns the three
 * values into the output colour.
 */
package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * 同YUVTextureProgram, 但亮度取周围四点的平均, 缩小画面时减少锯齿;
 * 参数: aPosition, uTextureMatrix, sTextureY, sTextureU, sTextureV, uTexelSize(Y平面的1/宽, 1/高)
 */
public class YUVTextureAliasingProgram extends TextureProgram {

    public YUVTextureAliasingProgram() {
        // For example, with a 640-pixel-wide Y plane, uTexelSize.x is 1/640, so d.x is 1/1280 and
        // the taps sit half a texel to each side. uTexelSize must describe the Y plane, not the
        // smaller chroma planes.
        super(VERTEX_SHADER,
                ""
                        + "precision mediump float;\n"
                        + "uniform sampler2D sTextureY;\n"
                        + "uniform sampler2D sTextureU;\n"
                        + "uniform sampler2D sTextureV;\n"
                        + "uniform vec2 uTexelSize;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + YUVTextureProgram.YUV_TO_RGB
                        + "void main() {\n"
                        + "    vec2 d = uTexelSize * 0.5;\n"
                        + "    float y = (texture2D(sTextureY, vTextureCoord + vec2(-d.x, -d.y)).r\n"
                        + "            + texture2D(sTextureY, vTextureCoord + vec2(d.x, -d.y)).r\n"
                        + "            + texture2D(sTextureY, vTextureCoord + vec2(-d.x, d.y)).r\n"
                        + "            + texture2D(sTextureY, vTextureCoord + vec2(d.x, d.y)).r) * 0.25;\n"
                        + "    gl_FragColor = yuvToRgb(y, texture2D(sTextureU, vTextureCoord).r,\n"
                        + "            texture2D(sTextureV, vTextureCoord).r);\n"
                        + "}\n",
                new ShaderParameter[]{
                        new ShaderParameter("aPosition", true),
                        new ShaderParameter("uTextureMatrix", false),
                        new ShaderParameter("sTextureY", false),
                        new ShaderParameter("sTextureU", false),
                        new ShaderParameter("sTextureV", false),
                        new ShaderParameter("uTexelSize", false)});
    }
}
