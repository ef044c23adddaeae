/*
 * Runs one room of a remote doll-catching game: it shows the room's two camera streams, lets a
 * logged-in user pay and steer the claw, and reports the result. Startup chains requests: game
 * detail gives the channel ids and stream URLs, then a signature request logs into the live video
 * SDK and starts passive playback of both streams. Pressing start checks the balance cached from
 * MyCoinEvent, joins the video room, starts the game on the server, connects PlayerManager to the
 * returned socket URL and inserts coins once that room is ready. A successful insert starts a
 * countdown and switches to the interactive video view; direction and go buttons then send
 * operation strings until the game result ends play, shows a result dialog and returns the screen
 * to watching. Room socket text arrives through EventBus and either triggers an award animation or
 * refreshes the player card and onlooker list.
 */
package com.leaf.catchdolls.game;

import com.leaf.catchdolls.Constant;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.model.MyCoinInfo;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseFragment;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.event.MyCoinEvent;
import com.leaf.catchdolls.event.RoomReceiveTextEvent;
import com.leaf.catchdolls.game.fragment.GameResultFragment;
import com.leaf.catchdolls.home.fragment.PlayHistroyFragment;
import com.leaf.catchdolls.home.fragment.WebViewFragment;
import com.leaf.catchdolls.model.AwardInfo;
import com.leaf.catchdolls.model.GameBean;
import com.leaf.catchdolls.model.GameDetail;
import com.leaf.catchdolls.model.GameEndBean;
import com.leaf.catchdolls.model.GamePlayBean;
import com.leaf.catchdolls.model.GameUserInfo;
import com.leaf.catchdolls.model.RoomUserInfo;
import com.leaf.catchdolls.model.UserInfo;
import com.leaf.catchdolls.utils.CollectionUtil;
import com.leaf.catchdolls.utils.CommonUtil;
import com.leaf.catchdolls.utils.DateUtils;
import com.leaf.catchdolls.utils.GlideUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.RequestUtil;
import com.leaf.catchdolls.utils.ShareUtil;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;
import com.leaf.catchdolls.utils.SignUtil;
import com.leaf.catchdolls.websocket.WsRoomManager;
import com.pridatra.wawajisdk.core.PlayerManager;
import com.pridatra.wawajisdk.core.XHLiveManager;
import com.pridatra.wawajisdk.core.XHLivePlayer;
import com.pridatra.wawajisdk.core.listener.PlayerConnectionListener;
import com.pridatra.wawajisdk.core.listener.PlayerManagerListener;
import com.pridatra.wawajisdk.core.listener.XHLiveListener;
import com.pridatra.wawajisdk.core.listener.XHLivePlayerListener;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GameRoomActivity extends BaseActivity {

    private static final String TAG = "GameRoomActivity";
    /**
     * Passed with sdkAppid to XHLiveManager.initSdk in initVideoView.
     */
    private static final int accountType = 0;
    private static final int sdkAppid = 0;
    /**
     * The what of countdown tick messages; stopCountDown removes pending ticks by this value,
     * which leaves the delayed operation runnables from sendOperation queued.
     */
    private static final int msg_countdown = 0x01;

    /**
     * Card showing the current player's head and name; updateUI shows it only while the room
     * status is not 1.
     */
    @BindView(R.id.cv_game_user)
    CardView cvGameUser;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_coin)
    TextView tvCoin;
    /**
     * Price row; startGame hides it while the user plays and downToVideoMember shows it again.
     */
    @BindView(R.id.ll_coin)
    LinearLayout llCoin;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.iv_barrage)
    ImageView ivBarrage;

    @BindView(R.id.iv_low)
    ImageView ivLow;

    @BindView(R.id.iv_praise)
    ImageView ivPraise;
    @BindView(R.id.iv_collect)
    ImageView ivCollect;
    @BindView(R.id.tv_onlook_count)
    TextView tvOnlookCount;
    @BindView(R.id.rv_onlook)
    RecyclerView rvOnlook;
    /**
     * Its image is chosen from the room status when the screen opens, and updateUI enables it only
     * while the status is 1.
     */
    @BindView(R.id.btn_start)
    ImageButton btnStart;

    @BindView(R.id.fl_camera)
    FrameLayout flCamera;
    /**
     * Direction and go controls, visible only from a successful startGame until downToVideoMember.
     */
    @BindView(R.id.rl_play)
    RelativeLayout rlPlay;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_up)
    ImageButton btnUp;
    @BindView(R.id.btn_down)
    ImageButton btnDown;
    @BindView(R.id.btn_right)
    ImageButton btnRight;
    @BindView(R.id.btn_go)
    ImageButton btnGo;
    @BindView(R.id.iv_go)
    ImageView ivGo;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.vp)
    ViewPager mViewPager;
    private FragmentAdapter mPagerAdapter;

    /**
     * Shows the seconds left; driven by startCountDown, the handler ticks and stopCountDown.
     */
    @BindView(R.id.tv_countdown)
    TextView tvCountdown;

    /**
     * Interactive video view: made visible in upToVideoMember for the player's own session and
     * hidden again in quitRoom.
     */
    @BindView(R.id.avRootView)
    AVRootView avRootView;

    /**
     * Titles and fragments share indexes: tab i, title i and fragment i belong together, and
     * FragmentAdapter reads both lists by position.
     */
    private List<String> mTitleList;
    private List<BaseFragment> mFragmentList;

    /**
     * Created on the first initAdapter call and reused afterwards.
     */
    private BaseAdapter<RoomUserInfo.UsersBean, BaseHolder> adapter;

    /**
     * Onlookers other than the current player. The adapter holds this same list object, so
     * updateUI refills it in place; assigning a new list here would leave the adapter showing
     * stale rows.
     */
    private List<RoomUserInfo.UsersBean> mUserList;

    private UserInfo mUser;
    /**
     * Balance filled only by the MyCoinEvent subscriber; joinRoom refuses to start a game while
     * this is still null.
     */
    private MyCoinInfo myCoin;
    /**
     * Set from the "sig" entry of the video sign response just before initVideoView logs in with
     * it.
     */
    private String usersig;// 用户签名

    private String mMainCameraId;// 主机位 camera ID
    private String mSideCameraId;// 侧机位 camera ID
    /**
     * channel_no of the first detail channel, used as the video room id in joinRoom; it stays 0
     * until getGameDetailInfo succeeds.
     */
    private int roomId;

    /**
     * Seconds left in the countdown; the handler decrements it once per tick.
     */
    private int mCountDown;
    private Handler mHandler;
    private GameBean roomInfo;
    /**
     * Parsed game detail; besides the channels it supplies the gift that sendAwardMsg broadcasts
     * after a catch.
     */
    private GameDetail mDetail;
    /**
     * Set by a successful startGame; endGame reads its id and livetaskid when reporting the
     * result.
     */
    private GamePlayBean playBean;
    /**
     * Result of the end-game request, handed to the result dialog.
     */
    private GameEndBean endBean;

    private XHLiveManager xhLiveManager;

    private TXCloudVideoView mMasterLiveVideoView;
    private TXCloudVideoView mSlaveLiveVideoView;
    /**
     * RTMP URLs of the main and side channels, taken from game detail and used for passive
     * playback.
     */
    private String masterUrl;
    private String slaveUrl;

    /**
     * Stays null when sound effects are off, and each play method checks for null, so the setting
     * silences every effect.
     */
    private SoundPool soundPool;
    /**
     * Obtained only when vibration is enabled; startVibrator does nothing while it is null.
     */
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    /**
     * Sample ids returned by SoundPool.load in initSoundPool and passed back to play.
     */
    private int soundFail;
    private int soundSuccess;
    private int soundCatch;
    private int soundGo;

    private boolean musicEnable;
    private boolean effectEnable;
    private boolean vibratorEnable;
    /**
     * True only when pauseMusic actually paused a playing track, so resumeMusic never restarts
     * music that a finished game stopped.
     */
    private boolean isMusicPaused;

    /**
     * Creates the onlooker adapter on first use and binds it to the list; every call, first or
     * later, ends by notifying it so rows follow mUserList.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter<RoomUserInfo.UsersBean, BaseHolder>(R.layout.item_onlook, mUserList) {

                @Override
                protected void convert(BaseHolder helper, int position) {
                    // Rows map one to one onto mUserList, so the position indexes it directly.
                    RoomUserInfo.UsersBean users = mUserList.get(position);
                    CircleImageView ivHead = helper.getView(R.id.iv_head);
                    GlideUtil.loadHeadImage(GameRoomActivity.this.self(), ivHead, users.img);
                }
            };

            rvOnlook.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_game_room2);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; room text and coin events are delivered
        // to the two getEventBus methods only in between.
        EventBus.getDefault().register(this);

        // Must run before any room message arrives, because the RoomReceiveTextEvent subscriber
        // posts its work to mHandler.
        initHandler();

        mUser = UserService.getInstance().getUserInfo();

        // Created before initMediaPlayer, which sets the data source on this instance.
        mediaPlayer = new MediaPlayer();
        initMediaPlayer(R.raw.traditional_catchdoll_bg);

        // Every later step reads roomInfo, so the starting intent must carry a GameBean under
        // "room".
        roomInfo = (GameBean) getIntent().getSerializableExtra("room");

        // Room socket setup happens only for a logged-in user. For roomid 8 and user id 42 the URL
        // becomes SERVER_HOST_HTTP + "/room-8/42" and the room path "/room-8".
        if (UserService.getInstance().isLogin()) {
            String wsUrl = Constant.SERVER_HOST_HTTP + "/room-" + roomInfo.roomid + "/" + UserService
                    .getInstance().getUserInfo().id;
            WsRoomManager.getInstance().init(wsUrl, "/room-" + roomInfo.roomid, this);
        }

        // initView also starts the detail, collection and video requests, so the fields above must
        // already be set.
        initView();
    }

    /**
     * Created on the main thread, so ticks and posted runnables run where views may be touched.
     * Each tick with time left decrements first, schedules the next tick, then shows the new
     * value; from 30 the screen shows 29 after one second and 0 after thirty, and the tick after
     * that finds 0 and hides the label.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Tested before decrementing, so the value never goes below 0.
                if (mCountDown > 0) {
                    mCountDown--;
                    mHandler.sendMessageDelayed(Message.obtain(mHandler, msg_countdown, mCountDown),
                            1000);
                    switch (msg.what) {
                        case msg_countdown: {
                            tvCountdown.setText(String.valueOf(mCountDown));
                            break;
                        }
                    }
                } else {
                    // INVISIBLE keeps the label's space, while stopCountDown uses GONE.
                    tvCountdown.setVisibility(View.INVISIBLE);
                }
            }
        };
    }


    /**
     * Queues an operation for PlayerManager after 200 ms. A press and its release share this
     * delay, so the queue keeps their order even on a very short tap.
     */
    private void sendOperation(final String operation) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerManager.sharedManager().sendOperation(operation);
            }
        }, 200);
    }

    /**
     * Restarts the countdown at 30 seconds and shows it at once; the first tick comes one second
     * later.
     */
    private void startCountDown() {
        mCountDown = 30;
        tvCountdown.setVisibility(View.VISIBLE);
        tvCountdown.setText(String.valueOf(mCountDown));
        Message msg = Message.obtain(mHandler, msg_countdown, mCountDown);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Hides the label, drops pending ticks and resets the seconds to 30.
     */
    private void stopCountDown() {
        tvCountdown.setVisibility(View.GONE);
        mHandler.removeMessages(msg_countdown);
        mCountDown = 30;
    }

    /**
     * Single click handler bound by ButterKnife to the listed views; ids without a case below do
     * nothing.
     */
    @OnClick({R.id.iv_praise, R.id.fl_camera, R.id.iv_low, R.id.iv_barrage, R.id.iv_collect, R.id.btn_start,
            R.id.btn_go, R.id.tv_balance})
    public void onClick(View view) {
        switch (view.getId()) {
            // The go operation is sent at once, without sendOperation's delay, and all controls
            // stay disabled until receiveGameResult enables them.
            case R.id.btn_go:
                playGo();
                resetPlayBtnStatus(false);
                PlayerManager.sharedManager().sendOperation("g");
                break;

            // Music is started before joining so it plays through the start sequence; joinRoom may
            // still stop on a missing or low balance.
            case R.id.btn_start:
                startMusic();
                joinRoom();
                break;

            case R.id.fl_camera:
                // Switching cameras only works after the video room is entered, which happens in
                // joinRoom.
                if (XHLiveManager.getInstance().isEnterRoom()) {
                    XHLiveManager.getInstance().switchCamera();
                }
                break;

            case R.id.iv_collect:
                collectRoom();
                break;

            // Tapping the balance opens the coin screen.
            case R.id.tv_balance:
                goActivity(MyCoinActivity.class);
                break;
        }
    }

    /**
     * Shared touch handler for the four direction buttons. Press sends the direction letter,
     * release or a cancelled gesture sends the letter followed by "r", so movement stops even when
     * the finger slides off. It returns false so the button keeps its own pressed-state handling.
     */
    private View.OnTouchListener operationTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            if (v.getId() == R.id.btn_up) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        playCatch();
                        sendOperation("u");
                        break;
                    }
                    // Release and cancel send the same stop code; without the cancel case an
                    // interrupted gesture would leave no stop sent.
                    case MotionEvent.ACTION_UP: {
                        sendOperation("ur");
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        sendOperation("ur");
                        break;
                    }
                    default:
                        break;
                }
            } else if (v.getId() == R.id.btn_left) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        playCatch();
                        sendOperation("l");
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        sendOperation("lr");
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        sendOperation("lr");
                        break;
                    }
                    default:
                        break;
                }
            } else if (v.getId() == R.id.btn_down) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        playCatch();
                        sendOperation("d");
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        sendOperation("dr");
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        sendOperation("dr");
                        break;
                    }
                    default:
                        break;
                }
            } else if (v.getId() == R.id.btn_right) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        playCatch();
                        sendOperation("r");
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        sendOperation("rr");
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        sendOperation("rr");
                        break;
                    }
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Callbacks from PlayerManager after getWsUrl connects. roomReady triggers the coin insert,
     * insertCoinResult starts or aborts play, and receiveGameResult ends it; the queue and
     * reconnect callbacks only log.
     */
    private PlayerManagerListener managerListener = new PlayerManagerListener() {
        @Override
        public void roomReady(JSONObject jsonObject) {
            Log.d(TAG, "roomReady -> " + jsonObject.toString());
            Log.e(TAG, "room ready");
            // Coins are inserted as soon as the room reports ready, with no further user action.
            PlayerManager.sharedManager().insertCoins();
        }

        @Override
        public void roomError(int code, String msg) {
            Log.d(TAG, "roomError -> errcode=" + code + ", errmsg=" + msg);
            Log.e(TAG, "room error");
        }

        @Override
        public void insertCoinResult(boolean success, JSONObject jsonObject, int errcode,
                String errmsg) {
            String logString = "insertCoinResult -> success=" + success;
            if (jsonObject != null) {
                logString += ", data=" + jsonObject.toString();
            }
            Log.d(TAG, logString);
            // A failed insert ends the room socket game and returns the screen to watching, which
            // also leaves the video room.
            if (!success) {
                showToast(errmsg);
                WsRoomManager.getInstance().endGame();
                downToVideoMember();
                return;
            }
            // Success starts the countdown, switches to the interactive stream and starts the
            // background music.
            startCountDown();
            upToVideoMember();
            mediaPlayer.start();
        }

        @Override
        public void receiveGameResult(boolean success, int gameId) {
            Log.d(TAG, "receiveGameResult -> success=" + success + ", sessionId=" + gameId);
            // Re-enables the controls that the go button disabled, for the next game.
            resetPlayBtnStatus(true);
            // The result request, sound and vibration follow the catch flag; the cleanup after
            // this runs in both cases.
            if (success) {
                endGame(true);
                playSuccess();
            } else {
                endGame(false);
                playFail();
            }
            // Tells the room socket the game ended, silences and rewinds music, clears the
            // countdown and restores the watching layout.
            WsRoomManager.getInstance().endGame();
            stopMusic();
            stopCountDown();
            downToVideoMember();
        }

        @Override
        public void gameReconnect(JSONObject jsonObject) {
            Log.d(TAG, "gameReconnect -> " + jsonObject.toString());
            Log.e(TAG, "重连");
        }

        @Override
        public void websocketClosed() {
            Log.d(TAG, "websocketClosed");
        }

        @Override
        public void startQueueResult(boolean success, int errcode, String errmsg) {
            Log.e(TAG, !success ? errmsg : "排队成功");
        }

        @Override
        public void cancelQueueResult(boolean success, int errcode, String errmsg) {
            Log.e(TAG, !success ? errmsg : "取消排队成功");
        }

        @Override
        public void roomQueueStatus(int count, int position) {
            Log.e(TAG, "排队人数：" + count + " 排队位置：" + position);
        }

        @Override
        public void gameReady(int timeout) {
            Log.e(TAG, "游戏准备就绪倒计时：" + timeout);
        }

        @Override
        public void roomQueueKickOff() {
            Log.e(TAG, "被踢出排队队列");
        }
    };

    /**
     * Mirrors the data object of the enter-room response; getWsUrl reads only ws_url.
     */
    public class WsUrl {
        public String wss_url;
        public String ws_url;
    }

    /**
     * Fills the header, price and start button from roomInfo, wires the controls and
     * PlayerManager, then builds the tabs and starts loading data.
     */
    @Override
    public void initView() {
        showYellowBackBtn();
        setTitle(roomInfo.name);
        setRightImageBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.showShareWindow(self());
            }
        }, R.drawable.com_btn_share_selector);
        // Shows the join cost per play from roomInfo.jionconditioncount.
        tvCoin.setText(roomInfo.jionconditioncount + "币/次");
        // Status 1 gets the start image, any other status the subscribe image.
        if (roomInfo.status == 1) {
            btnStart.setImageResource(R.drawable.com_btn_start_selector);
        } else {
            btnStart.setImageResource(R.drawable.com_btn_subscribe_selector);
        }

        // Only the four direction buttons use the touch listener; go is handled by onClick.
        btnLeft.setOnTouchListener(operationTouchListener);
        btnRight.setOnTouchListener(operationTouchListener);
        btnDown.setOnTouchListener(operationTouchListener);
        btnUp.setOnTouchListener(operationTouchListener);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/huakang.ttf");
        tvCountdown.setTypeface(font);

        // The manager listener is set here, before getWsUrl can connect, so no callback is missed.
        PlayerManager.init(getBaseContext(), false);
        PlayerManager.setLogPrint(true);
        PlayerManager.sharedManager().setManagerListener(managerListener);

        // Created before loadData so updateUI and initAdapter always have a list to fill.
        mUserList = new ArrayList<>();
        rvOnlook.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initTabLayout();
        loadData();
    }

    /**
     * Initializes the video SDK and logs in with the user id and usersig; called only after
     * getVideoSignUrl has set usersig.
     */
    private void initVideoView() {
        xhLiveManager = XHLiveManager.getInstance();
        xhLiveManager.initSdk(getBaseContext(), sdkAppid, accountType)
                .setLogPrint(false)
                .imsupport(false);
        xhLiveManager.login(String.valueOf(mUser.id), usersig, new XHLiveListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "Login Success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(TAG, "Login Error");
            }
        });
    }

    /**
     * Starts passive playback of both camera streams into the two video views, with masterUrl on
     * the master view and slaveUrl on the slave view.
     */
    private void initBywayVideoView() {
        XHLivePlayer player = XHLivePlayer.getInstance();

        mMasterLiveVideoView = (TXCloudVideoView) findViewById(R.id.master_live_video_view);
        mSlaveLiveVideoView = (TXCloudVideoView) findViewById(R.id.slave_live_video_view);
        player.setVideoView(mMasterLiveVideoView, mSlaveLiveVideoView);

        player.initPlayer(this, masterUrl, slaveUrl);

        player.play();

        player.setListener(new XHLivePlayerListener() {
            @Override
            public void onPlayEvent(int playId, int code, Bundle bundle) {
                // Codes listed with no action are ignored, 2004 logs a render message for the
                // camera that sent it, -2301 logs a network failure, and every other code is
                // logged with its player index.
                switch (code) {
                    case -2301:
                        Log.e(TAG, "[AnswerRoom] 拉流失败：网络断开");
                        break;
                    case 2001:
                    case 2002:
                    case 2003:
                    case 2005:
                    case 2007:
                        break;
                    case 2004:
                        if (playId == XHLivePlayer.CAMERA_MASTER) {
                            Log.e(TAG, "旁路正面摄像头渲染成功");
                        } else if (playId == XHLivePlayer.CAMERA_SLAVE) {
                            Log.e(TAG, "旁路侧面正面摄像头渲染成功");
                        }
                        break;
                    default:
                        Log.e(TAG, "TXLivePlayer index: " + playId + "  event:" + code);
                        break;
                }
            }

            @Override
            public void onNetStatus(int playId, Bundle bundle) {

            }
        });
    }

    /**
     * Requests the balance; the activity receives the result only through the MyCoinEvent
     * subscriber.
     */
    private void getMyCoinInfo() {
        RequestUtil.getMyCoin();
    }

    /**
     * The collection status and the detail chain run in parallel and do not depend on each other.
     */
    private void loadData() {
        getCollectStatus();
        getGameDetailInfo();
    }

    /**
     * Asks whether this room is collected, keyed by roomInfo.collectionid with type "1", and sets
     * the collect icon's selected state.
     */
    private void getCollectStatus() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "1");
        params.put("collectionid", roomInfo.collectionid);
        RequestParams rp = SignUtil.getRealParams(Constant.COLLECTION_ISCOLLECTION_URL, params);
        x.http().get(rp, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = GsonUtils.fromJson(result, BaseBean.class);
                // Any ret other than 0 is shown as not collected; request errors leave the icon
                // unchanged.
                if (bean.ret == 0 && bean.iscollection) {
                    ivCollect.setSelected(true);
                } else {
                    ivCollect.setSelected(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Asks the server for the room's socket addresses and connects PlayerManager to ws_url; the
     * coin insert follows in roomReady.
     */
    private void getWsUrl() {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", String.valueOf(roomInfo.roomid));
        RequestParams rp = SignUtil.getRealParams(Constant.GAME_INTOROOM_URL, params);
        x.http().get(rp, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<WsUrl> bean = GsonUtils.fromJson(result, new TypeToken<BaseBean<WsUrl>>() {
                }.getType());
                // A non-zero errcode only shows errmsg, so the controls shown by startGame stay
                // visible with no connection.
                if (bean.errcode == 0) {
                    String wsUrl = bean.data.ws_url;
                    PlayerManager.sharedManager().connect(wsUrl, new PlayerConnectionListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "connect success");
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            Log.e(TAG, "connect failure");
                        }
                    });
                } else {
                    showToast(bean.errmsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the video signature for the current user, then logs into the video SDK and starts
     * passive playback.
     */
    private void getVideoSignUrl() {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", String.valueOf(mUser.id));
        RequestParams rp = SignUtil.getRealParams(Constant.GAME_VIDEOSIGN_URL, params);
        x.http().get(rp, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<HashMap<String, String>> bean = GsonUtils.fromJson(result, new TypeToken<BaseBean<HashMap<String, String>>>() {
                }.getType());
                // The null check covers an unparsable body; failures are only logged, leaving both
                // video paths unstarted.
                if (bean != null && bean.errcode == 0) {
                    usersig = bean.data.get("sig");
                    // Login and passive playback start together; joinRoom later depends on the
                    // login from initVideoView.
                    initVideoView();
                    initBywayVideoView();
                } else {
                    Log.e(TAG, "启动游戏失败,请稍候再试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "启动游戏失败,请稍候再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Ends the loading indicator that getGameDetailInfo started, for success and
                // failure alike.
                stopLoading();
            }
        });
    }

    /**
     * Tears down in order: room socket, event subscriptions, pending handler work, audio, then the
     * video room.
     */
    @Override
    public void onDestroy() {
        WsRoomManager.getInstance().disconnect();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            // Drops pending countdown ticks and delayed operations so none reaches views after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        destroyMusic();
        if (soundPool != null) {
            soundPool.release();
        }
        // The passive player is destroyed in both callbacks, so it is released whether or not
        // quitting the room succeeds.
        XHLiveManager.getInstance().quitRoom(new XHLiveListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "quit Room Success");
                destroyVideo();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(TAG, "quit Room Error");
                destroyVideo();
            }
        });
        super.onDestroy();
    }

    /**
     * Destroys the passive player; any exception thrown while doing so is swallowed.
     */
    private void destroyVideo() {
        try {
            if (XHLivePlayer.getInstance() != null) {
                XHLivePlayer.getInstance().destroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts a collect request for roomInfo.id with type "1"; success shows a toast and marks the
     * icon selected, otherwise errmsg is shown.
     */
    private void collectRoom() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "1");
        params.put("collectionid", roomInfo.id);
        RequestParams rp = SignUtil.getRealParams(Constant.COLLECTION_EDIT_URL, params);
        x.http().post(rp, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = GsonUtils.fromJson(result, BaseBean.class);
                if (bean.ret == 0) {
                    showToast("收藏成功");
                    ivCollect.setSelected(true);
                } else {
                    showToast(bean.errmsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Resumes the video SDK, refreshes the balance each time the screen returns, and resumes music
     * only if pauseMusic paused it.
     */
    @Override
    public void onResume() {
        super.onResume();

        XHLiveManager.getInstance().onResume();

        getMyCoinInfo();

        resumeMusic();

        // The page start is reported only when the stored date under "0004" differs from today.
        // The first resume of a day reports it, the following pause stores today, and later
        // resumes that day skip it.
        if (!SharedPreferenceUtil.getInstance(self()).getString("0004", "").equals(DateUtils.getCurrentDate())) {
            TCAgent.onPageStart(this, "0004");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        XHLiveManager.getInstance().onPause();

        pauseMusic();

        // Same date test as onResume, so the end is reported and the date stored only after a
        // start was reported.
        if (!SharedPreferenceUtil.getInstance(self()).getString("0004", "").equals(DateUtils.getCurrentDate())) {
            TCAgent.onPageEnd(this, "0004");
            SharedPreferenceUtil.getInstance(self()).putString("0004", DateUtils.getCurrentDate());
        }
    }

    /**
     * Handles room socket text on mHandler's thread, the main thread. A message with a non-null
     * awardInfo starts the award animation; any other message is read as room user info. Parse
     * errors are printed and otherwise ignored.
     */
    @Subscribe
    public void getEventBus(final RoomReceiveTextEvent event) {
        if (event != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String result = event.result;
                    Log.e("RoomResult", result);

                    try {
                        AwardInfo awardInfo = GsonUtils.fromJson(result, AwardInfo.class);
                        if (awardInfo.awardInfo != null) {
                            startAwardAnimal(awardInfo);
                        } else {// 用户信息
                            RoomUserInfo roomUserInfo = GsonUtils.fromJson(result, RoomUserInfo.class);
                            updateUI(roomUserInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Asks the server to start a game for roomInfo.id after the video room was joined. Success
     * swaps the price and start button for the controls and fetches the socket URL; any failure
     * leaves the video room again.
     */
    public void startGame() {
        startLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameid", roomInfo.id);
        RequestParams rp = SignUtil.getRealParams(Constant.GAME_START_URL, params);
        x.http().post(rp, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<GamePlayBean> bean = GsonUtils.fromJson(result, new TypeToken<BaseBean<GamePlayBean>>() {
                }.getType());
                // playBean must be stored here because endGame needs its ids to report the result.
                if (bean.errcode == 0 && bean.data != null) {
                    WsRoomManager.getInstance().startGame();
                    playBean = bean.data;
                    llCoin.setVisibility(View.GONE);
                    btnStart.setVisibility(View.GONE);
                    rlPlay.setVisibility(View.VISIBLE);
                    resetPlayBtnStatus(true);
                    getWsUrl();
                } else if (bean.errcode == 60001) {
                    showToast("您的余额已不足,请先充值");
                    goActivity(MyCoinActivity.class);
                    quitRoom();
                } else {
                    showToast(bean.errmsg);
                    quitRoom();
                }
            }

            @Override
            public void onFinished() {
                stopLoading();
            }

            // Network failure also leaves the video room that joinRoom entered.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("启动游戏失败,请稍候再试");
                quitRoom();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }

    /**
     * Applies a room user message: the room status decides whether start is enabled and whether
     * the player card shows, and the user list refreshes the onlookers.
     */
    private void updateUI(RoomUserInfo roomUserInfo) {
        // Keeps roomInfo in step with the latest status from the room socket.
        roomInfo.status = roomUserInfo.status;
        if (roomUserInfo.status == 1) {
            btnStart.setEnabled(true);
            cvGameUser.setVisibility(View.GONE);
        } else {
            btnStart.setEnabled(false);
            cvGameUser.setVisibility(View.VISIBLE);
            if (!CollectionUtil.isEmpty(roomUserInfo.users)) {
                for (RoomUserInfo.UsersBean usersBean : roomUserInfo.users) {
                    // The card shows the first user whose id equals playuserid; if none matches,
                    // the card keeps its previous content.
                    if (usersBean.id == roomUserInfo.playuserid) {
                        loadHeadImage(this, ivHead, usersBean.img);
                        tvName.setText(usersBean.name);
                        break;
                    }
                }
            }
        }
        // A message without users leaves the onlooker list untouched. With users ids 5, 7 and 9
        // and playuserid 7, the list becomes 5 and 9 and the label reads "2人\n围观".
        if (roomUserInfo.users != null) {
            List<RoomUserInfo.UsersBean> userList = roomUserInfo.users;
            mUserList.clear();
            if (!CollectionUtil.isEmpty(userList)) {
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).id != roomUserInfo.playuserid) {
                        mUserList.add(userList.get(i));
                    }
                }
            }
            tvOnlookCount.setText(mUserList.size() + "人\n围观");
            initAdapter();
        }
    }

    /**
     * Entry point of the start button. Needs a cached balance that covers the room's cost, then
     * joins the video room with the ids from game detail and calls startGame once joined; a join
     * error is only logged.
     */
    public void joinRoom() {
        if (myCoin == null) {
            showToast("未能获取到您的金币余额，请稍候...");
            return;
        }

        // A short balance sends the user to the coin screen without joining the video room.
        if (!CommonUtil.isCoinEnough(roomInfo, myCoin)) {
            showToast("您的余额已不足,请先充值");
            goActivity(MyCoinActivity.class);
            return;
        }

        XHLiveManager.getInstance().joinRoom(roomId, mMainCameraId, mSideCameraId, avRootView, new XHLiveListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "Enter Room Success");
                startGame();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(TAG, "Enter Room Error");
            }
        });
    }

    /**
     * Leaves the video room and returns the display to the passive streams; the outcome of
     * quitting is only logged.
     */
    private void quitRoom() {
        XHLivePlayer.getInstance().showVideoView();
        avRootView.setVisibility(View.INVISIBLE);
        XHLiveManager.getInstance().quitRoom(new XHLiveListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "quit Room Success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(TAG, "quit Room Error");
            }
        });
    }

    /**
     * Switches the display from the passive streams to the interactive room view; does nothing but
     * log when the video room was not entered.
     */
    private void upToVideoMember() {
        if (!XHLiveManager.getInstance().isEnterRoom()) {
            Log.e(TAG, "未进入房间");
            return;
        }
        XHLivePlayer.getInstance().pause();
        XHLivePlayer.getInstance().hideVideoView();
        avRootView.setVisibility(View.VISIBLE);
        XHLiveManager.getInstance().upToVideoMember(new XHLiveListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(TAG, errMsg);
            }
        });
    }

    /**
     * Returns to watching: resumes passive playback, shows price and start again, hides the
     * controls, and leaves the video room through quitRoom.
     */
    private void downToVideoMember() {
        XHLivePlayer.getInstance().resume();
        llCoin.setVisibility(View.VISIBLE);
        btnStart.setVisibility(View.VISIBLE);
        rlPlay.setVisibility(View.GONE);
        XHLiveManager.getInstance().downToVideoMember(new XHLiveListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(TAG, errMsg);
            }
        });
        // quitRoom also re-shows the passive views and hides avRootView, undoing upToVideoMember.
        quitRoom();
    }

    /**
     * Loads game detail and stores the channel ids and stream URLs, then requests the video
     * signature. The loading indicator started here ends in getVideoSignUrl on the success path,
     * or here when detail is empty or fails.
     */
    private void getGameDetailInfo() {
        startLoading();
        HashMap<String, Object> params = new HashMap<>();
        // Prefers collectionid when positive: collectionid 0 and id 12 send id 12.
        if (roomInfo.collectionid > 0) {
            params.put("id", roomInfo.collectionid);
        } else {
            params.put("id", roomInfo.id);
        }
        RequestParams rp = SignUtil.getRealParams(Constant.GAME_GET_URL, params);
        x.http().get(rp, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDetail = GsonUtils.fromJson(result, GameDetail.class);
                if (!CollectionUtil.isEmpty(mDetail.lv_channel_list)) {
                    // The main channel is read from index 0 and the side channel from index 1.
                    GameDetail.LvChannelListBean mainChannel = mDetail.lv_channel_list.get(0);
                    GameDetail.LvChannelListBean sideChannel = mDetail.lv_channel_list.get(1);

                    roomId = mainChannel.channel_no;
                    mMainCameraId = mainChannel.master_no;
                    mSideCameraId = sideChannel.master_no;
                    masterUrl = mainChannel.live_rtmp_url;
                    slaveUrl = sideChannel.live_rtmp_url;

                    getVideoSignUrl();
                } else {
                    // An empty channel list stops the chain here, so no video signature is
                    // requested.
                    showToast("获取游戏详情失败,请稍候再试");
                    stopLoading();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Caches the balance that joinRoom checks; a null event leaves the previous value.
     */
    @Subscribe
    public void getEventBus(MyCoinEvent event) {
        if (event != null) {
            myCoin = event.coinInfo;
        }
    }

    /**
     * Builds two tabs with custom views and a pager of matching fragments, kept in step in both
     * directions.
     */
    private void initTabLayout() {
        mTitleList = new ArrayList<>();
        mFragmentList = new ArrayList<>();

        mTitleList.add("礼物详情");
        mTitleList.add("最近抓中记录");

        if (!CollectionUtil.isEmpty(mTitleList)) {
            for (int i = 0; i < mTitleList.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab().setText(mTitleList.get(i));
                tabLayout.addTab(tab);
                // The first added tab is already selected before the listener is attached, so
                // getTabView styles position 0 as selected to match.
                tab.setCustomView(getTabView(i));
            }

            // The fragment order must match the title order above, since both lists are read by
            // position.
            mFragmentList.add(WebViewFragment.newInstance(Constant.GIFT_DETAIL_URL + roomInfo.giftid));
            mFragmentList.add(PlayHistroyFragment.newInstance(roomInfo.id));

            mPagerAdapter = new FragmentAdapter(this, getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Selecting the tab fires onTabSelected, which sets the same page; no loop
                    // follows because the page does not change.
                    tabLayout.getTabAt(position).select();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    updateTabView(tab, true);
                    mViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    updateTabView(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * 获取指定位置的 Tab View
     */
    private View getTabView(int position) {
        // Inflated without a parent; TabLayout supplies the layout params when the custom view is
        // attached.
        View v = LayoutInflater.from(this).inflate(R.layout.tab_game_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_item_textview);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_tab);
        tv.setText(mTitleList.get(position));

        // 第一个tab 使用选中样式
        if (position == 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(0xFF333333);
            iv.setVisibility(View.VISIBLE);
        } else {
            // This unselected style is repeated in updateTabView's false branch, so the two must
            // change together.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setTextColor(0xFF999999);
            iv.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    /**
     * 更新tab状态
     */
    private void updateTabView(TabLayout.Tab tab, boolean isSelected) {
        // Styles match getTabView: bold 16 sp dark text with the indicator image when selected,
        // normal 14 sp grey text with it hidden otherwise.
        if (isSelected) {// 选中
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(0xFF333333);
            // Resets the text from the tab so the custom view shows the tab's own title.
            tv.setText(tab.getText());
            iv.setVisibility(View.VISIBLE);
        } else {
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setTextColor(0xFF999999);
            tv.setText(tab.getText());
            iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Serves the activity's fragment and title lists by position, so both must be filled before
     * the pager gets this adapter.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        private Context mContext;

        public FragmentAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }

    /**
     * Reports the game outcome with room id, play id, live task id and catch flag, then shows the
     * result dialog and, after a catch, broadcasts the award.
     */
    private void endGame(final boolean isCatch) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameid", roomInfo.id);
        params.put("playid", playBean.id);
        params.put("livetaskid", playBean.livetaskid);
        // The catch flag is sent as 1 or 0.
        params.put("is_catch", isCatch ? 1 : 0);
        RequestParams rp = SignUtil.getRealParams(Constant.GAME_END_URL, params);
        x.http().post(rp, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                endBean = GsonUtils.fromJson(result, GameEndBean.class);
                // An unparsable body yields no dialog and no award message; the loading indicator
                // ends in onFinished either way.
                if (endBean != null) {
                    showResultFragment(isCatch);
                    if (isCatch) {
                        sendAwardMsg();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                stopLoading();
            }
        });
    }

    /**
     * Broadcasts the caught gift with the current user's id, head image and name over the room
     * socket; skipped while game detail has not loaded.
     */
    private void sendAwardMsg() {
        if (mDetail == null) {
            return;
        }
        AwardInfo awardInfo = new AwardInfo();
        awardInfo.awardInfo = mDetail.gift;

        GameUserInfo userInfo = new GameUserInfo();
        userInfo.id = mUser.id;
        userInfo.img = mUser.headimgurl;
        userInfo.name = mUser.nickname;
        awardInfo.userInfo = userInfo;

        WsRoomManager.getInstance().sendMessage(awardInfo);
    }

    /**
     * Shows the end result in a dialog fragment tagged "result", using the endBean stored by
     * endGame.
     */
    public void showResultFragment(boolean isCatch) {
        GameResultFragment fragment = new GameResultFragment();
        fragment.setResult(endBean, isCatch);
        fragment.show(getSupportFragmentManager(), "result");
    }

    /**
     * Reads the music, sound effect and vibration settings, each on by default, and prepares only
     * the enabled outputs.
     */
    public void initMediaPlayer(int id) {
        musicEnable = SharedPreferenceUtil.getInstance(this).getBoolean("setting_music", true);

        effectEnable = SharedPreferenceUtil.getInstance(this).getBoolean("setting_sound_effect", true);

        vibratorEnable = SharedPreferenceUtil.getInstance(this).getBoolean("setting_shock", true);

        if (musicEnable) {
            try {
                // The raw resource is passed as an offset and length within its descriptor; the
                // descriptor is closed once setDataSource returns, then prepare runs synchronously
                // before any start.
                AssetFileDescriptor afd = getResources().openRawResourceFd(id);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepare();
                startMusic();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (effectEnable) {
            initSoundPool();
        }

        if (vibratorEnable) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * Sets isMusicPaused only when music was actually playing, which is what resumeMusic tests.
     */
    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isMusicPaused = true;
        }
    }

    public void resumeMusic() {
        if (mediaPlayer != null && isMusicPaused) {
            mediaPlayer.start();
            isMusicPaused = false;
        }
    }

    public void destroyMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Pause plus seekTo(0), so the next startMusic plays the track from the beginning.
     */
    public void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * Skips start while already playing, so repeated start presses do not restart the track.
     */
    public void startMusic() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void initSoundPool() {
        // One stream at most, so only one effect sounds at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);

        // load runs asynchronously; a sample played before loading completes is not heard.
        soundFail = soundPool.load(this, R.raw.game_fail, 1);
        soundSuccess = soundPool.load(this, R.raw.game_success, 1);
        soundCatch = soundPool.load(this, R.raw.catchdoll, 1);
        soundGo = soundPool.load(this, R.raw.game_readygo, 1);
    }

    public void playSuccess() {
        if (soundPool != null) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundSuccess, 1, 1, 0, 0, 1);
        }

        startVibrator();
    }

    public void playFail() {
        if (soundPool != null) {
            soundPool.play(soundFail, 1, 1, 0, 0, 1);
        }
        startVibrator();
    }

    public void playCatch() {
        if (soundPool != null) {
            soundPool.play(soundCatch, 1, 1, 0, 0, 1);
        }
        startVibrator();
    }

    public void playGo() {
        if (soundPool != null) {
            soundPool.play(soundGo, 1, 1, 0, 0, 1);
        }
        startVibrator();
    }

    /**
     * A 100 ms pulse accompanies every sound effect, and is skipped when vibration is off.
     */
    private void startVibrator() {
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    /**
     * Enables or disables all four direction buttons and go together.
     */
    private void resetPlayBtnStatus(boolean enabled) {
        btnLeft.setEnabled(enabled);
        btnUp.setEnabled(enabled);
        btnDown.setEnabled(enabled);
        btnRight.setEnabled(enabled);
        btnGo.setEnabled(enabled);
    }
}
