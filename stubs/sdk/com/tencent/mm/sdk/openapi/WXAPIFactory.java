/*
 * Stand-in for the legacy WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served by any
 * registry). Billing is not reached: WeChat counts as installed, and a PayReq is answered unpaid
 * (PayResp errCode -2, cancelled by the user). The answer comes back the way WeChat sends it: by
 * starting the app's <package>.wxapi.WXPayEntryActivity with the response in the extras, which
 * that activity hands to IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

    /** Test hook, for test code only: errCode of the next pay answers; 0 simulates a paid order. */
    public static volatile int payResultForTests = -2;

    /** Test hook: the last PayReq sent. */
    public static volatile PayReq lastPayReq;

    private static final String TAG = "WXAPIStandIn";
    private static final String EXTRA_RESP = "_stand_in_wx_resp";
    private static final String EXTRA_ERR_CODE = "_stand_in_wx_err_code";
    private static final String EXTRA_PREPAY_ID = "_stand_in_wx_prepay_id";
    private static final String EXTRA_EXT_DATA = "_stand_in_wx_ext_data";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq pay = (PayReq) req;
            lastPayReq = pay;
            String pkg = context.getPackageName();
            final Intent answer = new Intent()
                    .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_RESP, true)
                    .putExtra(EXTRA_ERR_CODE, payResultForTests)
                    .putExtra(EXTRA_PREPAY_ID, pay.prepayId)
                    .putExtra(EXTRA_EXT_DATA, pay.extData);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.startActivity(answer);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "cannot deliver the pay answer to " + answer.getComponent(), e);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.getBooleanExtra(EXTRA_RESP, false)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
            handler.onResp(resp);
            return true;
        }
    }
}
