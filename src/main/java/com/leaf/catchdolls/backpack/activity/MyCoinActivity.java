/*
 * Recharge screen that loads coin price options and starts payment for the chosen one. loadData
 * runs on create, on pull-to-refresh and 3 seconds after a successful pay broadcast, and it sorts
 * the returned rows. Two type 1 rows matched by name fill the fixed week and month panels, and
 * type 3 rows fill the RecyclerView list. A tap on a panel or a row sets mChoosedPrice, then opens
 * LLPayActivity, or with a coupon opens a bottom dialog whose button creates a server order and
 * hands it to LeafPay. The expiry text is set from MyCoinEvent objects received through
 * getEventBus.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.MyCoinInfo;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseEventActivity;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.event.MyCoinEvent;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.model.GoldCoinPriceBean;
import com.leaf.catchdolls.pay.LeafPay;
import com.leaf.catchdolls.pay.LeafPayOrder;
import com.leaf.catchdolls.utils.DateUtils;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.RequestUtil;
import com.leaf.catchdolls.utils.SignUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的娃娃币
 */

public class MyCoinActivity extends BaseEventActivity {

    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.iv_week)
    ImageView ivWeek;
    @BindView(R.id.tv_givepercent)
    TextView tvGivepercent;
    @BindView(R.id.tv_totalcount)
    TextView tvTotalcount;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_givecount)
    TextView tvGivecount;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.layout_week_coin)
    LinearLayout layoutWeekCoin;
    @BindView(R.id.iv_month)
    ImageView ivMonth;
    @BindView(R.id.tv_givepercent_month)
    TextView tvGivepercentMonth;
    @BindView(R.id.tv_totalcount_month)
    TextView tvTotalcountMonth;
    @BindView(R.id.tv_price_month)
    TextView tvPriceMonth;
    @BindView(R.id.tv_givecount_month)
    TextView tvGivecountMonth;
    @BindView(R.id.duration_month)
    TextView durationMonth;
    @BindView(R.id.layout_month_coin)
    LinearLayout layoutMonthCoin;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds only the type 3 rows; the same instance is handed to the adapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<GoldCoinPriceBean> mPriceList;
    private BaseAdapter<GoldCoinPriceBean, BaseHolder> adapter;
    /**
     * Set by the last tap on a list row or on the week/month panel; payOrder and orderPay both
     * read it.
     */
    private GoldCoinPriceBean mChoosedPrice;

    private Handler mHandler;
    /**
     * Coupon id from the launching intent; 0 or less means no coupon, which sends taps straight to
     * LLPayActivity instead of the bottom pay dialog.
     */
    private int couponId = 0;

    final BroadcastReceiver mPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("LeafPay.ACTION_PAY_FINISHED", intent.getAction())) {
                // A broadcast without the result extra reads as -1, so only an explicit code 0
                // triggers the reload.
                int code = intent.getIntExtra("LeafPay.EXTRA_RESULT", -1);
                if (code == 0) {
                    if (mHandler != null) {
                        // The reload is posted on mHandler so onDestroy can drop it if the screen
                        // closes within the 3 seconds.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 3000);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_my_coin);
        ButterKnife.bind(this);
        initView();
        // The list must exist before a reply can arrive, because onSuccess clears and fills it.
        mPriceList = new ArrayList<>();
        loadData();

        // The receiver checks mHandler for null because the handler is created after the first
        // load starts.
        mHandler = new Handler();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LeafPay.ACTION_PAY_FINISHED");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mPayReceiver, intentFilter);

        couponId = getIntent().getIntExtra("couponId", 0);
    }

    @Override
    public void initView() {
        setTitle("充值中心");
        showBackBtn();
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Swipe-to-refresh is enabled only while the first attached child's top edge is at
                // 0 or lower, meaning the list sits at its top. An empty list counts as 0. For
                // example, a first row at -40 px after scrolling down disables the gesture, so the
                // list scrolls back instead of refreshing.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void loadData() {

        // The balance request is fired on every load, alongside the price request; the expiry text
        // itself is set only in getEventBus.
        RequestUtil.getMyCoin();

        Map<String, Object> map = new HashMap<>();
        map.put("type", "3");
        RequestParams params = SignUtil.getRealParams(Constant.GOLDCOIN_PRICE_URL, map);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The spinner is stopped here and on error or cancel.
                swipeRefreshLayout.setRefreshing(false);
                Type type = new TypeToken<BaseBean<BaseListBean<GoldCoinPriceBean>>>() {
                }.getType();
                BaseBean<BaseListBean<GoldCoinPriceBean>> listBaseBean = GsonUtils.fromJson(result, type);
                // ret 0 marks success; any other ret, or missing data or rows, leaves the current
                // list and panels as they were.
                if (listBaseBean.ret == 0) {
                    if (listBaseBean.data != null && listBaseBean.data.rows != null) {

                        // Clearing waits until a valid row set has arrived, so a failed refresh
                        // keeps the old options on screen.
                        mPriceList.clear();

                        List<GoldCoinPriceBean> list = listBaseBean.data.rows;
                        for (int i = 0; i < list.size(); i++) {
                            // Type 1 rows go to the panels by exact name match, and a type 1 row
                            // with any other name is dropped. Only type 3 reaches the list. For
                            // example, rows [type 1 月卡, type 3 A, type 2 B] fill the month panel
                            // and give the list [A].
                            if (list.get(i).type == 1) { //月卡、周卡
                                if (TextUtils.equals(list.get(i).name, "月卡")) {
                                    updateMonth(list.get(i));
                                } else if (TextUtils.equals(list.get(i).name, "周卡")) {
                                    updateWeek(list.get(i));
                                }
                            } else if (3 == list.get(i).type) {
                                mPriceList.add(list.get(i));
                            }
                        }

                        // Builds the adapter on the first successful load; later loads only
                        // refresh it.
                        initAdapter();

                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                swipeRefreshLayout.setRefreshing(false);
                // Uses the application context from x.app(), so the toast does not hold this
                // activity.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initAdapter() {
        // Created once; mPriceList is shared by reference, so a later notifyDataSetChanged is
        // enough to show refilled rows.
        if (adapter == null) {
            adapter = new BaseAdapter<GoldCoinPriceBean, BaseHolder>(R.layout.gold_price_list_item, mPriceList) {
                @Override
                protected void convert(BaseHolder holder, int i) {
                    GoldCoinPriceBean bean = mPriceList.get(i);

                    TextView tvCount = holder.getView(R.id.tv_count);
                    ImageView ivChoosed = holder.getView(R.id.iv_choosed);
                    ImageView ivFirst = holder.getView(R.id.iv_first);
                    LinearLayout llGift = holder.getView(R.id.ll_gift);
                    FrameLayout layoutContent = holder.getView(R.id.layout_content);
                    TextView tvPrice = holder.getView(R.id.tv_price);
                    TextView tvGivecount = holder.getView(R.id.tv_givecount);

                    tvCount.setText(bean.name);
                    tvGivecount.setText(bean.name);
                    tvPrice.setText("¥" + bean.price);

                    // mChoosedIndex starts at -1, so no row is highlighted until one is tapped.
                    if (i == mChoosedIndex) {
                        ivChoosed.setVisibility(View.VISIBLE);
                        layoutContent.setBackgroundResource(R.drawable.bg_mycoin_shape_3);
                    } else {
                        ivChoosed.setVisibility(View.GONE);
                        layoutContent.setBackgroundResource(R.drawable.bg_mycoin_shape_4);
                    }

                    // Type 2 rows show iv_first and hide the gift row; every other type shows the
                    // gift row instead.
                    if (bean.type == 2) {
                        ivFirst.setVisibility(View.VISIBLE);
                        llGift.setVisibility(View.GONE);
                    } else {
                        ivFirst.setVisibility(View.GONE);
                        llGift.setVisibility(View.VISIBLE);
                    }

                }
            };
            recycler.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    mChoosedIndex = position;
                    mChoosedPrice = mPriceList.get(position);
                    // A full redraw is needed because the previously highlighted row must also
                    // switch back to the unselected background.
                    adapter.notifyDataSetChanged();

                    if (couponId > 0) {
                        bottomPopUp();
                    } else {
                        payOrder();
                    }
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    private void updateMonth(GoldCoinPriceBean bean) {
        tvGivepercentMonth.setText(bean.givepercent + "%");
        tvTotalcountMonth.setText(String.valueOf(bean.totalcount));
        tvPriceMonth.setText("¥" + bean.price);
        tvGivecountMonth.setText(String.valueOf(bean.givecount));
        durationMonth.setText(bean.duration + "天");
        // The bean is stored as the panel's tag so onClick can read the chosen price back from
        // whichever panel was tapped.
        layoutMonthCoin.setTag(bean);
    }

    private void updateWeek(GoldCoinPriceBean bean) {
        tvGivepercent.setText(bean.givepercent + "%");
        tvTotalcount.setText(String.valueOf(bean.totalcount));
        tvPrice.setText("¥" + bean.price);
        tvGivecount.setText(String.valueOf(bean.givecount));
        duration.setText(bean.duration + "天");
        layoutWeekCoin.setTag(bean);
    }


    /**
     * Adapter position of the highlighted list row; -1 means none.
     */
    private int mChoosedIndex = -1;

    @OnClick({R.id.layout_week_coin, R.id.layout_month_coin})
    public void onClick(View view) {
        mChoosedPrice = (GoldCoinPriceBean) view.getTag();

        // A non-empty lockmessage blocks the purchase: the message is shown and no payment path
        // starts.
        if (!TextUtils.isEmpty(mChoosedPrice.lockmessage)) {
            showToast(mChoosedPrice.lockmessage);
            return;
        }

        if (couponId > 0) {
            bottomPopUp();
        } else {
            payOrder();
        }
    }

    private void payOrder() {
        Intent intent = new Intent(this, LLPayActivity.class);
        // putExtra accepts only Serializable or Parcelable objects here, so GoldCoinPriceBean must
        // be one of those for this call to compile.
        intent.putExtra("mChoosedPrice", mChoosedPrice);
        startActivity(intent);
    }

    Dialog mPayDialog;

    public void bottomPopUp() {
        // Built on first use and reused by later taps, so the listener below is attached only
        // once.
        if (mPayDialog == null) {
            mPayDialog = new Dialog(this, R.style.DialogStyleBottom);
            Window window = mPayDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            // Dims the content behind the dialog to 30 percent.
            wl.dimAmount = 0.3f;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            mPayDialog.setCanceledOnTouchOutside(true);
            // 设置内容
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_pop_up, null);
            // v2 is the only view wired in the layout here; it closes the dialog before checking
            // for the WeChat app and ordering with payment code "WX".
            view.findViewById(R.id.v2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPayDialog.dismiss();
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


    private void orderPay(final String payment) {
        Map<String, Object> map = new HashMap<>();
        // The order names the chosen price and product type 1, and sends usercouponid only when a
        // coupon is present.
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
                // A null parse or any non-zero errcode counts as failure; only errcode 0 reaches
                // LeafPay.
                if (orderItem == null || orderItem.errcode != 0) {
                    showToast("创建订单失败");
                } else {

                    LeafPay pay = new LeafPay(self());
                    // totalprice arrives as a string and is parsed to a double for the pay amount,
                    // so a non-numeric value throws NumberFormatException here.
                    LeafPayOrder o = new LeafPayOrder.Builder(orderItem.orderid)
                            .payment(payment)
                            .amount(Double.parseDouble(orderItem.totalprice))
                            .build();

                    pay.startPay(self(), o);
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
     * Gson target for the order-create reply; only these three keys are read from it.
     */
    public class OrderItem {
        public int errcode;
        public String orderid;
        public String totalprice;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPayReceiver != null) {
            unregisterReceiver(mPayReceiver);
        }

        if (mHandler != null) {
            // A null token removes every pending post on the handler, including a delayed reload
            // from the pay receiver.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe
    public void getEventBus(MyCoinEvent myCoinEvent) {
        if (myCoinEvent != null) {
            MyCoinInfo info = myCoinEvent.coinInfo;
            if (info != null) {
                // A positive endtime is shown as a formatted date; 0 or less shows the expired
                // label.
                if (info.endtime > 0) {
                    tvBalance.setText(DateUtils.timestamp2Date(info.endtime));
                } else {
                    tvBalance.setText("已到期");
                }
            }
        }
    }
}
