/* Stand-in for Tencent iLiveSDK's ILiveRoomManager (not served by any registry): joining, quitting and role changes always succeed. */
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

public final class ILiveRoomManager {

    private static final ILiveRoomManager INSTANCE = new ILiveRoomManager();

    private boolean entered;

    private ILiveRoomManager() {
    }

    public static ILiveRoomManager getInstance() {
        return INSTANCE;
    }

    public void init(ILiveRoomConfig config) {
    }

    /** Enters the room; ILVLiveManager.joinRoom comes here. */
    public void joinRoom(int roomId, ILiveRoomOption option, ILiveCallBack callBack) {
        entered = true;
        ILiveSDK.answerSuccess(callBack);
    }

    public void quitRoom(ILiveCallBack callBack) {
        entered = false;
        ILiveSDK.answerSuccess(callBack);
    }

    public boolean isEnterRoom() {
        return entered;
    }

    public void bindIMGroupId(String groupId) {
    }

    public void unBindIMGroupId() {
    }

    public void changeRole(String role, ILiveCallBack callBack) {
        ILiveSDK.answerSuccess(callBack);
    }

    public void onDestory() {
        entered = false;
    }
}
