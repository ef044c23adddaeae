/* Stand-in for Tencent iLiveSDK's ILiveLoginManager (not served by any registry): login and logout always succeed. */
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

public final class ILiveLoginManager {

    /** Told when the account is signed in elsewhere; the stand-in never does that. */
    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    private String myUserId;

    private ILiveLoginManager() {
    }

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        myUserId = id;
        ILiveSDK.answerSuccess(callBack);
    }

    public void iLiveLogout(ILiveCallBack callBack) {
        myUserId = null;
        ILiveSDK.answerSuccess(callBack);
    }

    public String getMyUserId() {
        return myUserId;
    }
}
