/*
 * Drives the home screen: a promotional banner, a notice line, game category tabs backed by a
 * pager of per-category grids, a new-message badge and a coin countdown. initView wires the title
 * buttons and the badge, then starts three requests: banner ads, game types and a refresh of
 * notice and coins. The game-type response builds the tabs and pager pages and then opens the home
 * WebSocket. MyCoinEvent deliveries restart a one-second countdown that shares currentSeconds and
 * mHandler with CountDownRunnable, and onPause and onStop halt it. A local broadcast receiver sets
 * the badge, and onDestroy unregisters it.
 */
package com.leaf.catchdolls.home.fragment;

import com.leaf.catchdolls.Constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.MyApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.MsgListActivity;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.model.MyCoinInfo;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseEventFragment;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.event.MyCoinEvent;
import com.leaf.catchdolls.home.adapter.HomeBannerAdapter;
import com.leaf.catchdolls.model.ADBean;
import com.leaf.catchdolls.model.ADList;
import com.leaf.catchdolls.model.GameTypeBean;
import com.leaf.catchdolls.model.GameTypeList;
import com.leaf.catchdolls.model.UserInfo;
import com.leaf.catchdolls.utils.CollectionUtil;
import com.leaf.catchdolls.utils.CommonUtil;
import com.leaf.catchdolls.utils.GameUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.RequestUtil;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;
import com.leaf.catchdolls.utils.SignUtil;
import com.leaf.catchdolls.view.BannerLayout;
import com.leaf.catchdolls.view.CustomMarqueeTextView;
import com.leaf.catchdolls.websocket.WsHomeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeFragment extends BaseEventFragment {

    @BindView(R.id.recycler)
    BannerLayout recyclerBanner;
    @BindView(R.id.vp)
    ViewPager mGameViewPager;
    @BindView(R.id.iv_new_msg)
    ImageView ivNewMsg;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.tv_notice)
    CustomMarqueeTextView tvNotice;
    @BindView(R.id.rl_countdown)
    RelativeLayout rlCountDown;
    @BindView(R.id.tv_countdown)
    TextView tvCountDown;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    private HomeBannerAdapter homeBannerAdapter;
    private GameTypeAdapter mGamePagerAdapter;
    /**
     * Created with the fragment, so countdown ticks run on the looper of the thread that built the
     * fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * At most one tick chain is pending at a time, because startCountDown always clears the
     * previous runnable before posting a new one.
     */
    private CountDownRunnable countDownRunnable;
    private List<GameTypeBean> mGameTypeList;
    private LocalBroadcastManager lbm;
    private BroadcastReceiver mMsgReceiver;

    private List<GameGridFragment2> mGameFragmentList;

    /**
     * Filled only by the banner response, and the banner adapter and click listener index into
     * this same list.
     */
    private List<ADBean> bannerList;

    /**
     * Remaining seconds shown in the countdown; set by setCountDown and decremented by
     * CountDownRunnable once per tick.
     */
    private int currentSeconds = 0;

    public HomeFragment() {
        super();
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /*******************************countDown********************************/
    private void startCountDown() {
        // Removing any pending tick first keeps two chains from decrementing currentSeconds at
        // double speed.
        stopCountDown();
        // Always true here, since stopCountDown nulls the field, so each start builds a fresh
        // runnable.
        if (countDownRunnable == null) {
            countDownRunnable = new CountDownRunnable();
        }
        // The first decrement happens one second after start; until then the value set by
        // setCountDown stays on screen.
        mHandler.postDelayed(countDownRunnable, 1000);
    }

    private void stopCountDown() {
        if (countDownRunnable != null) {
            mHandler.removeCallbacks(countDownRunnable);
            countDownRunnable = null;
        }
    }

    private class CountDownRunnable implements Runnable {
        @Override
        public void run() {
            // Each tick stores the new value through GameUtil before deciding whether to continue.
            // For example, starting from 3, the screen shows 2, then 1, and the third tick reaches
            // 0 and hides the panel.
            currentSeconds--;
            GameUtil.getInstance().storeRemainTime(getContext(), currentSeconds);
            if (currentSeconds > 0) {
                rlCountDown.setVisibility(View.VISIBLE);
                tvCountDown.setText(CommonUtil.convertSecondsToTime(currentSeconds));
                // Reposts itself to keep ticking; the chain ends only through the else branch or
                // stopCountDown.
                mHandler.postDelayed(this, 1000);
            } else {
                rlCountDown.setVisibility(View.INVISIBLE);
                tvCountDown.setText("");
                // No tick is pending at this point, so this just drops the runnable reference so
                // the next start creates a new one.
                stopCountDown();
            }
        }
    }

    @Override
    public void initData() {
        bannerList = new ArrayList<>();
        mGameFragmentList = new ArrayList<>();
    }

    /**
     * Refreshes the notice and coins each time the fragment resumes. Together with the call at the
     * end of initView, this means both run on the first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        startRefreshData();
    }

    /**
     * Stops the ticking while the fragment is hidden; it resumes only when getEventBus or
     * setCountDown restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopCountDown();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCountDown();
    }

    @Override
    public void initView(View view) {
        setTitle("熊二抓娃娃");
        txtTitle.setTextColor(getResources().getColor(R.color.text_color_one));

        setRightImageBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivityCheckLogin(MyCoinActivity.class);
            }
        }, R.drawable.home_nav_ic_add);

        // Opening messages clears the stored NEWMSG flag and hides the badge, undoing what the
        // message receiver sets.
        setLeftImageBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivityCheckLogin(MsgListActivity.class);
                SharedPreferenceUtil.getInstance(getContext()).putBoolean("NEWMSG", false);
                ivNewMsg.setVisibility(View.INVISIBLE);
            }
        }, R.drawable.home_nav_ic_notice);

        // Restores the badge from the persisted flag so a message received while the view was gone
        // still shows.
        boolean newMsg = SharedPreferenceUtil.getInstance(getContext()).getBoolean("NEWMSG", false);
        if (newMsg) {
            ivNewMsg.setVisibility(View.VISIBLE);
        } else {
            ivNewMsg.setVisibility(View.INVISIBLE);
        }

        // A vertical offset of 0 means the app bar is fully expanded, so pull-to-refresh is only
        // possible from the top of the page.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    //根据状态关闭或者开启SwipeRefreshLayout的刷新状态
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        registerMsgReceiver();

        // init
        getBannerData();
        // Banner and game types load once per view creation; only the notice and coins are
        // refreshed again on later resumes.
        getGameType();
        startRefreshData();
    }

    @Override
    public void startRefreshData() {
        getNotice();
        RequestUtil.getMyCoin();
    }

    /**
     * 广告banner数据获取
     */
    private void getBannerData() {
        // Ad type "1" sorted by createtime descending supplies the banner rows, newest first.
        Map<String, Object> map = new HashMap<>();
        map.put("type", "1");
        map.put("field", "createtime");
        map.put("order", "DESC");

        RequestParams params = SignUtil.getRealParams(Constant.AD_URL, map);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<ADList> baseBean = GsonUtils.fromJson(result, new TypeToken<BaseBean<ADList>>() {
                }.getType());
                if (baseBean.ret == 0) {
                    if (baseBean.data != null && !CollectionUtil.isEmpty(baseBean.data.rows)) {
                        // bannerList is never cleared, so rows from this response are appended to
                        // whatever the list already holds.
                        bannerList.addAll(baseBean.data.rows);
                        // Short lists are doubled, for example 2 rows become 4 and 3 become 6, so
                        // the banner has at least four items.
                        if (bannerList.size() < 4) {
                            bannerList.addAll(baseBean.data.rows);
                        }
                        // Defers building the adapter to a later message on the current thread's
                        // looper instead of doing it inside the callback.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                homeBannerAdapter = new HomeBannerAdapter(getContext(), bannerList);
                                homeBannerAdapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // The position is an index into bannerList, which includes
                                        // the duplicated rows, so duplicates open the same ad.
                                        CommonUtil.adClickEvent(getContext(), HomeFragment.this, bannerList.get(position), "活动");
                                    }
                                });
                                recyclerBanner.setAdapter(homeBannerAdapter);
                                recyclerBanner.setAutoPlaying(true);
                            }
                        });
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
            }

        });
    }

    /**
     * 获取Notice
     */
    private void getNotice() {
        // Ad type "3" with the same newest-first sort supplies the notice line.
        Map<String, Object> map = new HashMap<>();
        map.put("type", "3");
        map.put("field", "createtime");
        map.put("order", "DESC");

        RequestParams params = SignUtil.getRealParams(Constant.AD_URL, map);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<ADList> baseBean = GsonUtils.fromJson(result, new TypeToken<BaseBean<ADList>>() {
                }.getType());
                if (baseBean != null && baseBean.data != null && baseBean.data.rows != null
                        && !baseBean.data.rows.isEmpty()) {
                    // Only the newest notice row is shown; its click opens the same ad handling as
                    // the banner.
                    final ADBean bean = baseBean.data.rows.get(0);
                    tvNotice.setText(bean.title);
                    tvNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.adClickEvent(getContext(), HomeFragment.this, bean, "公告");
                        }
                    });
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
                // Runs after success, error or cancel alike, so the pull-to-refresh indicator ends
                // in every case.
                stopRefresh();
            }
        });
    }

    /**
     * 获取游戏分类
     */
    private void getGameType() {
        RequestParams params = SignUtil.getRealRequestWithNoParams(Constant.GAME_TYPE_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<GameTypeList> baseBean = GsonUtils.fromJson(result, new TypeToken<BaseBean<GameTypeList>>() {
                }.getType());
                if (baseBean.ret == 0) {
                    // The tabs and pages are built only from this response, and only on ret 0.
                    mGameTypeList = baseBean.data.rows;
                    initTabLayout();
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

    private void initTabLayout() {
        // Looks the tab layout up again from the root view, overwriting the bound reference before
        // tabs are added.
        tabLayout = (TabLayout) mRootView.findViewById(R.id.tab_layout);
        // With no categories, no tabs, pages or pager listeners are set up, and the WebSocket is
        // not opened.
        if (!CollectionUtil.isEmpty(mGameTypeList)) {
            //添加游戏分类tab
            for (int i = 0; i < mGameTypeList.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab().setText(mGameTypeList.get(i).name);
                tabLayout.addTab(tab);
                // The custom view replaces the default tab text; getTabView pre-styles index 0 as
                // selected because the selection listener is only added after all tabs exist.
                tab.setCustomView(getTabView(i));

                // Page fragments are created in the same order as the tabs, so tab index i and
                // page index i refer to the same category id.
                mGameFragmentList.add(GameGridFragment2.newInstance(mGameTypeList.get(i).id));
            }

            mGamePagerAdapter = new GameTypeAdapter(getContext(),
                    getChildFragmentManager());
            mGameViewPager.setAdapter(mGamePagerAdapter);
            // Keeping every page alive means switching categories never recreates a grid fragment.
            mGameViewPager.setOffscreenPageLimit(mGameTypeList.size());

            mGameViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping the pager selects the matching tab, and the tab listener below moves
                    // the pager when a tab is tapped, keeping both indices equal.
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
                    mGameViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    updateTabView(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Opens the home WebSocket at the index URL with the current user's id appended, only
            // after the tabs exist.
            UserInfo userInfo = UserService.getInstance().getUserInfo();
            WsHomeManager.getInstance().init(Constant.WS_INDEX_URL + userInfo.id, MyApp.getInstance());
        }
    }

    /**
     * Inflates one tab label. Position 0 gets the selected style of 16sp bold dark text and every
     * other position gets 14sp normal grey, matching updateTabView.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);
        TextView mTab_name = (TextView) view.findViewById(R.id.tab_item_textview);
        mTab_name.setText(mGameTypeList.get(position).name);
        if (position == 0) {
            mTab_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTab_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTab_name.setTextColor(0xFF333333);
        } else {
            mTab_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mTab_name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTab_name.setTextColor(0xFF999999);
        }
        return view;
    }

    /**
     * Restyles an existing tab's custom label on select or unselect and rewrites its text from the
     * tab's own text.
     */
    private void updateTabView(TabLayout.Tab tab, boolean isSelect) {
        if (isSelect) {
            TextView mTab_name = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            mTab_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTab_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTab_name.setTextColor(0xFF333333);
            mTab_name.setText(tab.getText());
        } else {
            TextView mTab_name = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            mTab_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mTab_name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTab_name.setTextColor(0xFF999999);
            mTab_name.setText(tab.getText());
        }

    }

    @Subscribe
    public void getEventBus(MyCoinEvent event) {
        // Halts any running tick before the new remaining time replaces currentSeconds.
        stopCountDown();

        boolean showRemain = false;

        if (event != null) {
            MyCoinInfo data = event.coinInfo;
            if (data != null) {
                setRightBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goActivityCheckLogin(MyCoinActivity.class);
                    }
                }, "");
                title_btn_next.setTextColor(0xFFC26017);

                if (data.rightseconds > 0) {
                    showRemain = true;
                }
                setCountDown(data.rightseconds);
            }
        }
        // Re-applies visibility after setCountDown. A null event or coinInfo hides the panel, and
        // the countdown has already been stopped above.
        rlCountDown.setVisibility(showRemain? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the remaining seconds and shows them right away. For example, 90 shows 90 now, then 89
     * after the first one-second tick; 0 or less hides the panel and stops ticking.
     */
    private void setCountDown(int data) {
        currentSeconds = data;
        tvCountDown.setText(CommonUtil.convertSecondsToTime(currentSeconds));
        rlCountDown.setVisibility(data > 0 ? View.VISIBLE : View.INVISIBLE);
        if (currentSeconds > 0) {
            startCountDown();
        } else {
            stopCountDown();
        }
    }

    /**
     * Listens on the local broadcast manager only, for the action action_key_msg; each broadcast
     * shows the badge and persists NEWMSG so the badge survives view recreation.
     */
    private void registerMsgReceiver() {
        mMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "action_key_msg")) {
                    ivNewMsg.setVisibility(View.VISIBLE);
                    SharedPreferenceUtil.getInstance(getContext()).putBoolean("NEWMSG", true);
                }
            }
        };
        lbm = LocalBroadcastManager.getInstance(getContext());
        lbm.registerReceiver(mMsgReceiver, new IntentFilter("action_key_msg"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lbm != null) {
            lbm.unregisterReceiver(mMsgReceiver);
            lbm = null;
        }
    }

    /**
     * Serves the prebuilt category fragments by index; page count and titles come from the same
     * lists that initTabLayout fills.
     */
    public class GameTypeAdapter extends FragmentPagerAdapter {
        private Context mContext;

        public GameTypeAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            return mGameFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mGameFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mGameTypeList.get(position).name;
        }

    }

    /**
     * Switches the pager directly; the page-change listener then selects the matching tab.
     */
    public void showIndexPage(int index) {
        mGameViewPager.setCurrentItem(index);
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_home2;
    }

}
