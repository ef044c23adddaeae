/*
 * A borderless, untitled dialog that shows a remaining wait and ticks it down on a Handler.
 * onCreateView seeds mCountDown from the arguments, shows it, and schedules the first tick.
 * countDownRunnable then reschedules itself each second until the count runs out. onDestroyView
 * cancels any pending tick before the views are unbound.
 */
package com.leaf.catchdolls.game.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.utils.CommonUtil;

/**
 * 竞技场等待开赛倒计时
 */

public class GameCountDownFragment extends DialogFragment {
    /**
     * Counts the wait before the arena starts down, once a second, from the seconds passed under
     * "waittime", and dismisses itself at zero.
     */
    TextView tvCountDown;
    Unbinder unbinder;
    /**
     * Bound to the looper of the thread that constructs the fragment, so every tick runs on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private int mCountDown;

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before displaying because onCreateView already showed the starting value.
            // With waittime 3 the text reads 3, then 2 and 1 at one-second steps, and the dialog
            // closes at the third tick. A waittime of 0 shows 0 and closes at the first tick,
            // since the count drops to -1.
            mCountDown--;
            if (mCountDown > 0) {
                tvCountDown.setText(CommonUtil.convertSecondsToTime(mCountDown));
                mHandler.postDelayed(this, 1000);
            } else {
                // The state-loss variant does not throw if a tick lands after the host has saved
                // its state.
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Storing the wait in the arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static GameCountDownFragment newInstance(int waittime) {
        GameCountDownFragment fragment = new GameCountDownFragment();
        Bundle args = new Bundle();
        args.putInt("waittime", waittime);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_count_down, container);
        unbinder = ButterKnife.bind(this, view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requires the fragment to be created through newInstance; otherwise getArguments()
        // returns null.
        mCountDown = getArguments().getInt("waittime");
        tvCountDown.setText(CommonUtil.convertSecondsToTime(mCountDown));
        mHandler.postDelayed(countDownRunnable, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callback first keeps a queued tick from calling setText on a view that has
        // been unbound.
        mHandler.removeCallbacks(countDownRunnable);
        unbinder.unbind();
    }
}
