/* Stand-in for Tencent iLiveSDK's ILiveRoomOption (not served by any registry): options for joining a room. */
package com.tencent.ilivesdk.core;

public class ILiveRoomOption {

    /** Told when the room connection drops; the stand-in never drops it. */
    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }
}
