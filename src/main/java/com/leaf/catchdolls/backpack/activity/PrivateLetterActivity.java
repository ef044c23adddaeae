/*
 * Shows a list of gold-coin price options for a private message and takes payment for the chosen
 * one before opening the message composer. The list is loaded and parsed through the
 * BaseListActivity hooks getRequestParams, parseResult and newBaseAdapter. Tapping a row stores it
 * in mChoosedIndex and mChoosedPrice and opens a bottom dialog. Choosing a payment there creates
 * an order on the server and hands it to LeafPay. The result comes back as a broadcast: on success
 * the list reloads after three seconds and SendLetterActivity opens for the same touserid.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.BaseListBean;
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

public class PrivateLetterActivity extends BaseListActivity<GoldCoinPriceBean> {
    /**
     * Recipient id read from the launching intent; it stays 0 when the extra is missing. It is
     * sent as foruserid when creating the order and passed on to SendLetterActivity after a
     * successful payment.
     */
    private int touserid;
    /**
     * Only used for the delayed reload after payment; onDestroy clears its pending callbacks.
     */
    private Handler mHandler;

    @Override
    public void initView() {
        setTitle("私信");
        mHandler = new Handler();
        touserid = getIntent().getIntExtra("touserid", 0);
        // The receiver is registered here and unregistered in onDestroy, so each call to initView
        // must be matched by exactly one onDestroy. mPayReceiver is a field initializer, so it is
        // already set when this runs.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LeafPay.ACTION_PAY_FINISHED");
        registerReceiver(mPayReceiver,filter);
        super.initView();
    }
    @Override
    public RequestParams getRequestParams() {
        // The price list request carries no parameters beyond what SignUtil adds.
        return SignUtil.getRealRequestWithNoParams(Constant.GOLDCOIN_PRICE_URL);
    }

    @Override
    public BaseAdapter newBaseAdapter() {
        // Builds the adapter only once; later calls return the same instance bound to mDataList.
        if (adapter == null) {
            adapter = new BaseAdapter<GoldCoinPriceBean, BaseHolder>(R.layout.gold_price_list_item, mDataList) {
                @Override
                protected void convert(BaseHolder holder, int position) {
                    final GoldCoinPriceBean data = mDataList.get(position);
                    TextView tvCount = holder.getView(R.id.tv_count);
                    ImageView ivChoosed = holder.getView(R.id.iv_choosed);
                    FrameLayout layoutContent = holder.getView(R.id.layout_content);
                    TextView tvPrice = holder.getView(R.id.tv_price);
                    TextView tvGiveCount = holder.getView(R.id.tv_givecount);
                    ImageView ivFirst = holder.getView(R.id.iv_first);
                    LinearLayout llGift = holder.getView(R.id.ll_gift);
                    tvCount.setText(String.valueOf(data.totalcount));
                    tvGiveCount.setText(String.valueOf(data.givecount));
                    tvPrice.setText("¥" + data.price);
                    // Only the row whose position equals mChoosedIndex gets the check mark and
                    // highlighted background. Since the index starts at -1, no row is highlighted
                    // before the first tap.
                    if (position == mChoosedIndex){
                        ivChoosed.setVisibility(View.VISIBLE);
                        layoutContent.setBackgroundResource(R.drawable.bg_mycoin_shape_3);
                    }else {
                        ivChoosed.setVisibility(View.GONE);
                        layoutContent.setBackgroundResource(R.drawable.bg_mycoin_shape_4);
                    }
                    // Type 2 shows the iv_first badge and hides the gift row; every other type
                    // shows the gift row and hides the badge.
                    if (data.type == 2){
                        ivFirst.setVisibility(View.VISIBLE);
                        llGift.setVisibility(View.GONE);
                    }else {
                        ivFirst.setVisibility(View.GONE);
                        llGift.setVisibility(View.VISIBLE);
                    }
                }
            };
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // The chosen bean must be stored before the dialog opens, because orderPay
                    // reads mChoosedPrice when a payment button is pressed.
                    mChoosedIndex = position;
                    mChoosedPrice = mDataList.get(position);
                    adapter.notifyDataSetChanged();
                    bottomPopUp();

                }

            });
        }
        return adapter;
    }

    @Override
    public BaseBean<BaseListBean<GoldCoinPriceBean>> parseResult(String text) {
        return GsonUtils.fromJson(text, new TypeToken<BaseBean<BaseListBean<GoldCoinPriceBean>>>() {
        }.getType());
    }

    /**
     * A value of -1 means no option has been chosen yet.
     */
    private int mChoosedIndex = -1;

    /**
     * Stays null until the first row tap; orderPay reads its id.
     */
    private GoldCoinPriceBean mChoosedPrice;

    final BroadcastReceiver mPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("LeafPay.ACTION_PAY_FINISHED", intent.getAction())) {
                // Result 0 counts as success and -2 as cancelled. Any other value, including the
                // -1 used when the extra is absent, keeps the failure tip.
                int result = intent.getIntExtra("LeafPay.EXTRA_RESULT", -1);
                String tips = "支付失败";
                if (result == 0) {
                    tips = "支付成功";
                    if (mHandler != null) {
                        // The list reload is delayed by 3000 ms and is dropped if the activity is
                        // destroyed first, because onDestroy clears the handler.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 3000);
                    }
                    // The composer opens at once on success, without waiting for the reload.
                    Intent i = new Intent(self(), SendLetterActivity.class);
                    i.putExtra("touserid",touserid);
                    startActivity(i);
                } else if (result == -2) {
                    tips = "支付取消";
                }
                Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Created lazily on the first tap and reused afterwards, so the click listeners are attached
     * only once.
     */
    Dialog mPayDialog;

    public void bottomPopUp() {
        if (mPayDialog == null) {
            mPayDialog = new Dialog(this, R.style.DialogStyleBottom);
            Window window = mPayDialog.getWindow();
            // Gravity is set both on the window and in its attributes; together with zero decor
            // padding and MATCH_PARENT width, the sheet spans the full bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            // A value of 0.3 dims whatever lies behind the dialog to about 30 percent darkness.
            attributes.dimAmount = 0.3f;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            mPayDialog.setCanceledOnTouchOutside(true);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_pop_up, null);
            view.findViewById(R.id.v1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button closes the dialog before starting the order, so a second tap
                    // cannot reach the handler.
                    mPayDialog.dismiss();
                    orderPay("ALI");
                }
            });
            view.findViewById(R.id.v2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPayDialog.dismiss();
                    // The "WX" payment is only started when LeafPay reports that app installed;
                    // otherwise only a toast appears and no order is created.
                    if (LeafPay.isWXAppInstalled(self())) {
                        orderPay("WX");
                    } else {
                        showToast("请先安装微信");
                    }
                }
            });
            window.setContentView(view);
        }
        mPayDialog.show();
    }

    /**
     * Posts the chosen price id to the order-create endpoint. When errcode is 0, it parses
     * totalprice as a double, builds a LeafPayOrder with the given payment string and starts
     * payment. The outcome arrives later through mPayReceiver.
     */
    private void orderPay(String payment) {
        Map<String, Object> params = new HashMap<>();
        // coinpriceid and producttype are sent as strings, while foruserid stays an int.
        params.put("coinpriceid", mChoosedPrice.id + "");
        params.put("producttype", "1");

        params.put("foruserid",touserid);
        RequestParams requestParams = SignUtil.getRealParams(Constant.ORDER_CREATE_URL, params);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                OrderItem bean = GsonUtils.fromJson(result, OrderItem.class);
                // A response that fails to parse or has a nonzero errcode shows the order-failed
                // toast and does not start payment.
                if (bean != null && bean.errcode == 0) {
                    LeafPay leafPay = new LeafPay(self());
                    LeafPayOrder order = new LeafPayOrder.Builder(bean.orderid)
                            .payment(payment) // 支付方式
                            .amount(Double.parseDouble(bean.totalprice)) // 支付金额
                            .build();
                    leafPay.startPay(self(), order);
                } else {
                    showToast("创建订单失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellations only show the exception message, using the
                // application context.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initView.
        if (mPayReceiver != null) {
            unregisterReceiver(mPayReceiver);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Gson fills these fields from the order-create response. totalprice arrives as a string and
     * is parsed into the payment amount.
     */
    public class OrderItem {
        public int errcode;
        public String orderid;
        public String totalprice;
    }
    @Override
    public int getContentViewID() {
        return R.layout.activity_private_letter;
    }
}
