/*
 * Starts one WeChat payment by sending a PayReq to the WeChat app. It checks that every
 * server-supplied parameter is present, registers the app id, copies the fields into the request
 * and sends it. If any of these steps fails, it reports an error to LeafPayService right away. A
 * successful send only means WeChat was opened; the final result comes back later through
 * LeafPay.finishWeiXinPay.
 */
package com.leaf.catchdolls.pay;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

final class WeixinPayment extends LeafPayPayment {

    final WeiXinCredential credential;

    public WeixinPayment(Context context, WeiXinCredential credential) {
        super(context);
        this.credential = credential;
    }

    @Override
    public void pay() {
        // Becomes true only when sendReq succeeds, so a missing field, a failed registration and a
        // failed send all end in the same error path.
        boolean isWeiXinStart = false;
        if (checkWeiXinCredential(credential)) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            // The app id must be registered with the API before a request can be sent.
            if (api.registerApp(credential.appid)) {
                PayReq req = new PayReq();
                req.appId = credential.appid;
                req.partnerId = credential.partnerid;
                req.prepayId = credential.prepayid;
                req.nonceStr = credential.noncestr;
                req.timeStamp = credential.timestamp;
                req.packageValue = credential.packageX;
                req.sign = credential.sign;
                req.extData  = "";
                isWeiXinStart = api.sendReq(req);
            }
        }
        if (!isWeiXinStart) {
            LeafPayLog.d("start weiXin payment failed");
            LeafPayService.get(context).payError();
        }
    }

    /**
     * Returns false at the first null or empty parameter; orderNo is not checked because it is set
     * locally rather than by the server.
     */
    private boolean checkWeiXinCredential(WeiXinCredential credential) {
        if (TextUtils.isEmpty(credential.appid)) {
            return false;
        }
        if (TextUtils.isEmpty(credential.partnerid)) {
            return false;
        }
        if (TextUtils.isEmpty(credential.prepayid)) {
            return false;
        }
        if (TextUtils.isEmpty(credential.noncestr)) {
            return false;
        }
        if (TextUtils.isEmpty(credential.timestamp)) {
            return false;
        }
        if (TextUtils.isEmpty(credential.packageX)) {
            return false;
        }
        if (TextUtils.isEmpty(credential.sign)) {
            return false;
        }
        return true;
    }
}
