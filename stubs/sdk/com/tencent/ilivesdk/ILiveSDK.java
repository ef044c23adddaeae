/* Stand-in for Tencent iLiveSDK's ILiveSDK (not served by any registry): no video service is reached and initSdk does nothing. */
package com.tencent.ilivesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ILiveSDK {

    private static final ILiveSDK INSTANCE = new ILiveSDK();

    private ILiveSDK() {
    }

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, int sdkAppId, int accountType) {
    }

    /** Not SDK API: the stand-ins answer onSuccess(null) through this, later, on the main looper. */
    public static void answerSuccess(final ILiveCallBack callBack) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(null);
            }
        });
    }
}
