/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). Billing is not reached: every
 * order is answered unpaid, resultStatus "6001" (cancelled by the user) with an empty result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask {

    /**
     * Test hook, for test code only: the resultStatus of the next answers. "9000" simulates a paid
     * order; its result then names the out_trade_no found in the order info.
     */
    public static volatile String resultStatusForTests = "6001";

    /** Test hook: the order info of the last payV2 call. */
    public static volatile String lastOrderInfo;

    private static final Pattern OUT_TRADE_NO =
            Pattern.compile("out_trade_no\"?\\s*[=:]\\s*\"?([^\"&,}]*)");

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String status = resultStatusForTests;
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("result", "9000".equals(status) ? paidResult(orderInfo) : "");
        answer.put("memo", "");
        return answer;
    }

    private static String paidResult(String orderInfo) {
        try {
            JSONObject response = new JSONObject().put("out_trade_no", outTradeNo(orderInfo));
            return new JSONObject().put("alipay_trade_app_pay_response", response).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** out_trade_no from "out_trade_no=..." or from a URL-encoded biz_content JSON; "" if absent. */
    private static String outTradeNo(String orderInfo) {
        if (orderInfo == null) {
            return "";
        }
        String decoded = orderInfo;
        try {
            decoded = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // not URL-encoded: read it as it is
        }
        Matcher m = OUT_TRADE_NO.matcher(decoded);
        return m.find() ? m.group(1) : "";
    }
}
