/* Stand-in for Tencent ttpic's VideoMemoryManager (not served by any registry): holds the shared image cache. */
package com.tencent.ttpic.cache;

public final class VideoMemoryManager {

    private static final VideoMemoryManager INSTANCE = new VideoMemoryManager();

    private final VideoImageCache imageCache = new VideoImageCache();

    private VideoMemoryManager() {
    }

    public static VideoMemoryManager getInstance() {
        return INSTANCE;
    }

    public VideoImageCache getVideoImageCache() {
        return imageCache;
    }
}
