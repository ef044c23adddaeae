/*
 * Runs the balloon-shooting game screen: a Cocos2d-x surface is embedded in an Android layout
 * beside the player's profile, coin balance, a countdown and a strip of other players' avatars.
 * Native code reports events through the static methods near the end, which post EventBus events;
 * the subscribers re-post that work to mHandler. A game starts with a signed POST to the server,
 * then a WebSocket start. A native hit or miss sends an end request; on a hit, the result dialog
 * is shown and an award message is broadcast. Each new win rate, coin update or countdown tick is
 * pushed back to native through setParamToNative.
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
import com.leaf.catchdolls.event.GameBalloonEndEvent;
import com.leaf.catchdolls.event.GameReceiveTextEvent;
import com.leaf.catchdolls.event.GameStartEvent;
import com.leaf.catchdolls.event.MyCoinEvent;
import com.leaf.catchdolls.game.RankingWinnersActivity;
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

import java.util.ArrayList;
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

public class GameBalloonActivity extends GameBaseActivity {

	@BindView(R.id.ll_onlooks)
	LinearLayout llOnlooks;

	@BindView(R.id.iv_prize_exchange)
	ImageButton ivPrizeExchange;
	@BindView(R.id.iv_prize_ranking)
	ImageButton ivPrizeRanking;
	@BindView(R.id.iv_prize_detail)
	ImageButton ivPrizeDetail;
	@BindView(R.id.iv_prize_award)
	ImageButton ivPrizeAward;

	@BindView(R.id.iv_head)
	CircleImageView ivHead;
	@BindView(R.id.rl_name)
	RelativeLayout rlName;
	@BindView(R.id.rl_coin)
	RelativeLayout rlCoin;
	@BindView(R.id.btn_add) ImageView btnAdd;
	@BindView(R.id.btn_exchange) ImageView btnExchange;
	@BindView(R.id.tv_id)
	TextView tvId;
	@BindView(R.id.tv_name)
	TextView tvName;
	@BindView(R.id.tv_coupon)
	TextView tvCoupon;
	@BindView(R.id.tv_balance)
	TextView tvBalance;
	@BindView(R.id.tv_onlook_count) TextView tvOnlookCount;
	@BindView(R.id.tv_countdown) TextView tvCountDown;
	@BindView(R.id.rv_onlook) RecyclerView rvOnlook;
	@BindView(R.id.rl_countdown) RelativeLayout rlCountDown;

	/**
	 * Read from UserService in setCocosView. The WebSocket handler uses its id to leave the
	 * current user out of the watcher list.
	 */
	private UserInfo mUser;
	/**
	 * Taken from the "room" intent extra. Most methods read its fields without a check, so it must
	 * be present.
	 */
	private GameBean roomInfo;
	/**
	 * Set only by a successful start response. endGame does nothing while it is null.
	 */
	private GamePlayBean playBean;
	private GameEndBean endBean;
	private GameDetail mDetail;
	/**
	 * Main-thread handler created in setCocosView. The event subscribers post to it, so it must
	 * exist before any event arrives.
	 */
	private Handler mHandler;
	/**
	 * Players in the room other than the current user. It is created in initView and refilled in
	 * place, so the adapter bound to it sees each change.
	 */
	private List<RoomUserInfo.UsersBean> mUserList;
	private BaseAdapter<RoomUserInfo.UsersBean, BaseHolder> adapter;
	private MyCoinInfo myCoin;

	private GameResultFragment resultFragment;

	/**
	 * Last win rate taken from the room, the detail, the start response or the end response.
	 * Responses replace it only with a value of zero or more.
	 */
	private int winRate = 0;

	private Handler balloonCountDownHandler = new Handler();
	private BalloonCountDownRunnable countDownRunnable;
	/**
	 * Seconds left on the countdown. Each tick decrements it and stores it through GameUtil.
	 */
	private int currentSeconds =0;

	/**
	 * stopCountDown removes any pending tick and clears the runnable first, so each call makes a
	 * new runnable and only one chain of ticks runs.
	 */
	private void startCountDown() {
		stopCountDown();
		if(countDownRunnable ==null){
			countDownRunnable =new BalloonCountDownRunnable();
		}
		balloonCountDownHandler.postDelayed(countDownRunnable,1000);
	}

	private void stopCountDown() {
		if(countDownRunnable!=null){
			balloonCountDownHandler.removeCallbacks(countDownRunnable);
			countDownRunnable=null;
		}
	}

	/**
	 * Example: 90 shows the formatted time and makes the panel visible; the first tick runs one
	 * second later and leaves 89. Zero or less hides the panel and cancels ticking.
	 */
	private void setCountDown(int seconds) {
		currentSeconds = seconds;
		tvCountDown.setText(CommonUtil.convertSecondsToTime(seconds));
		rlCountDown.setVisibility( (seconds>0)?View.VISIBLE:View.INVISIBLE);
		if(seconds>0){
			startCountDown();
		}else {
			stopCountDown();
		}
	}

	/**
	 * Creates and attaches the adapter once. Later calls only notify it, because it already holds
	 * the same mUserList. convert loads each avatar by position from that list.
	 */
	private void initAdapter() {
		if (adapter == null){
			adapter = new BaseAdapter<RoomUserInfo.UsersBean, BaseHolder>(R.layout.item_onlook, mUserList) {
				@Override
				protected void convert(BaseHolder holder, int position) {
					RoomUserInfo.UsersBean user = mUserList.get(position);
					CircleImageView iv = holder.getView(R.id.iv_head);
					GlideUtil.loadHeadImage(Cocos2dxActivity.getContext(), iv, user.img);
				}
			};
			rvOnlook.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}


	@OnClick({R.id.iv_prize_exchange, R.id.iv_prize_ranking, R.id.iv_prize_detail, R.id.iv_prize_award, R.id.btn_add, R.id.btn_exchange})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_add:
				goActivity(MyCoinActivity.class);
				break;
			// The exchange icon and the exchange button both open the coupons screen.
			case R.id.iv_prize_exchange:case R.id.btn_exchange:
			goActivity(MyCouponsActivity.class);
			break;
			case R.id.iv_prize_ranking:
				goActivity(RankingWinnersActivity.class);
				break;
			case R.id.iv_prize_detail:
				CommonUtil.gotoGiftDetail(this,roomInfo.giftid);
				break;
			case R.id.iv_prize_award:
				goActivity(MySpoilsActivity.class);
				break;
		}
	}

	/**
	 * Called from setCocosView after mUser and roomInfo are set. The profile row is filled only
	 * for a logged-in user.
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

		if (UserService.getInstance().isLogin()) {
			loadHeadImage(this, ivHead, mUser.headimgurl);
			tvName.setText(mUser.nickname);
			tvId.setText("ID:"+ mUser.id);
		}
		// Must run before the first room-user message, which clears and refills this list.
		mUserList = new ArrayList<>();
		rvOnlook.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
	}

	/**
	 * Requests the balance. myCoin is set only in the MyCoinEvent subscriber below.
	 */
	private void getMyCoinInfo(){
		RequestUtil.getMyCoin();
	}

	/**
	 * Registers the payment receiver, which onDestroy unregisters.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("LeafPay.ACTION_PAY_FINISHED");
		registerReceiver(mPayReceiver, intentFilter);
	}

	final BroadcastReceiver mPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals("LeafPay.ACTION_PAY_FINISHED", intent.getAction())) {
				// A missing extra yields -1, so only an explicit 0 counts as a paid order and
				// triggers a balance refresh.
				int errCode = intent.getIntExtra("LeafPay.EXTRA_RESULT", -1);
				if (errCode == 0) {
					// 支付成功。
					getMyCoinInfo();
				}
			}
		}
	};

	/**
	 * Stops ticking, closes the socket and stops event delivery before clearing mHandler. This
	 * means no queued runnable runs against a destroyed screen.
	 */
	@Override
	public void onDestroy() {
		stopCountDown();
		WsGameManager.getInstance().disconnect();
		EventBus.getDefault().unregister(this);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (mPayReceiver != null) {
			unregisterReceiver(mPayReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only when the screen is finishing for good, not when it is just backgrounded.
		if (isFinishing())
			GameDollActivity.exit();
	}

	@Override
	public void onResume() {
		super.onResume();
		getMyCoinInfo();
		// Key "0002" holds the date of the last recorded page session. Start is reported only if
		// today is not stored yet.
		if(!SharedPreferenceUtil.getInstance(self()).getString("0002","").equals(DateUtils.getCurrentDate())) {
			TCAgent.onPageStart(this,"0002");

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(isFinishing()){
			// Ends the socket game only when leaving the screen, not on a plain pause.
			WsGameManager.getInstance().endGame();
		}
		// Reports the page end and stores today's date, so later resumes on the same day skip
		// tracking. onResume checks before this write, so start and end stay paired.
		if(!SharedPreferenceUtil.getInstance(self()).getString("0002","").equals(DateUtils.getCurrentDate())) {
			TCAgent.onPageEnd(this,"0002");
			SharedPreferenceUtil.getInstance(self()).putString("0002",DateUtils.getCurrentDate());
		}
	}

	@Subscribe
	public void getEventBus(final GameReceiveTextEvent event) {
		if (event != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String json = event.result;
					Log.e("RoomBalloonResult", json);
					try {
						AwardInfo awardInfo = GsonUtils.fromJson(json, AwardInfo.class);
						if (awardInfo.awardInfo != null) {
							startAwardAnimal(awardInfo);
						} else {
							RoomUserInfo userInfo = GsonUtils.fromJson(json, RoomUserInfo.class);
							if (userInfo.users != null) {
								List<RoomUserInfo.UsersBean> list = userInfo.users;
								// The count includes the current user. Example: three users, one
								// of them the player, show "3人\n在抓" with two avatars.
								tvOnlookCount.setText(list.size() + "人\n在抓");
								mUserList.clear();
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).id != mUser.id) {
										mUserList.add(list.get(i));
									}
								}
								initAdapter();
							}
							updateUI(userInfo.status);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Subscribe
	public void getEventBus(final GameBalloonEndEvent event) {
		if (event != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					endGame(event.isBroken);
					if (event.isBroken) {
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
					// Only game type 2 starts a game here; any other type is ignored.
					if (event.gameType == 2) {
						startGame();
					}
				}
			});
		}
	}

	/**
	 * Refuses to start until a balance has arrived, or if CommonUtil judges the coins and the
	 * stored remaining time too low for this room. On errcode 0 it keeps the play, adopts a
	 * returned rate of zero or more, starts the socket game and refreshes coins.
	 */
	private void startGame() {
		if (myCoin==null) {
			showToast("未能获取到您的金币余额，请稍候...");
			return;
		}
		if (!CommonUtil.isCoinEnough(roomInfo, GameUtil.getInstance().readRemainTime(getContext()))) {
			showToast("您的余额已不足,请先充值");
			goActivity(MyCoinActivity.class);
			return;
		}
		HashMap<String,Object> params = new HashMap<>();
		params.put("gameid",roomInfo.id);
		if(winRate>=0){
			params.put("winningrate",winRate);
		}

		RequestParams requestParams = SignUtil.getRealParams(Constant.GAME_START_URL,params);

		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				BaseBean<GamePlayBean> baseBean = GsonUtils.fromJson(result,new TypeToken<BaseBean<GamePlayBean>>(){}.getType());
				if (baseBean.errcode == 0) {
					playBean = baseBean.data;
					if(playBean.winningrate>=0){
						winRate = playBean.winningrate;
						setParamToNative();
					}
					WsGameManager.getInstance().startGame();
					getMyCoinInfo();
					Log.e("GameStartID","--->"+playBean.id);

				} else {
					// Errors are shown only when jionconditiontype is not 0, the value
					// setParamToNative passes to native as free entry. Errcode 60001 is treated as
					// an insufficient balance.
					if (roomInfo.jionconditiontype != 0) {
						if (baseBean.errcode == 60001) {
							showToast("您的余额已不足,请先充值");
							goActivity(MyCoinActivity.class);
						} else {
							showToast(baseBean.errmsg);
						}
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

	/**
	 * The order matters: views are bound and EventBus registered first. mHandler must exist before
	 * events arrive, and the room must be read before setParamToNative and the socket address use
	 * it.
	 */
	@Override
	public void setCocosView(Cocos2dxGLSurfaceView glSurfaceView,Cocos2dxEditBox editBox) {
		setContentView(R.layout.activity_game_balloon);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		initMediaPlayer(R.raw.shootballoon_bg);
		mHandler = new Handler();

		mUser = UserService.getInstance().getUserInfo();
		roomInfo = (GameBean) getIntent().getSerializableExtra("room");
		if(roomInfo!=null){
			winRate = roomInfo.winningrate;
		}
		setParamToNative();
		if (UserService.getInstance().isLogin()) {
			// Example: room 12 and user 345 give SERVER_HOST_HTTP + "/game-12/345", on channel
			// "game-12".
			String address = Constant.SERVER_HOST_HTTP + "/game-"+roomInfo.id+"/"+UserService.getInstance().getUserInfo().id;
			WsGameManager.getInstance().init(address,"game-"+roomInfo.id,this);
		}
		initView();
		mFrameLayout = (ResizeLayout) findViewById(R.id.fl_game);
		// The edit box is added before the GL surface in the game frame.
		mFrameLayout.addView(editBox);
		mFrameLayout.addView(glSurfaceView);

		getGameDetailInfo();
	}

	/**
	 * Records the play id in mPlayListId and sends is_catch as 1 for a hit or 0 for a miss. The
	 * response is used only on a hit: it gets the room's join type, the result dialog opens, the
	 * award is broadcast and any new rate is adopted.
	 */
	private void endGame(final boolean isBroken) {
		if(playBean==null){
			return;
		}
		mPlayListId.add(playBean.id);
		Log.e("GameEndID","--->"+playBean.id);
		HashMap<String,Object> params = new HashMap<>();
		params.put("gameid", roomInfo.id);
		params.put("playid", playBean.id);
		if (isBroken)
			params.put("is_catch", 1);
		else params.put("is_catch", 0);

		RequestParams requestParams = SignUtil.getRealParams(Constant.GAME_END_URL,params);

		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				endBean = GsonUtils.fromJson(result, GameEndBean.class);
				if (endBean != null) {
					if (isBroken) {
						endBean.jionconditiontype = roomInfo.jionconditiontype;
						showResultFragment();
						sendAwardMsg();
						if(endBean.winningrate>=0){
							winRate = endBean.winningrate;
							setParamToNative();
						}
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
	 * Reuses a single dialog instance and loads it with the latest endBean before showing it.
	 */
	public void showResultFragment() {
		if (resultFragment == null)
			resultFragment = new GameResultFragment();
		resultFragment.setResult(endBean, true);
		resultFragment.show(getSupportFragmentManager(), "result");
	}

	/**
	 * Loading starts here and stops in onFinished whatever the outcome. Until mDetail arrives,
	 * sendAwardMsg skips the broadcast.
	 */
	private void getGameDetailInfo() {
		startLoading();

		HashMap<String,Object> params = new HashMap<>();
		params.put("id",roomInfo.id);

		RequestParams requestParams = SignUtil.getRealParams(Constant.GAME_GET_URL,params);

		x.http().get(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDetail = GsonUtils.fromJson(result, GameDetail.class);
				if (mDetail != null) {
					if(mDetail.winningrate>=0){
						winRate = mDetail.winningrate;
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

	//Java调用本地方法，传递概率、剩余时间等参数
	public static native void setBalloonWinRate(int rate,int currentSeconds,boolean isJoinFree);



	//本地方法回调java，经EventBus转到主线程处理
	public static void setResultByNative(boolean isBroken) {
		// Static, so native code needs no activity reference. Each registered instance receives
		// the posted event.
		Log.w("isBroken",""+isBroken);
		GameBalloonEndEvent event = new GameBalloonEndEvent(isBroken);
		EventBus.getDefault().post(event);
	}

	/**
	 * Passes the type through unchanged; the subscriber acts only on type 2.
	 */
	public static void startGameByNative(int gameType){
		GameStartEvent event = new GameStartEvent(gameType);
		EventBus.getDefault().post(event);
	}

	@Subscribe
	public void getEventBus(final MyCoinEvent event) {
		boolean showCountDown = false;
		if (event != null) {
			myCoin = event.coinInfo;
			setParamToNative();
			showCountDown = myCoin.rightseconds>0;
			setCountDown(myCoin.rightseconds);
		}
		rlCountDown.setVisibility(showCountDown?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * Sends the rate, the stored remaining time (not currentSeconds) and whether the room is free
	 * entry. Example: rate 30, 120 stored seconds and type 0 send (30, 120, true).
	 */
	private void setParamToNative(){
		setBalloonWinRate(winRate,GameUtil.getInstance().readRemainTime(getContext()),roomInfo.jionconditiontype == 0);
		Log.d("打气球当前概率为：",String.valueOf(winRate));
	}

	/**
	 * Each tick decrements and stores the time so readRemainTime sees it. While time remains, it
	 * reschedules itself and pushes the new time to native. Example: 2 shows 1 on the next tick,
	 * then the tick after hides the panel and stops.
	 */
	private class BalloonCountDownRunnable implements Runnable{
		@Override
		public void run() {
			currentSeconds =  currentSeconds -1;
			GameUtil.getInstance().storeRemainTime(Cocos2dxActivity.getContext(),currentSeconds);
			if(currentSeconds>0){
				rlCountDown.setVisibility(View.VISIBLE);
				tvCountDown.setText(CommonUtil.convertSecondsToTime(currentSeconds));
				balloonCountDownHandler.postDelayed(this,1000);
				setParamToNative();
			}else {
				rlCountDown.setVisibility(View.INVISIBLE);
				tvCountDown.setText("");
				stopCountDown();
			}
		}
	}

	//广播推送场中奖励礼物
	private void sendAwardMsg() {
		// Builds a message with the detail's gift and the player's id, avatar and name. Its
		// awardInfo field is set, so the text handler above reads it as an award.
		if (mDetail == null) {
			return;
		}
		AwardInfo info = new AwardInfo();
		info.awardInfo = mDetail.gift;
		GameUserInfo userInfo = new GameUserInfo();
		userInfo.id = mUser.id;
		userInfo.img = mUser.headimgurl;
		userInfo.name = mUser.nickname;
		info.userInfo = userInfo;
		WsGameManager.getInstance().sendMessage(info);
	}
}
