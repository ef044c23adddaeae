/*
 * Hosts the claw-machine game: it embeds the native game view, keeps the coin balance, the
 * paid-time countdown and the win rate in sync with the native side, and talks to the server over
 * HTTP and a game websocket. Native code posts start and result events through the static bridge
 * methods. Those events are re-posted onto mHandler, which in turn starts a play, ends it, shows
 * the result and broadcasts an award. winRate is shared state that room info, game detail and the
 * start and end responses overwrite, and setParamToNative pushes it to the native side after each
 * change.
 */
package com.leaf.catchdolls.game;

import com.leaf.catchdolls.Constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.activity.MyCouponsActivity;
import com.leaf.catchdolls.backpack.activity.MySpoilsActivity;
import com.leaf.catchdolls.backpack.model.MyCoinInfo;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.base.GameBaseActivity;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.event.GameDollEndEvent;
import com.leaf.catchdolls.event.GameReceiveTextEvent;
import com.leaf.catchdolls.event.GameStartEvent;
import com.leaf.catchdolls.event.MyCoinEvent;
import com.leaf.catchdolls.game.fragment.GameResultFragment;
import com.leaf.catchdolls.model.AwardInfo;
import com.leaf.catchdolls.model.GameBean;
import com.leaf.catchdolls.model.GameDetail;
import com.leaf.catchdolls.model.GameEndBean;
import com.leaf.catchdolls.model.GamePlayBean;
import com.leaf.catchdolls.model.GameUserInfo;
import com.leaf.catchdolls.model.RoomUserInfo;
import com.leaf.catchdolls.model.UserInfo;
import com.leaf.catchdolls.utils.CommonUtil;
import com.leaf.catchdolls.utils.DateUtils;
import com.leaf.catchdolls.utils.GameUtil;
import com.leaf.catchdolls.utils.GlideUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.RequestUtil;
import com.leaf.catchdolls.utils.ShareUtil;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;
import com.leaf.catchdolls.utils.SignUtil;
import com.leaf.catchdolls.websocket.WsGameManager;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GameDollActivity extends GameBaseActivity {

    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.rl_name)
    RelativeLayout rlName;
    @BindView(R.id.btn_add)
    ImageView btnAdd;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.btn_exchange)
    ImageView btnExchange;
    @BindView(R.id.rl_coin)
    RelativeLayout rlCoin;
    @BindView(R.id.rl_countdown)
    RelativeLayout rlCountDown;
    @BindView(R.id.tv_countdown)
    TextView tvCountDown;
    @BindView(R.id.iv_prize_exchange)
    ImageButton ivPrizeExchange;
    @BindView(R.id.iv_prize_detail)
    ImageButton ivPrizeDetail;
    @BindView(R.id.iv_prize_award)
    ImageButton ivPrizeAward;
    @BindView(R.id.iv_prize_ranking)
    ImageButton ivPrizeRanking;
    @BindView(R.id.tv_onlook_count)
    TextView tvOnlookCount;
    @BindView(R.id.rv_onlook)
    RecyclerView rvOnlook;
    @BindView(R.id.ll_onlooks)
    LinearLayout llOnlooks;
    /**
     * Horizontal strip of onlooker avatars, bound to mUserList and created on the first room-user
     * update.
     */
    private BaseAdapter<RoomUserInfo.UsersBean, BaseHolder> adapter;

    // 中奖概率, 小于0时不上传
    private int winRate = 0;
    private UserInfo mUser;
    private GameBean roomInfo;
    private GameDetail mDetail;
    private GamePlayBean playBean;
    private Handler mHandler;
    private List<RoomUserInfo.UsersBean> mUserList;
    private MyCoinInfo myCoin;
    private DollCountDownRunnable countDownRunnable;
    /**
     * Created at construction, so the countdown ticks run on the thread that creates the activity.
     */
    private Handler dollCountDownHandler = new Handler();
    /**
     * Seconds of paid time left; each tick decrements it and stores it through GameUtil so native
     * calls see the latest value.
     */
    private int currentSeconds = 0;


    /**
     * 开始倒数计时
     */
    private void startCountDown() {
        // Cancels any pending tick first, so a repeated start never leaves two ticks running;
        // stopCountDown nulls the runnable, so a fresh one is always created here.
        stopCountDown();
        if (countDownRunnable == null) {
            countDownRunnable = new DollCountDownRunnable();
        }
        // The first tick fires one second later, so the value passed to setCountDown stays on
        // screen for a full second.
        dollCountDownHandler.postDelayed(countDownRunnable, 1000);
    }

    /**
     * 结束倒数计时
     */
    private void stopCountDown() {
        if (countDownRunnable != null) {
            dollCountDownHandler.removeCallbacks(countDownRunnable);
            countDownRunnable = null;
        }
    }

    /**
     * A positive value shows the panel and starts ticking; zero or a negative value hides it and
     * cancels ticking. For example, setCountDown(90) shows 90 seconds and the first tick drops it
     * to 89.
     */
    private void setCountDown(int seconds) {
        currentSeconds = seconds;
        tvCountDown.setText(CommonUtil.convertSecondsToTime(seconds));
        rlCountDown.setVisibility(seconds > 0 ? View.VISIBLE : View.INVISIBLE);
        if (seconds > 0) {
            startCountDown();
        } else {
            stopCountDown();
        }
    }

    private class DollCountDownRunnable implements Runnable {

        @Override
        public void run() {
            // Each tick removes one second and reschedules itself while time remains. For example,
            // at 1 the tick reaches 0, hides the panel, clears the text and stops.
            currentSeconds--;
            GameUtil.getInstance().storeRemainTime(Cocos2dxActivity.getContext(), currentSeconds);
            if (currentSeconds > 0) {
                rlCountDown.setVisibility(View.VISIBLE);
                tvCountDown.setText(CommonUtil.convertSecondsToTime(currentSeconds));
                dollCountDownHandler.postDelayed(this, 1000);
                // Keeps the native side's remaining time current on every tick.
                setParamToNative();
            } else {
                rlCountDown.setVisibility(View.INVISIBLE);
                tvCountDown.setText("");
                stopCountDown();
            }
        }
    }

    private void initAdapter() {
        if (adapter == null) {
            // The adapter holds the same list instance that the room-user handler clears and
            // refills, so notifyDataSetChanged is enough to refresh it.
            adapter = new BaseAdapter<RoomUserInfo.UsersBean, BaseHolder>(R.layout.item_onlook, mUserList) {
                @Override
                protected void convert(BaseHolder holder, int position) {
                    RoomUserInfo.UsersBean info = mUserList.get(position);
                    CircleImageView ivHead = holder.getView(R.id.iv_head);
                    GlideUtil.loadHeadImage(Cocos2dxActivity.getContext(), ivHead, info.img);
                }
            };
            rvOnlook.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.btn_add, R.id.btn_exchange, R.id.iv_prize_exchange, R.id.iv_prize_detail,
            R.id.iv_prize_award, R.id.iv_prize_ranking})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                goActivity(MyCoinActivity.class);
                break;
            case R.id.btn_exchange:
            case R.id.iv_prize_exchange: //兑换
                goActivity(MyCouponsActivity.class);
                break;
            case R.id.iv_prize_detail: //礼品详情
                // Depends on roomInfo having been read from the intent in setCocosView.
                CommonUtil.gotoGiftDetail(this, roomInfo.giftid);
                break;
            case R.id.iv_prize_award://获奖记录
                goActivity(MySpoilsActivity.class);
                break;
            case R.id.iv_prize_ranking://中奖排行
                goActivity(RankingWinnersActivity.class);
                break;
        }
    }

    @Override
    public void initView() {
        showYellowBackBtn();
        setTitle(roomInfo.name);
        setRightImageBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil.showShareWindow(self());
            }
        }, R.drawable.com_btn_share_selector);
        if (UserService.getInstance().isLogin()) {
            // mUser is read in setCocosView before initView runs, so it is set here when logged
            // in.
            loadHeadImage(this, ivHead, mUser.headimgurl);
            tvName.setText(mUser.nickname);
            tvId.setText("ID:" + mUser.id);
        }
        // The list must exist before any room-user message arrives, because that handler clears
        // and fills it.
        mUserList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvOnlook.setLayoutManager(manager);

    }

    final BroadcastReceiver mPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a finished-payment broadcast is handled, and only a result of 0 triggers a
            // balance refresh. A missing extra reads as -1 and is ignored.
            if (TextUtils.equals("LeafPay.ACTION_PAY_FINISHED", intent.getAction())) {

                int result = intent.getIntExtra("LeafPay.EXTRA_RESULT", -1);

                if (result == 0) {
                    //重新获取余额
                    getMyCoinInfo();
                }
            }

        }
    };

    private void getMyCoinInfo() {
        RequestUtil.getMyCoin();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LeafPay.ACTION_PAY_FINISHED");
        // Registered in onCreate and unregistered in onDestroy, so payment results are heard for
        // the whole life of the activity.
        registerReceiver(mPayReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        stopCountDown();
        WsGameManager.getInstance().disconnect();
        // Balances the register call made in setCocosView.
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            // Drops event runnables still queued, so none runs after the activity is gone; nulling
            // mHandler ends further posts through it.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mPayReceiver != null)
            unregisterReceiver(mPayReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance whenever the screen returns, for example after the recharge
        // screen.
        getMyCoinInfo();
        //页面统计, 每天只统计一次
        if (!SharedPreferenceUtil.getInstance(self()).getString("0001", "").equals(DateUtils.getCurrentDate())) {

            TCAgent.onPageStart(this, "0001");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the websocket game session only when the activity is really closing, not when it is
        // merely paused.
        if (isFinishing()) {
            WsGameManager.getInstance().endGame();
        }
        //页面统计, 每天只统计一次
        if (!SharedPreferenceUtil.getInstance(self()).getString("0001", "").equals(DateUtils.getCurrentDate())) {

            TCAgent.onPageEnd(this, "0001");
            SharedPreferenceUtil.getInstance(self()).putString("0001", DateUtils.getCurrentDate());
        }
    }

    @Subscribe
    public void getEventBus(final GameReceiveTextEvent event) {
        if (event != null) {
            // Subscribers may be called off the UI thread, so the work is re-posted to the thread
            // that created mHandler in setCocosView.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String result = event.result;
                    Log.e("GameDollResult", result);
                    try {
                        // The same text is first parsed as an award message. Only when it has no
                        // award part is it parsed again as a room-user update.
                        AwardInfo info = GsonUtils.fromJson(result, AwardInfo.class);
                        if (info.awardInfo != null) {
                            startAwardAnimal(info);
                        } else {
                            RoomUserInfo roomUserInfo = GsonUtils.fromJson(result, RoomUserInfo.class);
                            if (roomUserInfo.users != null) {
                                List<RoomUserInfo.UsersBean> users = roomUserInfo.users;
                                // The count includes the current user, but the avatar list leaves
                                // them out by id. For example, 3 users including self shows
                                // "3人\n在抓" with 2 avatars.
                                tvOnlookCount.setText(users.size() + "人\n在抓");
                                mUserList.clear();
                                for (int i = 0; i < users.size(); i++) {
                                    if (users.get(i).id != mUser.id) {
                                        mUserList.add(users.get(i));
                                    }
                                }
                                initAdapter();
                            }
                            updateUI(roomUserInfo.status);
                        }
                    } catch (Exception e) {
                        // Malformed or unexpected messages are logged and dropped, so one bad
                        // message does not stop later ones.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Subscribe
    public void getEventBus(final GameDollEndEvent event) {
        if (event != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The end request goes out before the sound plays. endGame ignores it when no
                    // play is active or when it arrives within 500 ms of the last one.
                    endGame(event.dollIndex, event.isCatch);
                    if (event.isCatch) {
                        playSuccess();
                    } else {
                        playFail();
                    }
                }
            });

        }
    }


    @Subscribe
    public void getEventBus(final GameStartEvent event) {
        if (event != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only game type 1 starts a paid play; any other type is ignored.
                    if (event.gameType == 1) {
                        startGame();
                    }
                }
            });

        }
    }

    private void startGame() {
        // myCoin is set only by a MyCoinEvent, so a start before the first balance arrives is
        // refused.
        if (myCoin == null) {
            showToast("未能获取到您的金币余额，请稍候...");
            return;
        }
        // 判断余额是否足够
        if (!CommonUtil.isCoinEnough(roomInfo, GameUtil.getInstance().readRemainTime(getContext()))) {
            showToast("您的余额已不足,请先充值");
            goActivity(MyCoinActivity.class);
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("gameid", roomInfo.id);

        //概率有效时才上传
        if (winRate >= 0) {
            hashMap.put("winningrate", winRate);
        }

        RequestParams params = SignUtil.getRealParams(Constant.GAME_START_URL, hashMap);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Type type = new TypeToken<BaseBean<GamePlayBean>>() {
                }.getType();
                BaseBean<GamePlayBean> bean = GsonUtils.fromJson(result, type);
                if (bean.errcode == 0) {
                    // The play id kept here is what endGame reports; endGame does nothing while
                    // playBean is null.
                    playBean = bean.data;
                    //判断概率有效性
                    if (playBean.winningrate >= 0) {
                        winRate = playBean.winningrate;
                        //设置概率参数到 cocos2d-x
                        setParamToNative();
                    }
                    // The websocket start is sent only after the server accepts the play.
                    WsGameManager.getInstance().startGame();

                    getMyCoinInfo();

                    Log.e("GameStartID", "--->" + playBean.id);
                } else {
                    // For rooms whose jionconditiontype is 0, server errors are not shown to the
                    // user.
                    if (roomInfo.jionconditiontype != 0) {

                        //首先判断是否为余额不足的状态
                        if (bean.errcode == 60001){
                            showToast("您的余额已不足,请先充值");
                            //跳转至充值界面
                            goActivity(MyCoinActivity.class);
                            return;
                        }
                        showToast(bean.errmsg);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (roomInfo.jionconditiontype != 0) {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (roomInfo.jionconditiontype != 0) {
                    Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void updateUI(int status) {
        roomInfo.status = status;
    }


    @Override
    public void setCocosView(Cocos2dxGLSurfaceView glSurfaceView, Cocos2dxEditBox editBox) {
        // The order matters: views are bound and the EventBus is registered before the websocket
        // starts, so early messages find their handlers.
        setContentView(R.layout.activity_game_doll);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initMediaPlayer(R.raw.speed_catchdoll_bg);
        mHandler = new Handler();
        mUser = UserService.getInstance().getUserInfo();
        // The room comes from the "room" extra, and later steps dereference roomInfo directly.
        roomInfo = (GameBean) getIntent().getSerializableExtra("room");

        // 使用房间信息中的概率
        if (roomInfo != null) {
            winRate = roomInfo.winningrate;
        }
        //无论数据是否有效都设置参数
        setParamToNative();

        if (UserService.getInstance().isLogin()) {
            // The websocket URL combines the server host, the room id and the user id, and the
            // room id also names the channel.
            String url = Constant.SERVER_HOST_HTTP + "/game-" + roomInfo.id + "/" + UserService.getInstance().getUserInfo().id;
            WsGameManager.getInstance().init(url, "game-" + roomInfo.id, this);
        }
        initView();
        // The native edit box and GL surface are placed inside fl_game, behind the layout's own
        // controls.
        mFrameLayout = (ResizeLayout) findViewById(R.id.fl_game);
        mFrameLayout.addView(editBox);
        mFrameLayout.addView(glSurfaceView);
        // Loads game detail last. Its gift is what sendAwardMsg broadcasts, and its rate may
        // replace the room's rate.
        getGameDetailInfo();
    }

    private GameEndBean endBean;
    private long lastEndGameTime;

    // 500 毫秒内的重复调用直接忽略
    private void endGame(int dollId, final boolean is_catch) {
        if (playBean == null) return;
        long currentEndTime = new Date().getTime();
        // Debounce: with a last end at 1000 ms, a call at 1300 ms is dropped (300 < 500), while a
        // call at 1600 ms goes through (600).
        if (currentEndTime - lastEndGameTime < 500) {
            return;
        }
        lastEndGameTime = currentEndTime;
        // Records the play id in the inherited list before the end request is sent.
        mPlayListId.add(playBean.id);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("gameid", roomInfo.id);
        hashMap.put("playid", playBean.id);
        hashMap.put("is_catch", is_catch ? 1 : 0);
        Log.e("GameEndID", "--->" + playBean.id);
        RequestParams params = SignUtil.getRealParams(Constant.GAME_END_URL, hashMap);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                endBean = GsonUtils.fromJson(result,
                        GameEndBean.class);
                // The result screen, award broadcast and rate update follow only a successful
                // catch; a miss only shows the debug toast.
                if (endBean != null && is_catch) {
                    // Copies the room's join type into the result, so the result fragment can see
                    // it.
                    endBean.jionconditiontype = roomInfo.jionconditiontype;
                    showResultFragment();
                    sendAwardMsg();
                    if (endBean.winningrate >= 0) {
                        winRate = endBean.winningrate;
                        //设置概率参数到native
                        setParamToNative();
                    }
                }

                showDebugToast(result);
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
                // Ends the loading indicator whether the request succeeded, failed or was
                // cancelled.
                stopLoading();
            }
        });
    }

    private GameResultFragment resultFragment;

    public void showResultFragment() {
        // One fragment instance is reused for every win and only has its result replaced.
        if (resultFragment == null) {
            resultFragment = new GameResultFragment();
        }
        resultFragment.setResult(endBean, true);
        resultFragment.show(getSupportFragmentManager(), "result");
    }


    private void getGameDetailInfo() {
        // The loading indicator shown here is closed in onFinished on every outcome.
        startLoading();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", roomInfo.id);
        RequestParams params = SignUtil.getRealParams(Constant.GAME_GET_URL, hashMap);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mDetail = GsonUtils.fromJson(result, GameDetail.class);
                if (mDetail != null) {
                    // As elsewhere, only a non-negative rate replaces the current one.
                    if (mDetail.winningrate >= 0) {
                        winRate = mDetail.winningrate;
                        //设置概率参数到native
                        setParamToNative();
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
                stopLoading();
            }
        });
    }


    /**
     * c++调用该方法与java层交互
     */
    public static void setResultByNative(int dollIndex, boolean isCatch) {
        GameDollEndEvent event = new GameDollEndEvent(dollIndex, isCatch);
        EventBus.getDefault().post(event);

    }

    /**
     * Called from native code; the event is handled on mHandler's thread, and only type 1 starts a
     * play.
     */
    public static void startGameByNative(int gameType) {
        GameStartEvent event = new GameStartEvent(gameType);
        EventBus.getDefault().post(event);
    }

    /**
     * java层交互到c++设置服务器对应数据
     */
    public static native void setDollWinRate(int winRate, int remainTime, boolean hasTime);

    public static native void exit();

    /**
     * Runs on the posting thread and is not re-posted to mHandler. A null event leaves the balance
     * unchanged and hides the countdown.
     */
    @Subscribe
    public void getEventBus(final MyCoinEvent event) {
        boolean showCountDown = false;
        if (event != null) {
            myCoin = event.coinInfo;
            //设置本地化数据
            setParamToNative();
            // rightseconds becomes the new countdown, so the remaining time restarts from the
            // server value on each balance refresh.
            showCountDown = myCoin.rightseconds>0;
            setCountDown(myCoin.rightseconds);
        }

        rlCountDown.setVisibility(showCountDown ? View.VISIBLE : View.INVISIBLE);
    }

    private void setParamToNative() {
        // The remaining time is read from storage, not from currentSeconds, and hasTime is true
        // only for rooms whose jionconditiontype is 0.
        setDollWinRate(winRate, GameUtil.getInstance().readRemainTime(getContext()), roomInfo.jionconditiontype == 0);
        Log.d("抓娃娃当前概率为：", String.valueOf(winRate));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The native game is told to exit only when the activity is finishing, not on an ordinary
        // stop.
        if (isFinishing()) {
            exit();
        }
    }

    private void sendAwardMsg() {
        // Nothing is broadcast when the game detail never loaded, because the gift comes from it.
        if (mDetail == null) {
            return;
        }
        AwardInfo awardInfo = new AwardInfo();
        awardInfo.awardInfo = mDetail.gift;
        GameUserInfo gameUserInfo = new GameUserInfo();
        gameUserInfo.id = mUser.id;
        gameUserInfo.img = mUser.headimgurl;
        gameUserInfo.name = mUser.nickname;
        awardInfo.userInfo = gameUserInfo;
        // Sends the gift and the current user's id, avatar and name over the game websocket.
        WsGameManager.getInstance().sendMessage(awardInfo);
    }

}
