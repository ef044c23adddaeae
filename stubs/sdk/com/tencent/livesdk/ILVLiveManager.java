/* Stand-in for Tencent ILVLive's ILVLiveManager (not served by any registry): joining a live room always succeeds; nothing is streamed. */
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

public final class ILVLiveManager {

    private static final ILVLiveManager INSTANCE = new ILVLiveManager();

    private ILVLiveManager() {
    }

    public static ILVLiveManager getInstance() {
        return INSTANCE;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        ILiveRoomManager.getInstance().joinRoom(roomId, option, callBack);
    }

    public void setAvVideoView(AVRootView rootView) {
    }
}
