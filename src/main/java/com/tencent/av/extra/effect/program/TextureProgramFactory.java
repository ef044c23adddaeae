/*
 * Caches one shader program per requested class, keyed by its simple name, and replaces a cached
 * program when binding it raises a GL error. make issues GL calls, so it needs a current GL
 * context on the calling thread; clear only empties the map.
 */
package com.tencent.av.extra.effect.program;

import android.opengl.GLES20;

import com.tencent.av.extra.effect.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class TextureProgramFactory {

    Map<String, TextureProgram> mProgramMaps = new HashMap<String, TextureProgram>();

    public synchronized void clear() {
        mProgramMaps.clear();
    }

    public synchronized TextureProgram make(Class inClass) {
        String className = inClass.getSimpleName();
        TextureProgram textureProgram = mProgramMaps.get(className);
        boolean isError = textureProgram == null;
        if (!isError) {
            // The probe uses glUseProgram, so a cached program that passes is also left bound on
            // return.
            int programId = textureProgram.getId();
            // clear any pending GL error before probing the cached program
            GLES20.glGetError();
            GLES20.glUseProgram(programId);
            isError = Utils.checkError() != 0;
        }

        if (isError) {
            // new
            if (className.equalsIgnoreCase(DrawProgram.class.getSimpleName())) {
                textureProgram = new DrawProgram();
            } else if (className.equalsIgnoreCase(MeshProgram.class.getSimpleName())) {
                textureProgram = new MeshProgram();
            } else if (className.equalsIgnoreCase(OesTextureProgram.class.getSimpleName())) {
                textureProgram = new OesTextureProgram();
            } else if (className.equalsIgnoreCase(RGBToYUVProgram.class.getSimpleName())) {
                textureProgram = new RGBToYUVProgram();
            } else if (className.equals(SharpenProgram.class.getSimpleName())) {
                textureProgram = new SharpenProgram();
            } else if (className.equalsIgnoreCase(TextureProgram.class.getSimpleName())) {
                textureProgram = new TextureProgram();
            } else if (className.equalsIgnoreCase(YUVTextureAliasingProgram.class.getSimpleName())) {
                textureProgram = new YUVTextureAliasingProgram();
            } else if (className.equalsIgnoreCase(YUVTextureProgram.class.getSimpleName())) {
                textureProgram = new YUVTextureProgram();
            } else {
                // Any other class gets a plain TextureProgram, cached under that class's name so
                // later calls reuse it.
                textureProgram = new TextureProgram();
            }

            // Stores the new program in place of the failed or missing entry, so the next call
            // with this class probes the new program.
            mProgramMaps.put(className, textureProgram);
        }
        return textureProgram;
    }
}
