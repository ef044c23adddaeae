/*
 * Runs the arena screen around the Cocos2d-x view. setCocosView builds the layout, registers for
 * events, reads the room and requests its game detail. A successful detail shows the sign-up
 * dialog, and signUp joins the arena and shows a countdown of the server's wait time. The engine
 * calls the static ByNative methods, which post EventBus events. This activity's subscribers move
 * show and hide work onto mHandler, and at most one shoot-index dialog stays open.
 */
package com.leaf.catchdolls.game;

import com.leaf.catchdolls.Constant;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.GameBaseActivity;
import com.leaf.catchdolls.event.GameDartHideCompetitionEvent;
import com.leaf.catchdolls.event.GameDartReportResultEvent;
import com.leaf.catchdolls.event.GameDartShowCompetitionEvent;
import com.leaf.catchdolls.game.fragment.GameCountDownFragment;
import com.leaf.catchdolls.game.fragment.GameSignUpFragment;
import com.leaf.catchdolls.game.fragment.ShootIndexFragment;
import com.leaf.catchdolls.model.GameDetail;
import com.leaf.catchdolls.model.GameSportsBean;
import com.leaf.catchdolls.model.SportsBean;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 竞技场(点镖)
 * The arena's Cocos2d-x screen: it loads the arena's game detail and shows the sign-up dialog;
 * signing up joins the arena and counts the wait down. The engine shows and hides the shot index
 * through the static ...ByNative callbacks.
 */
public class GameDartActivity extends GameBaseActivity {

    /**
     * Read from the "room" extra, and used for the title and the detail request.
     */
    private SportsBean roomInfo;
    private GameDetail mDetail;
    private Handler mHandler;
    /**
     * The open shoot-index dialog, or null when none is showing.
     */
    private ShootIndexFragment shootIndexFragment;

    @Override
    public void initView() {
        showYellowBackBtn();
        // roomInfo must already be set, so setCocosView reads it before calling this.
        setTitle(roomInfo.name);
    }

    @Override
    public void setCocosView(Cocos2dxGLSurfaceView glSurfaceView, Cocos2dxEditBox editBox) {
        setContentView(R.layout.activity_game_dart);
        // Registered before any request or engine event can arrive, and unregistered first thing
        // in onDestroy.
        EventBus.getDefault().register(this);
        // A no-argument Handler binds to the current thread's Looper, which is where the
        // subscribers below run their dialog work.
        mHandler = new Handler();
        roomInfo = (SportsBean) getIntent().getSerializableExtra("room");
        initView();
        mFrameLayout = (ResizeLayout) findViewById(R.id.fl_game);
        mFrameLayout.addView(editBox);
        mFrameLayout.addView(glSurfaceView);
        getGameDetailInfo();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            // Unregistering comes before this, so no new event can reach mHandler after it is
            // cleared. Any queued show or hide is dropped here.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only when the activity is finishing, not when it is merely moved to the background.
        if (isFinishing()) {
            GameDollActivity.exit();
        }
    }

    private void getGameDetailInfo() {
        startLoading();
        HashMap<String, Object> hashMap = new HashMap<>();
        // The detail is fetched by the room id.
        hashMap.put("id", roomInfo.id);
        RequestParams params = SignUtil.getRealParams(Constant.GAME_GET_URL, hashMap);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mDetail = GsonUtils.fromJson(result, GameDetail.class);
                // An unparseable reply shows no sign-up dialog and leaves the screen as it is.
                if (mDetail != null) {
                    showSignUpFragment();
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
                stopLoading();
            }
        });
    }

    private void showSignUpFragment() {
        GameSignUpFragment fragment = new GameSignUpFragment();
        Bundle args = new Bundle();
        args.putSerializable("detail", mDetail);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "signup");
    }

    /**
     * 报名: joins the arena, then counts down the wait the server gives.
     */
    public void signUp() {
        startLoading();
        HashMap<String, Object> hashMap = new HashMap<>();
        // The map sends no fields of its own. Only what SignUtil adds goes with the request.
        RequestParams params = SignUtil.getRealParams(Constant.GAMESPORTS_JOINSPORTS_URL, hashMap);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                GameSportsBean bean = GsonUtils.fromJson(result, GameSportsBean.class);
                // errcode 0 shows the countdown. A nonzero errcode shows errmsg, and an
                // unparseable reply does nothing.
                if (bean != null && bean.errcode == 0) {
                    GameCountDownFragment.newInstance(bean.waittime).show(getSupportFragmentManager(), "countdown");
                } else if (bean != null) {
                    showToast(bean.errmsg);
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
                stopLoading();
            }
        });
    }

    /**
     * EventBus by default calls subscribers on the posting thread, so dialog changes are handed to
     * mHandler instead of running on the caller's thread.
     */
    @Subscribe
    public void getEventBus(final GameDartShowCompetitionEvent event) {
        if (event != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any dialog already shown is closed first, so a new index replaces it instead
                    // of stacking.
                    hideShootIndex();
                    shootIndexFragment = ShootIndexFragment.newInstance(event.competitionIndex);
                    shootIndexFragment.show(getSupportFragmentManager(), "shoot_index");
                }
            });
        }
    }

    @Subscribe
    public void getEventBus(GameDartHideCompetitionEvent event) {
        if (event != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideShootIndex();
                }
            });
        }
    }

    private void hideShootIndex() {
        if (shootIndexFragment != null) {
            // Allows dismissal even after the activity state is saved, where dismiss would throw.
            shootIndexFragment.dismissAllowingStateLoss();
            shootIndexFragment = null;
        }
    }

    /**
     * c++调用该方法与java层交互
     */
    public static void showCompetitionByNative(int index) {
        // A static method so the engine needs no activity instance. Any registered subscriber gets
        // the index.
        EventBus.getDefault().post(new GameDartShowCompetitionEvent(index));
    }

    public static void hideCompetitionByNative() {
        EventBus.getDefault().post(new GameDartHideCompetitionEvent());
    }

    /**
     * Sends the score as a GameDartReportResultEvent to any registered subscriber.
     */
    public static void reportResultByNative(int score) {
        EventBus.getDefault().post(new GameDartReportResultEvent(score));
    }
}
