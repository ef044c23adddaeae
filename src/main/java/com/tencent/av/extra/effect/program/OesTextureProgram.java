/*
 * Builds a GL program that samples an external OES texture through the shared VERTEX_SHADER. The
 * fragment shader needs the GL_OES_EGL_image_external extension and a samplerExternalOES in place
 * of the plain sampler2D.
 */
package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * 画外部(OES)纹理, 如SurfaceTexture的相机画面, 参数: aPosition, uTextureMatrix, sTexture
 */
public class OesTextureProgram extends TextureProgram {

    public OesTextureProgram() {
        // The three parameters and their order are the same as the default TextureProgram's; only
        // the fragment shader differs.
        super(VERTEX_SHADER,
                ""
                        + "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "uniform samplerExternalOES sTexture;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                        + "}\n",
                new ShaderParameter[]{
                        new ShaderParameter("aPosition", true),
                        new ShaderParameter("uTextureMatrix", false),
                        new ShaderParameter("sTexture", false)});
    }
}
