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
 * Checkout of the coin package chosen in MyCoinActivity ("mChoosedPrice"): shows it and its price,
 * optionally takes a cash coupon from CouponListActivity (result 10000 with couponId and amount),
 * then creates the order and pays it with WeChat through LeafPay.
 */
public class LLPayActivity extends BaseActivity {

    private static final int REQUEST_COUPON = 1003;

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;

    private GoldCoinPriceBean mChoosedPrice;
    private int couponId = 0;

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
        mChoosedPrice = getIntent().getParcelableExtra("mChoosedPrice");
        initView();
        registerReceiver(mPayReceiver, new IntentFilter(LeafPay.ACTION_PAY_FINISHED));
    }

    @Override
    public void initView() {
        setTitle("确认支付");
        showBackBtn();
        tvName.setText(mChoosedPrice.name);
        tvPrice.setText("¥" + mChoosedPrice.price);
        tvCoupon.setText("选择现金券");
    }

    @OnClick({R.id.tv_coupon, R.id.btn_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_coupon:
                Intent intent = new Intent(self(), CouponListActivity.class);
                intent.putExtra("isFromOrder", true);
                startActivityForResult(intent, REQUEST_COUPON);
                break;
            case R.id.btn_pay:
                if (LeafPay.isWXAppInstalled(self())) {
                    orderPay(LeafPay.PAYMENT_WEIXIN);
                } else {
                    showToast("请先安装微信");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CouponListFragment answers 10000 with the coupon picked for this order.
        if (requestCode == REQUEST_COUPON && resultCode == 10000 && data != null) {
            couponId = data.getIntExtra("couponId", 0);
            tvCoupon.setText("现金券 -¥" + data.getIntExtra("amount", 0));
        }
    }

    private void orderPay(final String payment) {
        Map<String, Object> map = new HashMap<>();
        map.put("coinpriceid", String.valueOf(mChoosedPrice.id));
        map.put("producttype", "1");
        if (couponId > 0) {
            map.put("usercouponid", couponId);
        }
        RequestParams params = SignUtil.getRealParams(Constant.ORDER_CREATE_URL, map);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                OrderItem orderItem = GsonUtils.fromJson(s, OrderItem.class);
                if (orderItem == null || orderItem.errcode != 0) {
                    showToast("创建订单失败");
                } else {
                    LeafPayOrder order = new LeafPayOrder.Builder(orderItem.orderid)
                            .payment(payment)
                            .amount(Double.parseDouble(orderItem.totalprice))
                            .build();
                    new LeafPay(self()).startPay(self(), order);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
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
        public int errcode;
        public String orderid;
        public String totalprice;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPayReceiver);
    }
}
