/*
 * Pairs one linked GL program id with the ShaderParameter list whose handles were resolved against
 * it. The main constructor links the two shader sources through AVGLUtils.createProgram, then asks
 * every parameter to look up its location in the new program. getId and getParameters then expose
 * the pair. Subclasses supply their own fragment shader and parameter list. The no-argument
 * constructor draws a plain sampler2D texture.
 */
package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;
import com.tencent.av.extra.effect.utils.AVGLUtils;

/**
 * GL程序: 构造时在当前GL线程编译链接, 并取得各参数的位置。
 * 本类把2D纹理画到-0.5~0.5的四边形上(放大到整个视口), 参数: aPosition, uTextureMatrix, sTexture
 */
public class TextureProgram {

    /** 顶点为-0.5~0.5的x,y, 纹理坐标为顶点+0.5再乘uTextureMatrix */
    public static final String VERTEX_SHADER = ""
            + "attribute vec2 aPosition;\n"
            + "uniform mat4 uTextureMatrix;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(aPosition * 2.0, 0.0, 1.0);\n"
            + "    vTextureCoord = (uTextureMatrix * vec4(aPosition + 0.5, 0.0, 1.0)).xy;\n"
            + "}\n";

    /**
     * Default fragment shader: it writes the sampled texel at the interpolated coordinate
     * unchanged.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D sTexture;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int mId;
    private final ShaderParameter[] mParameters;

    public TextureProgram() {
        this(VERTEX_SHADER, FRAGMENT_SHADER, new ShaderParameter[]{
                new ShaderParameter("aPosition", true),
                new ShaderParameter("uTextureMatrix", false),
                new ShaderParameter("sTexture", false)});
    }

    public TextureProgram(String vertexShader, String fragmentShader, ShaderParameter[] parameters) {
        mId = AVGLUtils.createProgram(vertexShader, fragmentShader);
        mParameters = parameters;
        // Locations exist only after linking, so this loop must follow createProgram. Each
        // parameter's handle is overwritten with the location for this program.
        for (ShaderParameter parameter : parameters) {
            parameter.initialParams(mId);
        }
    }

    public int getId() {
        return mId;
    }

    public ShaderParameter[] getParameters() {
        return mParameters;
    }
}
