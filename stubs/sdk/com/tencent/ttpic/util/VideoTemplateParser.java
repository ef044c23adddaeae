/* Stand-in for Tencent ttpic's VideoTemplateParser (not served by any registry): answers an empty material for any folder. */
package com.tencent.ttpic.util;

import com.tencent.ttpic.model.VideoMaterial;

public final class VideoTemplateParser {

    private VideoTemplateParser() {
    }

    public static VideoMaterial parseVideoMaterial(String dir, String paramsFile, boolean fromAssets,
                                                   DecryptListener decryptListener) {
        return new VideoMaterial();
    }
}
