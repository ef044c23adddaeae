/*
 * Lists arena rooms and keeps their sign-up counts current. initView builds the adapter over
 * mDatas, starts the first HTTP fetch and opens the sports WebSocket keyed by the user id. A fetch
 * replaces the contents of mDatas, while SportsReceiveTextEvent messages update usercount in place
 * on the main thread through mHandler. Tapping a row sets game type 4 and opens GameDartActivity
 * with that room. MyCoinEvent stores the latest balance in mCoinInfo.
 */
package com.leaf.catchdolls.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.Constant;
import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.MyApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.Html5Activity;
import com.leaf.catchdolls.backpack.model.MyCoinInfo;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseEventFragment;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.event.MyCoinEvent;
import com.leaf.catchdolls.event.SportsReceiveTextEvent;
import com.leaf.catchdolls.game.GameDartActivity;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.model.SportsBean;
import com.leaf.catchdolls.model.UserInfo;
import com.leaf.catchdolls.recyclerview.CommonAdapter;
import com.leaf.catchdolls.recyclerview.MultiItemTypeAdapter;
import com.leaf.catchdolls.recyclerview.base.ViewHolder;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.RequestUtil;
import com.leaf.catchdolls.utils.SignUtil;
import com.leaf.catchdolls.websocket.WsSportsManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 竞技场
 */

public class CompetitiveFragment extends BaseEventFragment {
    private RecyclerView rvCompetitiveList;
    /**
     * The adapter is built on this same list instance, so updates must change its contents and
     * then notify, never assign a new list.
     */
    private List<SportsBean> mDatas = new ArrayList<>();
    private CommonAdapter<SportsBean> mAdapter;
    /**
     * Made in onCreate, so it posts to the main thread; it is cleared and nulled in onDestroy.
     */
    private Handler mHandler;
    /**
     * Holds the last balance received from MyCoinEvent; it is null until the first such event.
     */
    private MyCoinInfo mCoinInfo;

    public static CompetitiveFragment newInstance() {
        return new CompetitiveFragment();
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_competitive;
    }

