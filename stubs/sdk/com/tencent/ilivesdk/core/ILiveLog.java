/* Stand-in for Tencent iLiveSDK's ILiveLog (not served by any registry): the SDK's log switches; there is nothing to log. */
package com.tencent.ilivesdk.core;

public final class ILiveLog {

    public enum TILVBLogLevel { OFF, ERROR, WARN, INFO, DEBUG }

    private ILiveLog() {
    }

    public static void setLogLevel(TILVBLogLevel level) {
    }

    public static void setLogPrint(boolean print) {
    }

    public static void setLogWrite(boolean write) {
    }
}
