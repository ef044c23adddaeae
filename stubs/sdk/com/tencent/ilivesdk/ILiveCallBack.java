/* Stand-in for Tencent iLiveSDK's ILiveCallBack (not served by any registry): the answer to an asynchronous call. */
package com.tencent.ilivesdk;

public interface ILiveCallBack {

    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
