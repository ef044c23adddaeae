/* Replacement for PictureSelector 2.x's LocalMedia (small working version): one picked file; no real compression, so the compressed path is a readable local copy (or the file itself). */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
