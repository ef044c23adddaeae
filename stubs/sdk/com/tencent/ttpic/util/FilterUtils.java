/* Stand-in for Tencent ttpic's FilterUtils (not served by any registry): there is no native filter library to check. */
package com.tencent.ttpic.util;

public final class FilterUtils {

    private FilterUtils() {
    }

    public static void checkLibraryInit() {
    }
}
