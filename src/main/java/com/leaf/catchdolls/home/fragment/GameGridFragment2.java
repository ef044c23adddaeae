/*
 * Shows a two-column grid of game cards, loaded either from the game list for one zone or from the
 * user's collection, depending on the type ID passed to newInstance. initData must run before
 * initView, because the adapter wraps mGameList and the request reads mTypeID. Results land in
 * mGameList through setData, and live room-status pushes that arrive through EventBus patch the
 * same list in place on the main thread. Tapping a card opens the screen that matches the game's
 * mode and game type, or the login screen if nobody is logged in.
 */
package com.leaf.catchdolls.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.Constant;
import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseFragment;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.event.HomeReceiveTextEvent;
import com.leaf.catchdolls.game.GameBalloonActivity;
import com.leaf.catchdolls.game.GameDollActivity;
import com.leaf.catchdolls.game.GameRoomActivity;
import com.leaf.catchdolls.model.GameBean;
import com.leaf.catchdolls.model.GameList;
import com.leaf.catchdolls.recyclerview.CommonAdapter;
import com.leaf.catchdolls.recyclerview.MultiItemTypeAdapter;
import com.leaf.catchdolls.recyclerview.base.ViewHolder;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A fragment that owns one list, one adapter and one handler, all tied to its lifecycle from
 * onCreate to onDestroy.
 */
public class GameGridFragment2 extends BaseFragment {

    RecyclerView rvGame;

    /******************************************************
     * 变量
     ******************************************************/
    private int mTypeID = -1; // -1 收藏夹，>=0 专区
    /**
     * Created in onCreate, so its runnables run on the thread that created the fragment. It is set
     * to null in onDestroy, after the EventBus subscription has been removed.
     */
    private Handler mHandler;

    /**
     * The adapter is built on this exact instance, so updates must change its contents rather than
     * replace the reference.
     */
    private List<GameBean> mGameList;
    private CommonAdapter<GameBean> mAdapter;

    /******************************************************
     * Android life cycles
     ******************************************************/

