/*
 * Builds a GL program that draws a 2D texture through a rotation matrix and blends each pixel from
 * RGB toward YUV. The vertex shader multiplies the doubled quad position by uRotateMatrix, so a
 * matrix such as AVGLUtils.matrixVRotate90 turns the output. Texture coordinates still come only
 * from uTextureMatrix. The fragment shader computes luma and two chroma values offset by 0.5, then
 * uses mix with uYuvWeight to choose between the original colour and the YUV triple, keeping
 * alpha.
 */
package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * 旋转画出纹理, 并把每个像素的RGB换成YUV(BT.601全范围, 存在r,g,b里), uYuvWeight为0时保持RGB, 为1时全换。
 * 参数顺序即读取器使用的下标: [0]aPosition, [1]uRotateMatrix, [2]uYuvWeight, [3]uTextureMatrix, [4]sTexture
 */
public class RGBToYUVProgram extends TextureProgram {

    public RGBToYUVProgram() {
        // Worked example: a white pixel (1, 1, 1) gives y = 0.299 + 0.587 + 0.114 = 1.0. Both
        // chroma dot products sum to 0 and become 0.5, so with uYuvWeight 1 the output is (1.0,
        // 0.5, 0.5).
        super(""
                        + "attribute vec2 aPosition;\n"
                        + "uniform mat4 uRotateMatrix;\n"
                        + "uniform mat4 uTextureMatrix;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    gl_Position = uRotateMatrix * vec4(aPosition * 2.0, 0.0, 1.0);\n"
                        + "    vTextureCoord = (uTextureMatrix * vec4(aPosition + 0.5, 0.0, 1.0)).xy;\n"
                        + "}\n",
                ""
                        + "precision mediump float;\n"
                        + "uniform sampler2D sTexture;\n"
                        + "uniform float uYuvWeight;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
                        + "    vec3 yuv = vec3(dot(color.rgb, vec3(0.299, 0.587, 0.114)),\n"
                        + "            dot(color.rgb, vec3(-0.169, -0.331, 0.5)) + 0.5,\n"
                        + "            dot(color.rgb, vec3(0.5, -0.419, -0.081)) + 0.5);\n"
                        + "    gl_FragColor = vec4(mix(color.rgb, yuv, uYuvWeight), color.a);\n"
                        + "}\n",
                new ShaderParameter[]{
                        new ShaderParameter("aPosition", true),
                        new ShaderParameter("uRotateMatrix", false),
                        new ShaderParameter("uYuvWeight", false),
                        new ShaderParameter("uTextureMatrix", false),
                        new ShaderParameter("sTexture", false)});
    }
}
