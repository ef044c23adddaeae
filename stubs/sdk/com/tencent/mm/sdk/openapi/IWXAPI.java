/* Stand-in for the legacy WeChat SDK's IWXAPI (com.tencent.mm.sdk, not served by any registry); made by WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Reads a WeChat answer out of an intent that WeChat started; false if it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
