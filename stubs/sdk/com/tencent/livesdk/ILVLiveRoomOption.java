/* Stand-in for Tencent ILVLive's ILVLiveRoomOption (not served by any registry): chained options for joining a live room; the stand-in reads none of them. */
package com.tencent.livesdk;

import com.tencent.ilivesdk.core.ILiveRoomOption;

public class ILVLiveRoomOption extends ILiveRoomOption {

    public ILVLiveRoomOption(String hostId) {
    }

    public ILVLiveRoomOption controlRole(String role) {
        return this;
    }

    public ILVLiveRoomOption videoMode(int mode) {
        return this;
    }

    public ILVLiveRoomOption autoSpeaker(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption autoCamera(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption autoMic(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption imsupport(boolean support) {
        return this;
    }

    public ILVLiveRoomOption autoFocus(boolean auto) {
        return this;
    }
}
