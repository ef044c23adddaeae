/*
 * Shows the invite-friends dialog: the user's avatar, a four-character invite code, the invite
 * count and rewards, and buttons to share or enter a code. ButterKnife binds the views in
 * onCreateView and releases them in onDestroyView. Each onResume fetches the invite information
 * over HTTP. When errcode is 0 and the view still exists, the response fills the code boxes and
 * the two summary lines. The enter-code button closes the dialog and hands over to the parent
 * BackPackFragment.
 */
package com.leaf.catchdolls.backpack.fragment;

import com.leaf.catchdolls.Constant;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.InvateInfoBean;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.home.fragment.BackPackFragment;
import com.leaf.catchdolls.model.UserInfo;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.ShareUtil;
import com.leaf.catchdolls.utils.SignUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 邀请好友对话框
 */

public class InvateFragment extends DialogFragment {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.btn_invate)
    Button btnInvate;
    @BindView(R.id.tv_code1)
    TextView tvCode1;
    @BindView(R.id.tv_code2)
    TextView tvCode2;
    @BindView(R.id.tv_code3)
    TextView tvCode3;
    @BindView(R.id.tv_code4)
    TextView tvCode4;
    @BindView(R.id.tv_invate_count)
    TextView tvInvateCount;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.iv_weixin)
    ImageView ivWeixin;
    @BindView(R.id.iv_friend)
    ImageView ivFriend;
    @BindView(R.id.iv_sina)
    ImageView ivSina;
    /**
     * Holds the ButterKnife binding made in onCreateView so that onDestroyView can release the
     * view references.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invate, container);

        unbinder = ButterKnife.bind(this, view);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background drops the default dialog frame, so only the inflated
        // layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initView() {
        // The avatar loads only for a logged-in user; otherwise ivHead keeps whatever the layout
        // gives it.
        if (UserService.getInstance().isLogin()) {
            UserInfo userInfo = UserService.getInstance().getUserInfo();
            Glide.with(getContext()).load(userInfo.headimgurl).into(ivHead);
        }
    }

    @OnClick({R.id.btn_invate, R.id.iv_close, R.id.iv_friend, R.id.iv_weixin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_invate:
                // The dialog must have been shown as a child of BackPackFragment, since
                // getParentFragment is cast to it. Another parent throws ClassCastException, and
                // no parent gives a NullPointerException.
                dismiss();
                ((BackPackFragment)getParentFragment()).inputInvateCode();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_friend:
                // Moments and chat sharing go through separate ShareUtil calls with the same
                // second argument.
                ShareUtil.shareToWechatMoments(getContext(), 2);
                break;
            case R.id.iv_weixin:
                ShareUtil.shareToWechat(getContext(), 2);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the counts refresh whenever the dialog returns to the
        // foreground.
        loadData();
    }

    /**
     * infoBean.code must have at least four characters, or charAt throws
     * StringIndexOutOfBoundsException. Only the first four are shown, one per box.
     */
    public void updateUI(InvateInfoBean infoBean) {
        tvCode1.setText(String.valueOf(infoBean.code.charAt(0)));
        tvCode2.setText(String.valueOf(infoBean.code.charAt(1)));
        tvCode3.setText(String.valueOf(infoBean.code.charAt(2)));
        tvCode4.setText(String.valueOf(infoBean.code.charAt(3)));

        // Html.fromHtml turns the font tags into spans, so only the number takes the #F69C0E
        // color. For an invitcount of 3, the line reads 您已邀请3人 with the 3 colored.
        Spanned text = Html.fromHtml("您已邀请<font color='#F69C0E'>" + infoBean.invitcount + "</font>人");
        tvInvateCount.setText(text);

        // The second line colors both the ticketnum coin total and the couponamount in the same
        // way.
        Spanned text1 = Html.fromHtml("共获得<font color='#F69C0E'>" + infoBean.ticketnum + "</font>娃娃币和<font color='#F69C0E'>" + infoBean.couponamount + "</font>优惠券");
        tvCoupon.setText(text1);
    }

    private void loadData() {
        RequestParams params = SignUtil.getRealRequestWithNoParams(Constant.INVITATION_INFO_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The anonymous TypeToken keeps BaseBean's generic argument, so data is parsed as
                // InvateInfoBean.
                BaseBean<InvateInfoBean> baseBean = GsonUtils.fromJson(result, new TypeToken<BaseBean<InvateInfoBean>>() {
                }.getType());
                // Only errcode 0 updates the views; other codes leave the previous or default
                // text. A dialog closed meanwhile has no views left to update.
                if (baseBean.errcode == 0 && getView() != null) {
                    updateUI(baseBean.data);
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
