/*
 * Shows the end-of-round dialog. setResult must be called before the view is created, because
 * mIsCatch chooses between the success and fail layouts. On a fail, a Handler counts the button
 * label down from 5 once per second and dismisses the dialog at zero. On a success, onResume fills
 * in the prize name. The button then opens the draw screen, the spoils screen or a room rejoin,
 * and dismisses in every case. Pending countdown messages are dropped when the view is destroyed.
 */
package com.leaf.catchdolls.game.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.DrawAwardsActivity;
import com.leaf.catchdolls.backpack.activity.MySpoilsActivity;
import com.leaf.catchdolls.game.GameRoomActivity;
import com.leaf.catchdolls.model.GameEndBean;

/**
 * 游戏结束
 */

public class GameResultFragment extends DialogFragment {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_gift_name)
    TextView tvGiftName;
    @BindView(R.id.btn_check_gift)
    Button btnCheckGift;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    Unbinder unbinder;
    private GameEndBean result;
    /**
     * This defaults to false, so without setResult the fail layout and the countdown are used.
     */
    private boolean mIsCatch;

    /**
     * A null endBean is tolerated on screen and by the check-gift click, which then goes by the
     * outcome alone.
     */
    public void setResult(GameEndBean endBean, boolean isCatch) {
        mIsCatch = isCatch;
        this.result = endBean;
    }

    /////////////////////以下为捉失败时处理/////////////////////////////////////
    private static final int MSG_COUNTDOWN_STARTGAME = 101;
    /**
     * Created only on the fail path. On success it stays null, hence the null check in
     * onDestroyView.
     */
    private Handler mHandler;
    private int mCountDown;

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Decrement and reschedule, then show the new count; for example 5 shows at start,
                // then 4, 3, 2, 1, 0, then dismiss.
                if (mCountDown > 0) {
                    mCountDown--;
                    mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_COUNTDOWN_STARTGAME, mCountDown), 1000);
                    switch (msg.what) {
                        case MSG_COUNTDOWN_STARTGAME:
                            btnCheckGift.setText("再来一局 " + mCountDown + "s");
                            break;
                    }
                } else {
                    dismiss();
                }
            }
        };
        // startCountDown writes to btnCheckGift, so it depends on initHandler being called after
        // ButterKnife.bind.
        startCountDown();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (mIsCatch) {
            view = inflater.inflate(R.layout.fragment_game_success, container);
        } else {
            view = inflater.inflate(R.layout.fragment_game_fail, container);
        }
        // Every bound view, including btnCheckGift, must exist in both layouts, or binding throws.
        unbinder = ButterKnife.bind(this, view);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/huakang.ttf");
        btnCheckGift.setTypeface(tf);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!mIsCatch) {
            initHandler();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Removing queued ticks stops a later tick from touching unbound views or dismissing after
        // the view is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsCatch) {
            //处理成功界面
            if (result != null && result.catch_gift != null) {
                tvGiftName.setText(result.catch_gift.name);
            }
        }
    }

    @OnClick({R.id.iv_close, R.id.btn_check_gift})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_check_gift:
                // A join condition type of 0 wins over the outcome and opens the draw screen on
                // both success and fail.
                if (result != null && result.jionconditiontype == 0) {
                    startActivity(new Intent(getActivity(), DrawAwardsActivity.class));
                } else {
                    if (mIsCatch) {
                        //查看奖品
                        startActivity(new Intent(getActivity(), MySpoilsActivity.class));
                    } else {
                        // If the host is not a GameRoomActivity, the click only dismisses.
                        if (getActivity() instanceof GameRoomActivity) {
                            ((GameRoomActivity) getActivity()).joinRoom();//房间内再来一局--再次请求加入房间
                        }
                    }
                }
                dismiss();
                break;
        }
    }

    private void startCountDown() {
        mCountDown = 5;
        btnCheckGift.setText("再来一局 " + mCountDown + "s");
        // The message's obj carries the starting count, but each tick reads and updates the
        // mCountDown field instead.
        Message msg = Message.obtain(mHandler, MSG_COUNTDOWN_STARTGAME, mCountDown);
        mHandler.sendMessageDelayed(msg, 1000);
    }
}
