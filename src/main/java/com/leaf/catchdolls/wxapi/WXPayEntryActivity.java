/*
 * Short-lived activity that hands WeChat's callback intent to the SDK, which calls onReq or onResp
 * on it, and then finishes without showing anything.
 */
package com.leaf.catchdolls.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.leaf.catchdolls.pay.LeafPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with the result of a payment; the PayResp goes on to LeafPay, which
 * broadcasts LeafPay.ACTION_PAY_FINISHED.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object here is created without an app id and only dispatches intents.
        api = WXAPIFactory.createWXAPI(this, null);
        // handleIntent returns false when the intent is not one the SDK can handle; the activity
        // then closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            new LeafPay(this).finishWeiXinPay((PayResp) resp);
        }
        // Finishes for every response, payment or not, so the activity never stays on screen.
        finish();
    }
}
