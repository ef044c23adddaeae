/*
 * Runs one Alipay payment and reports how it ended to LeafPayService. It passes the order string
 * to the Alipay SDK, reads the status code and the trade number from the answer, and maps them to
 * a success, cancel or error call on the service.
 */
package com.leaf.catchdolls.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

final class AlipayPayment extends LeafPayPayment {

    final Activity activity;

    final AlipayCredential credential;

    public AlipayPayment(Context context, Activity activity, AlipayCredential credential) {
        super(context);
        this.activity = activity;
        this.credential = credential;
    }

    @Override
    public void pay() {
        // The activity comes from a weak reference, so it can be null once the screen is gone;
        // that case is reported as an error without calling Alipay.
        if(null != activity){
            PayTask alipay = new PayTask(activity);
            // The second argument asks the SDK to show its own loading UI while the payment runs.
            Map<String, String> result = alipay.payV2(credential.orderInfo, true);

            if (result != null) {
                String resultStatus = result.get("resultStatus");
                String resultStr = result.get("result");
                // Stays empty if the result JSON cannot be parsed; finishPay then leaves out the
                // Alipay order extra, because it skips empty strings.
                String out_trade_no = "";
                try {

                    JSONObject resla = (new JSONObject(resultStr)).getJSONObject("alipay_trade_app_pay_response");
                    out_trade_no = resla.getString("out_trade_no");


                } catch (Exception e) {
                    e.printStackTrace();
                }
                LeafPayLog.d("alipay payment result: %s", resultStatus);
                // "9000" is treated as success and "6001" as a user cancel; any other status,
                // including null, is reported as an error.
                if (TextUtils.equals(resultStatus, "9000")) {
                    LeafPayService.get(context).payAliOK(credential.orderNo, out_trade_no);
                }else if(TextUtils.equals(resultStatus, "6001")){
                    LeafPayService.get(context).payCanceled();
                }else {
                    LeafPayService.get(context).payError();
                }
            }
        }else {
            LeafPayService.get(context).payError();
        }
    }
}