    @Override
    public void initData() {
        RequestUtil.getMyCoin();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void initView(View view) {
        setTitle("竞技场");
        rvCompetitiveList = view.findViewById(R.id.rv_competitive_list);
        mAdapter = new CommonAdapter<SportsBean>(getContext(), R.layout.competitive_list_item, mDatas) {

            @Override
            protected void convert(ViewHolder viewHolder, SportsBean item, int position) {
                // This reads the room from mDatas at the given position, the same list the adapter
                // was given.
                SportsBean roomInfo = mDatas.get(position);
                ImageView backgroud = viewHolder.getView(R.id.img_cover);
                ImageView giftIcon = viewHolder.getView(R.id.img_prize);
                TextView giftText = viewHolder.getView(R.id.tv_prize);

                GlideApp.with(getContext()).load(roomInfo.imgurl).placeholder(R.drawable.competitive_home_card_default_bg).into(backgroud);
                viewHolder.setText(R.id.tv_name, roomInfo.name);
                viewHolder.setText(R.id.tv_count, roomInfo.usercount + "人报名");
                // A room with a null gift throws on the next line. The variable is final so the
                // click listener below can capture it.
                final SportsBean.GiftBean giftBean = roomInfo.gift;
                if (giftBean.gifttype == 1) {//金币
                    GlideApp.with(getContext()).load(R.drawable.competitive_prize_gold).into(giftIcon);
                    giftText.setVisibility(View.VISIBLE);
                    giftText.setTextColor(0xffaa4901);
                    viewHolder.setText(R.id.tv_prize, "+ " + giftBean.giftvalue);
                    // Clearing the listener matters because a recycled holder may still carry the
                    // detail-page listener from a physical prize row.
                    giftIcon.setOnClickListener(null);
                } else if (giftBean.gifttype == 2) {//娃娃券
                    GlideApp.with(getContext()).load(R.drawable.competitive_prize_golddoll_stamps).into(giftIcon);
                    giftText.setVisibility(View.VISIBLE);
                    giftText.setTextColor(0xff1676af);
                    viewHolder.setText(R.id.tv_prize, "+ " + giftBean.giftvalue);
                    giftIcon.setOnClickListener(null);
                } else {//实物
                    giftText.setVisibility(View.GONE);
                    GlideApp.with(getContext()).load(giftBean.imgurl).into(giftIcon);
                    giftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), Html5Activity.class);
                            // The detail page URL is the base constant followed by the gift id.
                            intent.putExtra("url", Constant.GIFT_DETAIL_URL + giftBean.giftid);
                            intent.putExtra("title", "奖品详情");
                            startActivity(intent);
                        }
                    });
                }
                // Types 1 and 2 both show the count with the same unit suffix, so a count of 10
                // shows as "10元". Type 3 shows a fixed share label, and any other type, such as 0,
                // keeps this default.
                String condition = "免费";
                if (1 == roomInfo.jionconditiontype) {
                    condition = roomInfo.jionconditioncount + "元";
                } else if (2 == roomInfo.jionconditiontype) {
                    condition = roomInfo.jionconditioncount + "元";
                } else if (3 == roomInfo.jionconditiontype) {
                    condition = "微信分享";
                }
                viewHolder.setText(R.id.tv_needcoin, "报名条件：" + condition);
            }
        };
        rvCompetitiveList.setAdapter(mAdapter);
        rvCompetitiveList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getContext(), GameDartActivity.class);
                SportsBean sportsBean = mDatas.get(position);
                // The shared game type is set to 4 before launching, matching the modeid 4 used in
                // the list request.
                Constant.setGameType(4);
                intent.putExtra("room", sportsBean);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The first fetch starts here, before the WebSocket is set up.
        startRefreshData();

        // The stored user must be non-null here, since its id is appended to the WebSocket URL.
        UserInfo userInfo = UserService.getInstance().getUserInfo();
        WsSportsManager.getInstance().init(Constant.WS_SPORTS_URL + userInfo.id, MyApp.getInstance());
        rvCompetitiveList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Takes the top of the first visible child, or 0 when the list is empty. A
                // negative top means that row is partly scrolled off, which turns pull-to-refresh
                // off so the gesture scrolls the list instead.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Returns true whether or not mCoinInfo has been received.
     */
    private boolean isEnough(SportsBean roomInfo) {
        if (mCoinInfo == null) {
            return true;
        }
        return true;
    }

    @Override
    public void startRefreshData() {
        Map<String, Object> params = new HashMap<>();
        // The query asks for mode 4 with typeids 0, and SignUtil turns it into signed request
        // parameters.
        params.put("modeid", 4);
        params.put("typeids", 0);
        RequestParams realParams = SignUtil.getRealParams(Constant.GAME_URL, params);
        x.http().get(realParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The anonymous TypeToken keeps the nested generic type so Gson can build the
                // typed rows.
                Type type = new TypeToken<BaseBean<BaseListBean<SportsBean>>>() {
                }.getType();
                BaseBean<BaseListBean<SportsBean>> listBaseBean = GsonUtils.fromJson(result, type);
                // Any nonzero errcode leaves the current list unchanged; the refresh still stops
                // in onFinished.
                if (listBaseBean.errcode == 0) {
                    updateUI(listBaseBean.data.rows);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The application context is used, so the toast works even if the fragment has
                // detached.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // This runs after success, error or cancel alike, so the refresh indicator always
                // stops.
                stopRefresh();
            }
        });
    }

    private void updateUI(List<SportsBean> rows) {
        // Clearing and refilling keeps the adapter's list instance. A null rows value leaves the
        // list empty.
        mDatas.clear();
        if (rows != null) {
            mDatas.addAll(rows);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void getEventBus(final SportsReceiveTextEvent event) {
        if (event != null) {
            // A default @Subscribe handler runs on the posting thread, so parsing and the adapter
            // update are moved onto mHandler's main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String result = event.result;
                    Log.e("SportsWBResult", result);
                    // The payload is a map of maps, and each inner map is keyed by room id. Gson
                    // turns untyped numbers into Double, hence the cast:
                    // {"a":{"12":{"usercount":3.0}}} sets room 12's usercount to 3.
                    HashMap<String, Object> map = GsonUtils.fromJson(result, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    if (mDatas != null && !mDatas.isEmpty()) {
                        Set<String> strings = map.keySet();
                        for (String s : strings) {
                            Map<String, Object> objectMap = (Map<String, Object>) map.get(s);
                            for (SportsBean sportsBean : mDatas) {
                                // Rooms whose id does not appear in an inner map keep their
                                // current count.
                                if (objectMap.get(String.valueOf(sportsBean.id)) != null) {
                                    sportsBean.usercount = ((Double) ((Map<String, Object>) objectMap.get(String.valueOf(sportsBean.id))).get("usercount")).intValue();
                                }
                            }
                        }
                    }
                    // The adapter is notified only while the fragment is attached.
                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Subscribe
    public void getEventBus(MyCoinEvent event) {
        if (event != null) {
            // A null coinInfo in the event overwrites any earlier balance.
            mCoinInfo = event.coinInfo;
        }
    }
}
