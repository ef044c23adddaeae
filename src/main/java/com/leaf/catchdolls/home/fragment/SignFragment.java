/*
 * Shows a dialog with the user's check-in list and a button to check in for today. Each onResume
 * calls loadData, which fetches the list. When ret is 0, it fills the coin total, hands the rows
 * to a RecyclerView adapter, greys out the button if today is already checked in, and shows the
 * streak computed by getSignDays. Pressing the button calls checkin, which posts the check-in,
 * plays a success GIF and then calls loadData again. Both network callbacks check getView() before
 * touching views, because the dialog may close while a request is running.
 */
package com.leaf.catchdolls.home.fragment;

import com.leaf.catchdolls.Constant;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.SignList;
import com.leaf.catchdolls.model.SignList.SignBean;
import com.leaf.catchdolls.model.SignResult;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SignFragment extends DialogFragment {

    @BindView(R.id.rv_sign)
    RecyclerView rvSign;
    /**
     * Holds the latest parsed list response. It is replaced on every successful response,
     * including ones with a non-zero ret, and the adapter's convert reads its rows.
     */
    private SignList mSignData;
    /**
     * Created on the first good response and reused afterwards.
     */
    private BaseAdapter<SignBean, BaseHolder> adapter;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.btn_sign)
    TextView btnSign;
    @BindView(R.id.tv_coin)
    TextView tvCoin;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.iv_coin)
    ImageView ivCoin;
    @BindView(R.id.tv_sign_days)
    TextView tvSignDays;
    @BindView(R.id.iv_sign_success)
    ImageView ivSignSuccess;
    /**
     * Created in initView and used only for the delayed hide of the success GIF.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign, container);
        // The ButterKnife bindings are valid only until onDestroyView unbinds them, so network
        // callbacks that arrive later check for the view first.
        unbinder = ButterKnife.bind(this, view);
        //去掉dialog的标题，需要在setContentView()之前
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //消除边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Drops the pending 5-second hide, so it cannot run against the views that were just
        // unbound.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        // The user info is refreshed only for a logged-in user; this class does not read the
        // result.
        if (UserService.getInstance().isLogin()) {
            UserService.getInstance().getUserInfo();
        }
        rvSign.setLayoutManager(new LinearLayoutManager(getContext()));
        // A Handler made with no arguments uses the looper of the thread running onCreateView, so
        // the posted hide runs on the UI thread.
        mHandler = new Handler();
    }

    @OnClick({ R.id.iv_close, R.id.btn_sign })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_sign:
                checkin();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume means the list is fetched again each time the dialog comes back to
        // the foreground.
        loadData();
    }

    private void loadData() {
        RequestParams request = SignUtil.getRealRequestWithNoParams(Constant.USERCHECKIN_LIST_URL);
        // GET request; the callbacks are delivered on the main thread, which the view updates
        // below rely on.
        x.http().get(request, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mSignData = GsonUtils.fromJson(result, SignList.class);
                // Only ret 0 updates the UI. Any other value leaves the previous coin total, list
                // and button state on screen. A dialog closed meanwhile has no views left.
                if (mSignData.ret == 0 && getView() != null) {
                    tvCoin.setText(mSignData.totalglodcoin + "");
                    initAdapter();
                    // The button is disabled when any row is both today and checked in. This class
                    // never re-enables it.
                    for (SignBean signBean : mSignData.list) {
                        if (signBean.istoday && signBean.ischeckin) {
                            btnSign.setEnabled(false);
                            btnSign.setBackgroundColor(0xFFd8d8d8);
                            btnSign.setTextColor(0xFFa9a9a9);
                        }
                    }
                    // For example, rows checked, checked, unchecked, checked, checked (today) give
                    // a streak of 2.
                    tvSignDays.setText("已连续签到" + getSignDays(mSignData.list) + "天");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context, so the toast still shows if the fragment has been
                // detached.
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

    private void initAdapter() {
        // The adapter is built from the first response's list. convert reads rows through the
        // mSignData field, so it renders the newest response's rows.
        if (adapter == null) {

            adapter = new BaseAdapter<SignList.SignBean, BaseHolder>(R.layout.item_sign,
                                                                     mSignData.list) {
                @Override
                protected void convert(BaseHolder holder, int position) {
                    SignBean data = mSignData.list.get(position);
                    // Day labels start at 1, so position 0 shows "1".
                    holder.setText(R.id.tv_week, String.valueOf(position + 1));
                    holder.setText(R.id.tv_coin, String.valueOf(data.goldcoincount));
                    if (data.istoday) {
                        holder.getView(R.id.iv_today).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.iv_today).setVisibility(View.GONE);
                    }
                    // The checked-in style and the not-checked style each set every view this
                    // holder touches, so a recycled row never keeps the other state's look. In the
                    // checked-in branch, the later setTextColor call replaces the earlier tv_tag
                    // color.
                    if (data.ischeckin) {
                        holder.setText(R.id.tv_tag, "已签");
                        holder.setTextColor(R.id.tv_tag, 0xffaa4901);
                        holder.getView(R.id.iv_tag).setBackgroundResource(
                            R.drawable.signin_list_ic_already);
                        holder.getView(R.id.tv_week)
                              .setBackgroundResource(R.drawable.signin_list_day_complete_bg);
                        holder.setTextColor(R.id.tv_week, 0xffaa4901);
                        holder.getView(R.id.iv_coin)
                              .setBackgroundResource(R.drawable.signin_list_ic_gold_complete);
                        holder.getView(R.id.iv_add)
                              .setBackgroundResource(R.drawable.signin_list_ic_add_complete);
                        holder.setTextColor(R.id.tv_tag, 0xff000000);
                        holder.setTextColor(R.id.tv_unit, 0xff000000);
                    } else {
                        holder.setText(R.id.tv_tag, "未签");
                        holder.setTextColor(R.id.tv_tag, 0xffa9a9a9);
                        holder.getView(R.id.iv_tag).setBackgroundResource(
                            R.drawable.signin_list_ic_unfinished);
                        holder.getView(R.id.tv_week)
                              .setBackgroundResource(R.drawable.signin_list_day_unfinished_bg);
                        holder.setTextColor(R.id.tv_week, 0xffb7b6b6);
                        holder.getView(R.id.iv_coin)
                              .setBackgroundResource(R.drawable.signin_list_ic_gold_unfinished);
                        holder.getView(R.id.iv_add)
                              .setBackgroundResource(R.drawable.signin_list_ic_add_unfinished);
                        holder.setTextColor(R.id.tv_tag, 0xffa9a9a9);
                        holder.setTextColor(R.id.tv_unit, 0xffa9a9a9);
                    }
                }
            };
        }
        // Rebinding and notifying on every load redraws the rows after a check-in changes their
        // state.
        rvSign.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void checkin() {
        RequestParams params = SignUtil.getRealRequestWithNoParams(Constant.USERCHECKIN_URL);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                SignResult signResult = GsonUtils.fromJson(result, SignResult.class);
                // A non-zero errcode shows the server's errmsg instead of the success path.
                if (signResult.errcode != 0) {
                    Toast.makeText(x.app(), signResult.errmsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(x.app(), "签到成功", Toast.LENGTH_LONG).show();
                    if (getView() != null) {
                        showSignSuccess();
                    }
                }
                // Reloads after either outcome, so the coin total, rows and button reflect the
                // server's state.
                loadData();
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

    /**
     * Counts the run of checked-in rows that ends at the today row. A row that is not checked
     * resets the count to 0, and the loop stops after the today row. For checked, unchecked,
     * checked, checked (today), the count goes 1, 0, 1, 2 and returns 2. If today is unchecked,
     * the result is 0. With no today row, it counts the run at the end of the list.
     */
    private int getSignDays(List<SignBean> list) {
        int days = 0;
        for (SignBean bean : list) {
            if (bean.ischeckin) {
                days++;
            } else {
                days = 0;
            }
            if (bean.istoday) {
                break;
            }
        }
        return days;
    }

    private void showSignSuccess() {
        GlideApp.with(getContext()).asGif().load(R.drawable.sign_success).into(ivSignSuccess);
        // Hides the GIF after 5000 ms. onDestroyView cancels the hide if the dialog closes first.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ivSignSuccess.setVisibility(View.GONE);
            }
        }, 5000);
    }
}
