/*
 * Lists the user's coupons for one status in the shared pull-to-refresh list. The status passed to
 * newInstance is sent as the request's status filter. The same value also picks each row's
 * background and whether its use button shows. Tapping use on a status-0 coupon has two outcomes.
 * When the fragment was opened with isFromOrder, the coupon is returned to the calling activity as
 * a result. Otherwise MyCoinActivity opens with the coupon id.
 */
package com.leaf.catchdolls.backpack.fragment;

import com.leaf.catchdolls.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.model.CouponBean;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.utils.DateUtils;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 优惠券
 */

public class CouponListFragment extends BaseListFragment<CouponBean> {

    private int typeId;
    private boolean isFromOrder = false;

    public static CouponListFragment newInstance(int typeId) {
        CouponListFragment instance = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", typeId);
        instance.setArguments(bundle);
        return instance;
    }

    public static CouponListFragment newInstance(int typeId, boolean isFromOrder) {
        CouponListFragment instance = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", typeId);
        bundle.putBoolean("isFromOrder", isFromOrder);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View view) {
        // Arguments must be read before super.initView, which calls loadData and through it
        // getParams, where typeId is used. The fragment therefore expects arguments set by a
        // newInstance factory.
        typeId = getArguments().getInt("id");
        // Stays false when the one-argument factory is used, since getBoolean then finds no key
        // and returns its default.
        isFromOrder = getArguments().getBoolean("isFromOrder");
        super.initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from MyCoinActivity shows the current coupon
        // states.
        loadData();
    }

    @Override
    public RequestParams getParams() {
        Map<String, Object> params = new HashMap<>();
        // Sorts coupons by createtime descending, newest first, filtered by this fragment's status
        // value.
        params.put("field", "createtime");
        params.put("order", "DESC");
        params.put("status", typeId);

        return SignUtil.getRealParams(Constant.USERCOUPON_LIST_URL, params);
    }

    @Override
    public BaseAdapter newBaseAdapter() {
        return new BaseAdapter<CouponBean, BaseHolder>(R.layout.item_coupon, mDataList) {

            @Override
            protected void convert(BaseHolder holder, int position) {
                final CouponBean item = mDataList.get(position);
                Button btnUse = holder.getView(R.id.btn_use);
                holder.setText(R.id.tv_date,
                        DateUtils.timestamp2Date(item.starttime, "yyyy.MM.dd") +
                                "-" + DateUtils.timestamp2Date(item.endtime, "yyyy.MM.dd"));
                // Status 0 gets coupons_unused_bg and a visible use button, and 1 gets
                // coupons_use_bg. Any other value gets coupons_overdue_bg, and both of the latter
                // hide the button.
                if (typeId == 0) {
                    holder.setImageResource(R.id.iv_bg, R.drawable.coupons_unused_bg);
                    btnUse.setVisibility(View.VISIBLE);
                } else if (typeId == 1) {
                    holder.setImageResource(R.id.iv_bg, R.drawable.coupons_use_bg);
                    btnUse.setVisibility(View.GONE);
                } else {
                    holder.setImageResource(R.id.iv_bg, R.drawable.coupons_overdue_bg);
                    btnUse.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_money, "¥ " + item.amount);
                holder.setText(R.id.tv_tip, item.name);

                btnUse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is set on every bind but acts only for status 0, the one
                        // case where the button is visible.
                        if (typeId == 0) {
                            if (isFromOrder) {
                                Intent data = new Intent();
                                data.putExtra("couponId", item.id);
                                data.putExtra("amount", item.amount);
                                // The caller receives result code 10000 with couponId and amount
                                // as extras, then this activity closes.
                                getActivity().setResult(10000, data);
                                getActivity().finish();
                            } else {
                                Intent intent = new Intent(getActivity(), MyCoinActivity.class);
                                intent.putExtra("couponId", item.id);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    public BaseBean<BaseListBean<CouponBean>> parseResult(String result) {
        // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds
        // CouponBean rows instead of untyped maps.
        return GsonUtils.fromJson(result, new TypeToken<BaseBean<BaseListBean<CouponBean>>>() {
        }.getType());
    }
}
