/* Stand-in for Tencent ttpic's material image cache (not served by any registry): materials have no images, so it stays empty. */
package com.tencent.ttpic.cache;

import com.tencent.ttpic.model.VideoMaterial;

public class VideoImageCache {

    public void loadAllImages(VideoMaterial material) {
    }

    public void clear() {
    }
}
