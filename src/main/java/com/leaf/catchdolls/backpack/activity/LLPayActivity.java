/*
 * Pays for one coin package. onCreate reads the package from the intent, fills the name and price,
 * and registers a receiver for LeafPay's finish broadcast. The pay button checks that WeChat is
 * installed, and orderPay then posts a signed create-order request. When errcode is 0, it builds a
 * LeafPayOrder from the reply and hands it to LeafPay. The outcome only comes back through the
 * broadcast, which shows a toast and closes the screen on success. The receiver is unregistered in
 * onDestroy.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.model.GoldCoinPriceBean;
import com.leaf.catchdolls.pay.LeafPay;
import com.leaf.catchdolls.pay.LeafPayOrder;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Checkout of the coin package chosen in MyCoinActivity ("mChoosedPrice") when no coupon is given:
 * shows it and its price, then creates the order and pays it with WeChat through LeafPay.
 */
public class LLPayActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_price)
    TextView tvPrice;

    private GoldCoinPriceBean mChoosedPrice;

    /**
     * Only PAY_RESULT_OK closes the screen. A missing result extra counts as PAY_RESULT_ERROR and
     * shows the failure toast, so the user can retry.
     */
    final BroadcastReceiver mPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(LeafPay.ACTION_PAY_FINISHED, intent.getAction())) {
                int result = intent.getIntExtra(LeafPay.EXTRA_RESULT, LeafPay.PAY_RESULT_ERROR);
                if (result == LeafPay.PAY_RESULT_OK) {
                    showToast("支付成功");
                    finish();
                } else if (result == LeafPay.PAY_RESULT_CANCELED) {
                    showToast("支付取消");
                } else {
                    showToast("支付失败");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_llpay);
        ButterKnife.bind(this);
        // The extra must be present, because initView and orderPay dereference mChoosedPrice
        // without a null check.
        mChoosedPrice = getIntent().getParcelableExtra("mChoosedPrice");
        initView();
        // Registered after the views are filled. The matching unregisterReceiver in onDestroy must
        // stay, or the receiver outlives the activity.
        registerReceiver(mPayReceiver, new IntentFilter(LeafPay.ACTION_PAY_FINISHED));
    }

    @Override
    public void initView() {
        setTitle("确认支付");
        showBackBtn();
        tvName.setText(mChoosedPrice.name);
        // The value is appended to the yuan sign as is, so a price of 6 reads "¥6".
        tvPrice.setText("¥" + mChoosedPrice.price);
    }

    @OnClick(R.id.btn_pay)
    public void onClick(View view) {
        if (LeafPay.isWXAppInstalled(self())) {
            orderPay(LeafPay.PAYMENT_WEIXIN);
        } else {
            showToast("请先安装微信");
        }
    }

    private void orderPay(final String payment) {
        Map<String, Object> map = new HashMap<>();
        // The package id goes as a string. producttype is always "1" for this screen.
        map.put("coinpriceid", String.valueOf(mChoosedPrice.id));
        map.put("producttype", "1");
        RequestParams params = SignUtil.getRealParams(Constant.ORDER_CREATE_URL, map);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                OrderItem orderItem = GsonUtils.fromJson(s, OrderItem.class);
                // An unparseable reply or a nonzero errcode stops here, and no payment starts.
                if (orderItem == null || orderItem.errcode != 0) {
                    showToast("创建订单失败");
                } else {
                    LeafPayOrder order = new LeafPayOrder.Builder(orderItem.orderid)
                            .payment(payment)
                            .amount(Double.parseDouble(orderItem.totalprice))
                            .build();
                    // The result arrives later as the ACTION_PAY_FINISHED broadcast handled by
                    // mPayReceiver.
                    new LeafPay(self()).startPay(self(), order);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The toast uses the xUtils application context, so it does not depend on this
                // activity still being alive.
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                Toast.makeText(x.app(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Order reply shape parsed by Gson.
     */
    public static class OrderItem {
        /**
         * 0 means the order was created. Any other value is treated as failure.
         */
        public int errcode;
        public String orderid;
        public String totalprice;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mPayReceiver);
    }
}
