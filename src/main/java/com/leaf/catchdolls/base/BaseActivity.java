/*
 * Base screen class that the app's activities extend for shared chrome and helpers. setContentView
 * inflates the layout and binds the optional title bar controls, so the title and button helpers
 * work only for layouts that include those ids. onCreate registers a local broadcast receiver that
 * pops a dialog for incoming type 2 messages while the screen is resumed, and onDestroy
 * unregisters it. It also drives a sliding award banner, a lazily created loading dialog, fragment
 * transaction shortcuts and login-gated navigation. hideStatusBar or showWhiteStatusbar must run
 * before setContentView for the title bar to be pushed below the status bar.
 */
package com.leaf.catchdolls.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.MyApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.AwardInfo;
import com.leaf.catchdolls.model.MsgInfo;
import com.leaf.catchdolls.utils.GlideUtil;
import com.leaf.catchdolls.utils.InputUtil;
import com.leaf.catchdolls.utils.ScreenUtil;
import com.leaf.catchdolls.utils.StatusBarUtil;
import com.leaf.catchdolls.view.ConfirmDialog;
import com.leaf.catchdolls.widget.CustomerProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BaseActivity extends FragmentActivity {

    protected boolean mIsVisible;//当前activity是否可见

    protected TextView txtTitle;
    protected ImageButton title_btn_back, title_btn_left, title_btn_right, title_btn_right2;
    protected Button title_btn_next;
    /**
     * Set by hideStatusBar and showWhiteStatusbar, and read only in setContentView to give the
     * title a top margin equal to the status bar height.
     */
    private boolean hideStatusBar;
    private ConfirmDialog mMsgDialog;
    /**
     * Backs the isDestroyed override; it is set false in onCreate and true in onDestroy.
     */
    private boolean mIsDestroyed;
    /**
     * Created on the first startLoading call and reused by every later call.
     */
    private CustomerProgressDialog mProgressDialog;

    /**
     * The receiver and its manager are kept so onDestroy can unregister them; lbm is then nulled,
     * so a second unregister never happens.
     */
    private BroadcastReceiver mMsgReceiver;
    private LocalBroadcastManager lbm;

    /**
     * Banner views, looked up by initAwardView on first use; they stay null in layouts without
     * rl_award.
     */
    private FrameLayout rl_award;
    private CircleImageView iv_award_head;
    private CircleImageView iv_award_prize;
    private TextView tv_award;

    /**
     * The running banner animation, cancelled before a new one starts so two animators never drive
     * the same margin.
     */
    private ValueAnimator mValueAnimator;

    private static final String TAG = "UPHKBaseActivity";

    /**
     * Looks the views up only while rl_award is still null, so after the container is found the
     * four lookups are skipped.
     */
    private void initAwardView() {
        if (rl_award == null) {
            rl_award = findViewById(R.id.rl_award);
            iv_award_head = findViewById(R.id.iv_award_head);
            iv_award_prize = findViewById(R.id.iv_award_prize);
            tv_award = findViewById(R.id.tv_award);
        }
    }

    /**
     * Sets the caption and both images, then slides the banner from just off the left edge to just
     * past the right edge over four seconds. The banner is shown when the animation starts and
     * hidden when it ends. The layout must contain rl_award inside a FrameLayout, because the
     * position is set through FrameLayout.LayoutParams.
     */
    public void startAwardAnimal(AwardInfo info) {
        initAwardView();

        tv_award.setText("恭喜" + info.userInfo.name + "获得" + info.awardInfo.name);

        GlideUtil.loadHeadImage(this, iv_award_head, info.userInfo.img);
        GlideUtil.loadHeadImage(this, iv_award_prize, info.awardInfo.imgurl);

        // Cancelling first stops the old update listener from writing leftMargin at the same time
        // as the new one.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }

        // The range runs from minus the banner width to the screen width plus the banner width.
        // For example, a 1080 px screen and a 400 px banner animate leftMargin from -400 to 1480,
        // so the banner starts and ends fully off screen. Before the banner has been laid out, its
        // width is 0 and the range becomes 0 to 1080.
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int bannerWidth = rl_award.getWidth();

        mValueAnimator = ValueAnimator.ofInt(-bannerWidth, screenWidth + bannerWidth);
        //播放时长
        mValueAnimator.setDuration(4000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //取出当前的值
                int currentValue = (Integer) animation.getAnimatedValue();
                Log.e("currentValue", "" + currentValue);
                //设置当前view的属性关联
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_award.getLayoutParams();
                layoutParams.leftMargin = currentValue;
                rl_award.requestLayout();
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The banner is made visible only once the animation starts, so it is never shown
                // at a stale position.
                rl_award.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the banner at the end removes it from layout until the next call.
                rl_award.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //开始播放
        mValueAnimator.start();


    }

    /**
     * Resets the destroyed flag and registers the message receiver, so every subclass gets the
     * message dialog just by calling super.onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsDestroyed = false;
        registerMsgReceiver();
    }

    /**
     * Abstract hook that each subclass must implement; nothing in this class calls it, so each
     * subclass decides when it runs.
     */
    public abstract void initView();

    /**
     * After inflating, binds the shared title bar views; any id missing from the layout leaves its
     * field null.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        txtTitle = findViewById(R.id.title_txt);
        title_btn_back = findViewById(R.id.title_btn_back);
        title_btn_next = findViewById(R.id.title_btn_next);
        title_btn_left = findViewById(R.id.title_btn_left);
        title_btn_right = findViewById(R.id.title_btn_right);
        title_btn_right2 = findViewById(R.id.title_btn_right2);
        View title = findViewById(R.id.title);
        // The title is pushed below a transparent status bar only when a status bar helper ran
        // earlier; a title with any other LayoutParams type keeps its margin.
        if (title != null && hideStatusBar) {
            ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = ScreenUtil.getStatusBarHeight(this);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) title.getLayoutParams()).topMargin = ScreenUtil.getStatusBarHeight(this);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) title.getLayoutParams()).topMargin = ScreenUtil.getStatusBarHeight(this);
            }
        }

        // The back button routes through onBackClick, so a subclass can change back handling by
        // overriding that one method.
        if (title_btn_back != null)
            title_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick(v);
                }
            });

    }

    public void showDebugToast(String msg) {
    }

    /**
     * Drops the toast once the screen is finishing or destroyed, and builds it with
     * MyApp.getInstance() as the context instead of the activity.
     */
    public void showToast(String msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the destroyed flag, which the toast and loading helpers check, and then unregisters the
     * message receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;

        if (lbm != null) {
            lbm.unregisterReceiver(mMsgReceiver);
            lbm =  null;
        }
    }

    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Creates the dialog even when the activity is finishing, but shows it only while the activity
     * is alive; repeated calls reuse and re-show the same dialog.
     */
    public void startLoading() {
        if (mProgressDialog == null)
            mProgressDialog = new CustomerProgressDialog(this);

        if (isFinishing() || isDestroyed())
            return;
        mProgressDialog.show();
    }

    /**
     * 停止显示Loading
     */
    public void stopLoading() {
        // Does nothing if loading was never started or the activity is destroyed.
        if (mProgressDialog != null && !isDestroyed()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns this, for anonymous inner classes that need the activity itself, as the message
     * receiver does when building its dialog.
     */
    public BaseActivity self() {
        return this;
    }

    /**
     * @param view 作为右上角返回事件
     */
    public void onBackClick(View view) {
        InputUtil.hideSoftInputMethod(this);
        onBackPressed();
    }

    public void goActivity(Class<?> to) {
        Intent intent = new Intent(this, to);
        startActivity(intent);
    }

    public void goActivity(Class<?> to, int requestCode) {
        Intent intent = new Intent(this, to);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Puts value as an int extra under key, so the target must read it with
     * getIntExtra under the same key.
     */
    public void goActivity(Class<?> to, String key, int value) {
        Intent intent = new Intent(this, to);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /**
     * On API 21 and above, makes the status bar transparent and sets the flag that setContentView
     * reads; on older versions nothing changes and the flag stays false.
     */
    public void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            hideStatusBar = true;
        }
    }

    /**
     * On API 23 and above, lays content out under the status bar with the light status bar style,
     * passes the white colour resource to StatusBarUtil and sets the same flag as hideStatusBar;
     * below API 23 it does nothing.
     */
    public void showWhiteStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this,R.color.white);
            hideStatusBar = true;
        }
    }

    /**
     * @param view 作为头部返回事件
     */
    public void doBack(View view) {
        onBackPressed();
    }

    /**
     * Looks the button up again on every call, so the layout must contain title_btn_back.
     */
    public void hideBackBtn() {
        title_btn_back = findViewById(R.id.title_btn_back);
        title_btn_back.setVisibility(View.GONE);
    }

    public void showBackBtn() {
        title_btn_back = findViewById(R.id.title_btn_back);
        title_btn_back.setVisibility(View.VISIBLE);

    }

    /**
     * Swaps in the yellow back drawable and shows the button; like the other back helpers, it
     * needs title_btn_back in the layout.
     */
    public void showYellowBackBtn() {
        title_btn_back = findViewById(R.id.title_btn_back);
        title_btn_back.setImageResource(R.drawable.com_yellow_bg_nav_ic_back_nor);
        title_btn_back.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the custom title text when the layout has one, and always updates the framework
     * title as well.
     */
    public void setTitle(int titleId) {
        txtTitle = findViewById(R.id.title_txt);
        if (txtTitle != null)
            txtTitle.setText(titleId);
        super.setTitle(titleId);
    }

    public void setTitle(CharSequence title) {
        txtTitle = findViewById(R.id.title_txt);
        if (txtTitle != null)
            txtTitle.setText(title);
        super.setTitle(title);
    }

    /**
     * Looks the text button up only if setContentView did not find it, then shows it with the
     * given listener and text; the layout must contain title_btn_next.
     */
    public void setRightBtn(View.OnClickListener listener, String msg) {
        if (title_btn_next == null) {
            title_btn_next = findViewById(R.id.title_btn_next);
        }
        title_btn_next.setVisibility(View.VISIBLE);
        title_btn_next.setOnClickListener(listener);
        title_btn_next.setText(msg);
    }

    /**
     * Same lazy lookup as setRightBtn, but for an image button; the image resource replaces
     * whatever icon the layout declared.
     */
    public void setRightImageBtn(View.OnClickListener listener, int imgId) {
        if (title_btn_right == null) {
            title_btn_right = findViewById(R.id.title_btn_right);
        }
        title_btn_right.setVisibility(View.VISIBLE);
        title_btn_right.setOnClickListener(listener);
        title_btn_right.setImageResource(imgId);
    }


    /**
     * Same as setRightImageBtn, but drives the second right-hand slot, title_btn_right2.
     */
    public void setRightImageBtn2(View.OnClickListener listener, int imgId) {
        if (title_btn_right2 == null) {
            title_btn_right2 = findViewById(R.id.title_btn_right2);
        }
        title_btn_right2.setVisibility(View.VISIBLE);
        title_btn_right2.setOnClickListener(listener);
        title_btn_right2.setImageResource(imgId);
    }

    /**
     * Same pattern for the left slot; the layout must contain title_btn_left.
     */
    public void setLeftImageBtn(View.OnClickListener listener, int imgId) {
        if (title_btn_left == null) {
            title_btn_left = findViewById(R.id.title_btn_left);
        }
        title_btn_left.setVisibility(View.VISIBLE);
        title_btn_left.setOnClickListener(listener);
        title_btn_left.setImageResource(imgId);
    }

    /**
     * Ignores null or already added fragments, so repeated calls never add the same fragment
     * twice. commitAllowingStateLoss lets the transaction run after state is saved, at the risk of
     * the change being lost on restore.
     */
    public void addFragment(int containerViewId, Fragment fragment) {
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).commitAllowingStateLoss();
    }

    /**
     * Show requires the fragment to be added already; otherwise it returns without starting a
     * transaction.
     */
    public void showFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    /**
     * Has no isAdded check, because replace removes whatever the container currently holds.
     */
    public void replaceFragment(int containerViewId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
    }

    /**
     * Hide follows the same rule as showFragment and acts only on added fragments.
     */
    public void hideFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    /**
     * Static, so it can be used without an activity instance; the default head drawable shows both
     * while loading and on a failed load.
     */
    public static void loadHeadImage(Context context, ImageView imageView, String avatarUrl) {
        GlideApp.with(context).load(avatarUrl)
                .placeholder(R.drawable.com_head_portrait_default_bg)
                .error(R.drawable.com_head_portrait_default_bg)
                .into(imageView);
    }

    /**
     * Logged-out users are sent to LoginActivity instead, and this code does not open the target
     * after they log in.
     */
    public void goActivityCheckLogin(Class to) {
        if (UserService.getInstance().isLogin()) {
            goActivity(to);
        } else {
            goActivity(LoginActivity.class);
        }
    }

    /**
     * When the user is logged in, the target opens with plain startActivity, so requestCode
     * applies only to the login screen.
     */
    public void goActivityCheckLogin(Class to, int requestCode) {
        if (UserService.getInstance().isLogin()) {
            goActivity(to);
        } else {
            goActivity(LoginActivity.class, requestCode);
        }
    }

    /**
     * Same rule as above, but a prepared Intent is started when the user is logged in.
     */
    public void goActivityCheckLogin(Intent intent, int requestCode) {
        if (UserService.getInstance().isLogin()) {
            startActivity(intent);
        } else {
            goActivity(LoginActivity.class, requestCode);
        }
    }

    /**
     * mIsVisible is true only between onResume and onPause, and the message receiver shows dialogs
     * only while it is true.
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    /**
     * Listens for local broadcasts with the action action_key_msg. Only a type 2 message that
     * arrives while the screen is resumed opens a confirm dialog, and both of its buttons just
     * dismiss it.
     */
    private void registerMsgReceiver() {
        mMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "action_key_msg")) {
                    // The extra under key_message is cast to MsgInfo, so senders must put a
                    // MsgInfo there.
                    MsgInfo msgInfo = (MsgInfo) intent.getSerializableExtra("key_message");

                    if (mIsVisible && msgInfo.type == 2) {
                        // A new dialog is built for each qualifying message and stored in
                        // mMsgDialog, which the button listeners dismiss.
                        mMsgDialog = new ConfirmDialog(self())
                                .init(R.layout.layout_dialog)
                                .setTitle(msgInfo.title)
                                .setContent(msgInfo.content)
                                .findCancelBtn()
                                .setConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mMsgDialog.dismiss();
                                    }
                                })
                                .setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mMsgDialog.dismiss();
                                    }
                                });
                        mMsgDialog.show();
                        // Outside touches are disabled, so only the two buttons close the dialog.
                        mMsgDialog.setCanceledOnTouchOutside(false);
                    }
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(mMsgReceiver, new IntentFilter("action_key_msg"));
    }
}
