/*
 * Public entry point of the payment module, plus the constants the rest of the module and its
 * listeners share. Payment type codes are matched against LeafPayOrder.payment, and the result
 * codes and extras describe the ACTION_PAY_FINISHED broadcast sent by LeafPayService. startPay
 * hands an order to the service, and finishWeiXinPay feeds the WeChat SDK's later response back
 * into it.
 */
package com.leaf.catchdolls.pay;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public final class LeafPay {

    /**
     * Compared with LeafPayOrder.payment to choose the payment path.
     */
    public static final String PAYMENT_WEIXIN = "WX";

    public static final String PAYMENT_ALIPAY = "ALI";

    /**
     * Sent as EXTRA_RESULT; the 0 and -2 values are also compared directly with WeChat's
     * PayResp.errCode.
     */
    public static final int PAY_RESULT_OK = 0;

    public static final int PAY_RESULT_ERROR = -1;

    public static final int PAY_RESULT_CANCELED = -2;

    public static final String ACTION_PAY_FINISHED = "LeafPay.ACTION_PAY_FINISHED";

    public static final String EXTRA_RESULT = "LeafPay.EXTRA_RESULT";

    public static final String EXTRA_OREDRNO = "LeafPay.EXTRA_OREDRNO";

    public static final String EXTRA_ALI_OREDRNO = "LeafPay.EXTRA_ALI_OREDRNO";

    /**
     * Broadcast as soon as the server has answered the order request, before the payment itself
     * starts.
     */
    public static final String ACTION_PAY_MESSAGE_RETURN =
            "LeafPay.ACTION_PAY_MESSAGE_RETURN";

    private final Context mContext;

    public LeafPay(Context context) {
        // Only the application context is kept, so this object does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Start a pay action
     */
    public void startPay(Activity activity, LeafPayOrder order) {
        LeafPayService.get(mContext).startPay(activity, order);
    }

    /**
     * Check if weixin app exists in the phone
     */
    public static boolean isWXAppInstalled(Context context) {
        // A null app id is enough for this check, since nothing is registered or sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        return api.isWXAppInstalled();
    }

    /**
     * Finish weixin payment of {@link com.tencent.mm.sdk.modelbase.BaseResp}
     */
    public void finishWeiXinPay(PayResp resp) {
        // Example: errCode 0 reports success, -2 reports a cancel, and any other value, such as
        // -1, reports an error.
        if (resp.errCode == LeafPay.PAY_RESULT_OK) {
            // The prepay id is how the service finds the app order number stored when the WeChat
            // payment started.
            LeafPayService.get(mContext).payWeiXinOK(resp.prepayId);
        } else if (resp.errCode == LeafPay.PAY_RESULT_CANCELED) {
            LeafPayService.get(mContext).payCanceled();
        } else {
            LeafPayService.get(mContext).payError();
        }
    }

}
