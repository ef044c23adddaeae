/*
 * A TextureProgram that draws a textured mesh: each vertex carries its own texture coordinate,
 * passed through vTextureCoord to the fragment shader, which samples sTexture there. This lets any
 * shape or grid of vertices map parts of a texture to arbitrary places, with uMatrix transforming
 * the positions only and leaving texture coordinates as given.
 */
package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * 带逐顶点纹理坐标的网格贴图, 参数: aPosition, aTextureCoord, uMatrix, sTexture
 */
public class MeshProgram extends TextureProgram {

    public MeshProgram() {
        // Both aPosition and aTextureCoord are marked true as vertex attributes, so each needs its
        // own vertex buffer with two floats per vertex; uMatrix and sTexture are uniforms.
        super(""
                        + "attribute vec2 aPosition;\n"
                        + "attribute vec2 aTextureCoord;\n"
                        + "uniform mat4 uMatrix;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n"
                        + "    vTextureCoord = aTextureCoord;\n"
                        + "}\n",
                ""
                        + "precision mediump float;\n"
                        + "uniform sampler2D sTexture;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                        + "}\n",
                new ShaderParameter[]{
                        new ShaderParameter("aPosition", true),
                        new ShaderParameter("aTextureCoord", true),
                        new ShaderParameter("uMatrix", false),
                        new ShaderParameter("sTexture", false)});
    }
}
