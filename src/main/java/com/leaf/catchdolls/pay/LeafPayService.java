/*
 * Runs the payment flow as a process-wide singleton on its own background thread. startPay queues
 * a request, and the handler thread posts the order number to the server. When the server answers,
 * the service broadcasts ACTION_PAY_MESSAGE_RETURN, parses the payment parameters and starts the
 * matching payment: WeChat directly, or Alipay as a task posted back to the handler thread. Every
 * outcome ends as an ACTION_PAY_FINISHED broadcast limited to this app's package. The
 * weiXinCredentials list is shared state: it is filled when a WeChat payment starts and searched
 * when LeafPay passes WeChat's response back.
 */
package com.leaf.catchdolls.pay;

import com.leaf.catchdolls.Constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LeafPayService implements Handler.Callback {


    private static final int MSG_PERFORM_PAY = 0;

    /**
     * Created on the first call to get and reused after that.
     */
    private static LeafPayService sInstance;

    private final HandlerThread mHandlerThread;
    private final Handler mHandler;
    private final Context mContext;

    /**
     * Each WeChat payment started adds one entry; getOrderNoByPrepayId scans it to map a prepay id
     * back to the app order number.
     */
    public ArrayList<WeiXinCredential> weiXinCredentials;

    private LeafPayService(Context context) {
        mContext = context.getApplicationContext();
        mHandlerThread = new HandlerThread("LeafPayService");
        mHandlerThread.start();
        // Uses the thread's looper with this class as callback, so handleMessage and any posted
        // Alipay task run on the background thread.
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        weiXinCredentials = new ArrayList<>();
    }

    /**
     * Synchronized so that two threads calling it at once cannot create two instances; the context
     * passed on the first call is the one kept.
     */
    public synchronized static LeafPayService get(Context context) {
        if (sInstance == null) {
            sInstance = new LeafPayService(context);
        }
        return sInstance;
    }

    /**
     * Start a payment process
     */
    public void startPay(Activity activity, LeafPayOrder order) {
        LeafPayRequest payRequest = new LeafPayRequest(activity, order);
        // Returns at once; the request is handled later on the handler thread.
        mHandler.obtainMessage(MSG_PERFORM_PAY, payRequest).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_PERFORM_PAY) {
            getPayOrderMsg((LeafPayRequest) message.obj);
        }
        return true;
    }

    public void payWeiXinOK(String prepayId) {
        // If no stored credential has this prepay id, orderNo is null and the broadcast carries
        // only the result code.
        String orderNo = getOrderNoByPrepayId(prepayId);
        payOK(orderNo);
    }

    public void payAliOK(String orderNo, String aliOrderNo) {

        finishPay(LeafPay.PAY_RESULT_OK, orderNo, aliOrderNo);
    }

    public void payOK(String orderNo) {
        finishPay(LeafPay.PAY_RESULT_OK, orderNo);
    }

    public void payError() {
        finishPay(LeafPay.PAY_RESULT_ERROR);
    }

    public void payCanceled() {
        finishPay(LeafPay.PAY_RESULT_CANCELED);
    }

    private void finishPay(int result) {
        finishPay(result, null);
    }

    /**
     * Example: payCanceled calls finishPay(-2), which calls this method with a null order number,
     * so the intent carries only EXTRA_RESULT = -2.
     */
    private void finishPay(int result, String orderNo) {
        Intent intent = new Intent(LeafPay.ACTION_PAY_FINISHED);
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(LeafPay.EXTRA_RESULT, result);
        if (!TextUtils.isEmpty(orderNo)) {
            intent.putExtra(LeafPay.EXTRA_OREDRNO, orderNo);
        }
        mContext.sendBroadcast(intent);
    }

    private void finishPay(int result, String orderNo, String aliOrderNo) {
        Intent intent = new Intent(LeafPay.ACTION_PAY_FINISHED);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(LeafPay.EXTRA_RESULT, result);
        if (!TextUtils.isEmpty(orderNo)) {
            intent.putExtra(LeafPay.EXTRA_OREDRNO, orderNo);
        }
        if (!TextUtils.isEmpty(aliOrderNo)) {
            intent.putExtra(LeafPay.EXTRA_ALI_OREDRNO, aliOrderNo);
        }
        mContext.sendBroadcast(intent);
    }


    private void getPaymentReqSuccess() {
        Intent intent = new Intent(LeafPay.ACTION_PAY_MESSAGE_RETURN);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    /**
     * Returns the first credential whose prepayid matches, or null if the list is empty or nothing
     * matches.
     */
    private String getOrderNoByPrepayId(String prepayId) {
        if (weiXinCredentials != null && !weiXinCredentials.isEmpty()) {
            for (WeiXinCredential paymentCredential : weiXinCredentials) {
                if (prepayId.equals(paymentCredential.prepayid)) {
                    return paymentCredential.orderNo;
                }
            }
        }
        return null;
    }


    /**
     * 获取下单信息
     */
    private void getPayOrderMsg(LeafPayRequest request) {
        Map<String,Object> mMap = new HashMap<String, Object>();
        mMap.put("orderid", request.order.orderNo);

        // Builds the request parameters from the order-pay URL and the map through
        // SignUtil.getRealParams.
        RequestParams params = SignUtil.getRealParams(Constant.ORDER_PAY_URL,mMap);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Sent for any successful HTTP response, even an empty body or an errcode failure.
                getPaymentReqSuccess();


                if (!TextUtils.isEmpty(result)) {
                    //获取服务端下单信息成功后，交给各自支付类处理
                    WXServerOrder wxServerOrder = null;
                    try {
                        // Both payment types use the same response shape: paramsRet feeds WeChat
                        // and orderInfo feeds Alipay.
                        wxServerOrder = GsonUtils.fromJson(result, WXServerOrder.class);

                        // A nonzero errcode ends the flow with an error before any payment starts.
                        if( wxServerOrder.errcode != 0 ){
                            finishPay(LeafPay.PAY_RESULT_ERROR);
                            return ;
                        }

                        // Stays null for Alipay, which is started through mHandler instead, and
                        // for any unrecognised payment type.
                        LeafPayPayment payment = null;
                        String pay_type = request.order.payment;
                        if (LeafPay.PAYMENT_WEIXIN.equals(pay_type))// 微信
                        {
                            WeiXinCredential weiXinCredential = wxServerOrder.paramsRet;
                            // Attaching the order number lets payWeiXinOK map WeChat's prepay id
                            // back to it.
                            weiXinCredential.orderNo = request.order.orderNo;
                            payment = new WeixinPayment(mContext, weiXinCredential);

                            // The credential is stored before payment.pay runs, so it can already
                            // be found when WeChat answers.
                            weiXinCredentials.add(weiXinCredential);

                        } else if (LeafPay.PAYMENT_ALIPAY.equals(pay_type))// 支付宝
                        {
                            AlipayCredential alipayCredential = new AlipayCredential(wxServerOrder.orderInfo);
                            // The order number is carried through so payAliOK can include it in
                            // the result broadcast.
                            alipayCredential.orderNo = request.order.orderNo;
                            // PayTask.payV2 waits for Alipay's answer: run it off the main thread
                            mHandler.post(new AlipayPayment(mContext, request.activity.get(), alipayCredential)::pay);
                        }

                        if (payment != null) {
                            payment.pay();
                        }
                    }catch (Exception ex){
                        LeafPayLog.d("get credential failed: %s", ex.toString());
                        finishPay(LeafPay.PAY_RESULT_ERROR);
                    }
                } else {

                    LeafPayLog.d("get credential failed: %s", "http error");
                    finishPay(LeafPay.PAY_RESULT_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the failure message to the user, then reports an error.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                finishPay(LeafPay.PAY_RESULT_ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request is reported as an error too, not as a user cancel.
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
                finishPay(LeafPay.PAY_RESULT_ERROR);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 微信下单信息
     */
    public class WXServerOrder {
        public int errcode;
        public WeiXinCredential paramsRet;
        public String orderInfo;
    }


}
