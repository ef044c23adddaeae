/*
 * Builds a GL program that sharpens a 2D texture. Each pixel averages its four direct neighbours,
 * one texel step away in x and y, and adds the pixel's difference from that average scaled by
 * uSharpness. uTexelSize must hold one over the texture's width and height, or the samples are not
 * adjacent pixels. Alpha is passed through unchanged.
 */
package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * 锐化: 像素加上它与四邻平均之差乘uSharpness, 参数: aPosition, uTextureMatrix, sTexture, uTexelSize(1/宽, 1/高), uSharpness
 */
public class SharpenProgram extends TextureProgram {

    public SharpenProgram() {
        // With uSharpness 0 the pixel is copied as is. For example, a channel of 0.6 whose
        // neighbours average 0.4 gives 0.6 + 0.2 × 1 = 0.8 when uSharpness is 1.
        super(VERTEX_SHADER,
                ""
                        + "precision mediump float;\n"
                        + "uniform sampler2D sTexture;\n"
                        + "uniform vec2 uTexelSize;\n"
                        + "uniform float uSharpness;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
                        + "    vec3 around = (texture2D(sTexture, vTextureCoord + vec2(uTexelSize.x, 0.0)).rgb\n"
                        + "            + texture2D(sTexture, vTextureCoord - vec2(uTexelSize.x, 0.0)).rgb\n"
                        + "            + texture2D(sTexture, vTextureCoord + vec2(0.0, uTexelSize.y)).rgb\n"
                        + "            + texture2D(sTexture, vTextureCoord - vec2(0.0, uTexelSize.y)).rgb) * 0.25;\n"
                        + "    gl_FragColor = vec4(color.rgb + (color.rgb - around) * uSharpness, color.a);\n"
                        + "}\n",
                new ShaderParameter[]{
                        new ShaderParameter("aPosition", true),
                        new ShaderParameter("uTextureMatrix", false),
                        new ShaderParameter("sTexture", false),
                        new ShaderParameter("uTexelSize", false),
                        new ShaderParameter("uSharpness", false)});
    }
}
