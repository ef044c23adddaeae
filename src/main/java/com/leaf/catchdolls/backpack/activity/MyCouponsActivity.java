/*
 * Lists the free-hall coupons in a pull-to-refresh list. loadData requests them newest first and
 * refills mDataList in place, and the adapter reads that same list. A used-status coupon shows a
 * disabled button. Tapping "使用" posts the coupon id, and on success the whole list is fetched
 * again, so the row picks up its new status from the server rather than being changed locally.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.CouponForFreeGameItem;
import com.leaf.catchdolls.backpack.model.CouponForFreeGameModel;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.utils.GlideUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;
import com.leaf.catchdolls.view.PullToRefreshRecycleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的兑换券: the coupons for a free-hall doll (status 0 unused, 1 used); using one posts it to
 * the server.
 */
public class MyCouponsActivity extends BaseActivity {

    @BindView(R.id.refreshLayout)
    PullToRefreshRecycleLayout pullLayout;

    /**
     * Shared by the adapter and loadData. It is cleared and refilled but never replaced, so the
     * adapter keeps seeing current data.
     */
    private List<CouponForFreeGameItem> mDataList = new ArrayList<>();
    private BaseAdapter<CouponForFreeGameItem, BaseHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_common_recycler);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setTitle("我的兑换券");
        showBackBtn();
        RecyclerView recycler = pullLayout.getRecyclerView();
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BaseAdapter<CouponForFreeGameItem, BaseHolder>(R.layout.item_free_coupon, mDataList) {
            @Override
            protected void convert(BaseHolder holder, int position) {
                // Final so that the click listener below captures this row's coupon.
                final CouponForFreeGameItem item = mDataList.get(position);
                GlideUtil.loadHeadImage(self(), holder.getView(R.id.iv_logo), item.imgurl);
                holder.setText(R.id.tv_name, item.advtitle);
                holder.setText(R.id.tv_date, item.formatcreatetime);
                Button btnUse = holder.getView(R.id.btn_use);
                // Only status 0 enables the button. Status 1 and any other value show "已使用" and
                // cannot be tapped.
                btnUse.setEnabled(item.status == 0);
                btnUse.setText(item.status == 0 ? "使用" : "已使用");
                // Set again on each bind because holders are recycled, so a reused button always
                // acts on the row it now shows.
                btnUse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useCoupon(item);
                    }
                });
            }
        };
        recycler.setAdapter(adapter);
        pullLayout.setCanRefresh(true);
        // Only the pull-down refresh is used, which is why drag2Upper does nothing.
        pullLayout.setCanLoadMore(false);
        pullLayout.setDragListener(new PullToRefreshRecycleLayout.DragListener() {
            @Override
            public void drag2Downer(PullToRefreshRecycleLayout layout) {
                loadData();
            }

            @Override
            public void drag2Upper(PullToRefreshRecycleLayout layout) {

            }
        });
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("field", "createtime");
        // Sorts by creation time, newest first.
        params.put("order", "DESC");
        x.http().get(SignUtil.getRealParams(Constant.COUPONLIST_FOR_FREEGAME_URL, params), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<CouponForFreeGameModel> bean = GsonUtils.fromJson(result, new TypeToken<BaseBean<CouponForFreeGameModel>>() {
                }.getType());
                // A failed reply (null, nonzero ret or no data) keeps the old list and does not
                // switch between the empty and content views.
                if (bean != null && bean.ret == 0 && bean.data != null) {
                    mDataList.clear();
                    // Null rows count as no coupons, so the empty view is shown.
                    if (bean.data.rows != null) {
                        mDataList.addAll(bean.data.rows);
                    }
                    adapter.notifyDataSetChanged();
                    if (mDataList.isEmpty()) {
                        pullLayout.showEmptyView();
                    } else {
                        pullLayout.showContentView();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the pull indicator always stops.
                pullLayout.dragFinish();
            }
        });
    }

    private void useCoupon(CouponForFreeGameItem item) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", item.id);
        RequestParams requestParams = SignUtil.getRealParams(Constant.USE_COUPON_FOR_FREEGAME_URL, params);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Parsed as a raw BaseBean because only ret and errmsg are needed here.
                BaseBean bean = GsonUtils.fromJson(result, BaseBean.class);
                if (bean != null && bean.ret == 0) {
                    showToast("使用成功");
                    // Reloads instead of editing the item, so the displayed status comes from the
                    // server.
                    loadData();
                } else {
                    // If the reply cannot be parsed, the raw response text is shown instead.
                    showToast(bean == null ? result : bean.errmsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
}