    public static GameGridFragment2 newInstance(int typeID) {
        GameGridFragment2 fragment = new GameGridFragment2();
        Bundle args = new Bundle();
        args.putInt("id", typeID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so status events are received for the whole
        // fragment lifetime, even while the view is gone.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != mHandler) {
            // Drops any queued status-update runnables so that none of them touch the list or
            // adapter after destroy.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /******************************************************
     * Override / Implement methods
     ******************************************************/

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_game_grid2;
    }

    @Override
    public void initData() {
        mGameList = new ArrayList<>();
        // The arguments bundle is read directly, so the fragment must be created through
        // newInstance. A bundle without "id" gives 0, which counts as zone 0, not as the
        // collection.
        mTypeID = getArguments().getInt("id");
    }

    @Override
    public void initView(View parentView) {

        rvGame = (RecyclerView) parentView.findViewById(R.id.rv_game);
        // Two cards per row.
        rvGame.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter must exist before the request starts, because setData calls
        // notifyDataSetChanged on it.
        initAdapter();
        rvGame.setAdapter(mAdapter);

        getGameList();
    }

    /******************************************************
     * 公有方法
     ******************************************************/

    public void setData(List<GameBean> gameList) {
        // The network reply can arrive after the fragment is detached; in that case the list and
        // the adapter are left alone.
        if (!isAdded()) {
            return;
        }
        mGameList.clear();
        // A null list is treated as empty, which clears the grid.
        if (null != gameList) {
            mGameList.addAll(gameList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /******************************************************
     * 网络请求
     ******************************************************/

    //  获取游戏列表
    private void getGameList() {

        RequestParams params = null;
        HashMap<String, Object> requestMap = new HashMap<>();

        // Zone mode sends the zone ID and the mode list "1,2" to the game URL. Collection mode
        // sends type 1 to the collection URL.
        if (mTypeID >= 0) {
            requestMap.put("typeids", mTypeID);
            if (AppCookie.isInReview()) {
                requestMap.put("modeid", "1,2");
            } else {
                requestMap.put("modeid", "1,2");
            }
            params = SignUtil.getRealParams(Constant.GAME_URL, requestMap);
        } else { // -1 收藏夹
            requestMap.put("type", 1);
            params = SignUtil.getRealParams(Constant.COLLECTION_URL, requestMap);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<GameList> baseBean =
                        GsonUtils.fromJson(result, new TypeToken<BaseBean<GameList>>() {
                        }.getType());
                // Any non-zero ret leaves the current grid unchanged, and nothing is shown to the
                // user.
                if (baseBean.ret == 0) {
                    setData(baseBean.data.rows);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context, so the toast still works if the fragment has been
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

    /******************************************************
     * EventBus
     ******************************************************/

    @Subscribe
    public void getEventBus(final HomeReceiveTextEvent event) {
        // EventBus may deliver on the posting thread, so all work below is handed to mHandler.
        if (null == event) {
            return;
        }

        // Running on the handler's thread keeps list mutation and adapter notification on the same
        // thread as the adapter's reads.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String result = event.result;
                Log.e("HomeWBResult", result);
                // Expected shape: each top-level key is a type ID mapping room-ID strings to
                // objects that hold status and usercount. Gson turns untyped JSON numbers into
                // Double, which is why the casts below use Double.
                HashMap<String, Object> infoMap = GsonUtils.fromJson(result,
                        new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                if (null != mGameList && !mGameList.isEmpty()) {
                    Set<String> typeIDSet = infoMap.keySet();
                    // Every type entry is matched against every game. If a room appears under
                    // several type keys, the last one iterated wins.
                    for (String typeID : typeIDSet) {
                        Map<String, Object> roomInfoMap = (Map) infoMap.get(typeID);
                        for (GameBean gameBean : mGameList) {
                            // A roomid of 0 falls back to the game id. For example, roomid 0 with
                            // id 12 looks up "12", and roomid 7 looks up "7".
                            int roomID = gameBean.roomid == 0 ? gameBean.id : gameBean.roomid;
                            String roomStr = String.valueOf(roomID);
                            // 拿到房间ID的对应信息。
                            if (null != roomInfoMap.get(roomStr)) {
                                try {
                                    Map<String, Object> singleRoomInfoMap = (Map) roomInfoMap.get(roomStr);
                                    gameBean.status = ((Double) singleRoomInfoMap.get("status")).intValue();
                                    gameBean.usercount = ((Double) singleRoomInfoMap.get("usercount")).intValue();
                                } catch (Exception e) {
                                    gameBean.status = 1; // 空闲中
                                    gameBean.usercount = 0;
                                }
                            }
                        }
                    }
                }
                // The list is still updated while detached, but the adapter is notified only while
                // the fragment is added.
                if (isAdded()) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /******************************************************
     * 内部帮助类
     ******************************************************/

    private void initAdapter() {
        mAdapter = new CommonAdapter<GameBean>(getContext(),
                R.layout.home_game_grid_item, mGameList) {

            @Override
            protected void convert(ViewHolder holder, GameBean item, int position) {

                // Reads from mGameList by position, which is the same list the adapter was given.
                final GameBean gameBean = mGameList.get(position);
                //图片
                ImageView imgCover = holder.getView(R.id.img_cover);
                Glide.with(getContext()).load(gameBean.imgurl).into(imgCover);
                //名称
                holder.setText(R.id.tv_name, gameBean.name);
                //动作
                holder.setText(R.id.tv_action, "");
                // Resets the action label's text and color on every bind, before the optional tag
                // overrides them.
                holder.setTextColor(R.id.tv_action, 0xFFC26017);
                try {
                    if (!TextUtils.isEmpty(gameBean.tag)) {
                        // The tag is a JSON string that is parsed per bind. A parse failure, or a
                        // tag with a null name or color, ends in the empty catch with the reset
                        // values kept.
                        GameBean.Tag tag = GsonUtils.fromJson(gameBean.tag, GameBean.Tag.class);
                        holder.setText(R.id.tv_action, tag.name);
                        String colorStr = tag.color;
                        // Only colors starting with "#" are applied. A 7-character "#RRGGBB" gets
                        // an opaque "ff" alpha inserted, giving "#ffRRGGBB"; other lengths go to
                        // Color.parseColor as they are. A bad color or tag JSON is swallowed by
                        // the catch; the reset above keeps a recycled card from showing the
                        // previous game's text and color.
                        if (colorStr.startsWith("#")) {
                            if (colorStr.length() == 7) {
                                colorStr = colorStr.replace("#", "#ff");
                            }
                            holder.setTextColor(R.id.tv_action, Color.parseColor(colorStr));
                        }
                    }
                } catch (Exception e) {
                }

                //模式
                ImageView imgMode = holder.getView(R.id.img_mode);
                // Speed, sports and any unknown mode all use the speed badge. Unknown modes are
                // also labelled as speed mode.
                switch (gameBean.modeid) {
                    //传统模式
                    case Constant.GAME_MODE_TRADITIONAL:
                        imgMode.setImageResource(R.drawable.home_card_label_traditional_bg);
                        holder.setText(R.id.tv_mode, "传统模式");
                        break;
                    //极速模式
                    case Constant.GAME_MODE_SPEED:
                        imgMode.setImageResource(R.drawable.home_card_label_speed_bg);
                        holder.setText(R.id.tv_mode, "极速模式");
                        break;
                    //竞技模式
                    case Constant.GAME_MODE_SPORTS:
                        imgMode.setImageResource(R.drawable.home_card_label_speed_bg);
                        holder.setText(R.id.tv_mode, "竞技模式");
                        break;

                    default:
                        imgMode.setImageResource(R.drawable.home_card_label_speed_bg);
                        holder.setText(R.id.tv_mode, "极速模式");
                        break;
                }

                //库存
                holder.setText(R.id.tv_person_count, "库存：" + gameBean.quantity);

                // quantity is a string; an empty, null or non-numeric value counts as no stock.
                // Stock text is shown only when the count is above 0.
                int quantity = 0;
                // Parsing fails for "" and for non-digits such as "5个", leaving quantity at 0.
                try {
                    quantity = Integer.parseInt(gameBean.quantity);
                } catch (NumberFormatException e) {
                }
                if (quantity > 0) {
                    holder.setViewVisible(R.id.tv_person_count, true);
                } else {
                    holder.setViewVisible(R.id.tv_person_count, false);
                }

                //参与人数
                holder.setText(R.id.tv_status, gameBean.playcount + "人参与");

                //难度
                List<ImageView> imgStars = new ArrayList<>(5);
                ImageView imgStar1 = holder.getView(R.id.star_1);
                ImageView imgStar2 = holder.getView(R.id.star_2);
                ImageView imgStar3 = holder.getView(R.id.star_3);
                ImageView imgStar4 = holder.getView(R.id.star_4);
                ImageView imgStar5 = holder.getView(R.id.star_5);

                imgStars.add(imgStar1);
                imgStars.add(imgStar2);
                imgStars.add(imgStar3);
                imgStars.add(imgStar4);
                imgStars.add(imgStar5);
                // Lights the first difficulty stars in orange and greys the rest. For example,
                // difficulty 3 gives stars 1 to 3 orange and 4 to 5 grey; values of 5 or more
                // light all five, and values of 0 or less light none.
                for (int i = 0; i < 5; i++) {
                    if (i < gameBean.difficulty) {
                        imgStars.get(i).setImageResource(R.drawable.home_card_ic_star_orange);
                    } else {
                        imgStars.get(i).setImageResource(R.drawable.home_card_ic_star_gray);
                    }
                }


            }
        };

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Without a login the tap only opens the login screen; no game screen is started.
                if (!UserService.getInstance().isLogin()) {
                    goActivity(LoginActivity.class);
                    return;
                }

                Intent intent = null;
                final GameBean gameBean = mGameList.get(position);

                // Traditional mode opens the room screen. Speed mode opens the doll screen for
                // game type 1 or the balloon screen for game type 2, storing that type in Constant
                // first. Sports mode, other modes and other speed game types leave intent null.
                if (gameBean.modeid == Constant.GAME_MODE_TRADITIONAL) {
                    intent = new Intent(getContext(), GameRoomActivity.class);
                } else if (gameBean.modeid == Constant.GAME_MODE_SPEED) {
                    if (gameBean.gametype == 1) {
                        Constant.setGameType(1);
                        intent = new Intent(getContext(), GameDollActivity.class);
                    } else if (gameBean.gametype == 2) {
                        Constant.setGameType(2);
                        intent = new Intent(getContext(), GameBalloonActivity.class);
                    }
                }

                // 没有对应的游戏页面时不跳转
                if (intent == null) {
                    return;
                }
                // The whole game record goes to the game screen under the "room" key.
                intent.putExtra("room", gameBean);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    // 获取游戏房间的状态的描述。
    private String getStatusStr(int status) {
        // Maps 1, 2 and 3 to their status labels; any other status returns null.
        String result = null;
        switch (status) {
            case 1: {
                result = "空闲中";
                break;
            }
            case 2: {
                result = "下架维护";
                break;
            }
            case 3: {
                result = "游戏中";
                break;
            }
        }
        return result;
    }
}
