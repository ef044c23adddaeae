/* Stand-in for Tencent ttpic's VideoFilterUtil (not served by any registry): builds an empty filter list. */
package com.tencent.ttpic.util;

import com.tencent.ttpic.filter.VideoFilterList;
import com.tencent.ttpic.model.VideoMaterial;

public final class VideoFilterUtil {

    private VideoFilterUtil() {
    }

    public static VideoFilterList createFilters(VideoMaterial material) {
        return new VideoFilterList();
    }
}
