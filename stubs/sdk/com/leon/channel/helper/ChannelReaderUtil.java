/* Stand-in for VasDolly's ChannelReaderUtil (reads a channel written into the APK signature block): there is no channel, so callers fall back to their default. */
package com.leon.channel.helper;

import android.content.Context;

public final class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
