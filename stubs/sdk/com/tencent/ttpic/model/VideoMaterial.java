/* Stand-in for Tencent ttpic's VideoMaterial (not served by any registry): a parsed effect material; empty. */
package com.tencent.ttpic.model;

public class VideoMaterial {

    public void setLoadImageFromCache(boolean fromCache) {
    }
}
