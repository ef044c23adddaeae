/*
 * Hosts the four bottom tabs. Each MenuTabView is paired by index with a TabMenu value and a page
 * slot. A click goes through showIndexPage, which hides the current page and then adds or shows
 * the chosen one in R.id.fl_content. mCurrentIndex is the only record of which page is visible,
 * and the tab selection state is redrawn from it after each switch. Destroying the activity also
 * disconnects the home and sports socket managers.
 */
package com.leaf.catchdolls;

import android.os.Bundle;
import android.view.View;

import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseFragment;
import com.leaf.catchdolls.home.fragment.BackPackFragment;
import com.leaf.catchdolls.home.fragment.CompetitiveFragment;
import com.leaf.catchdolls.home.fragment.HomeFragment;
import com.leaf.catchdolls.home.fragment.RankListFragment;
import com.leaf.catchdolls.view.MenuTabView;
import com.leaf.catchdolls.websocket.WsHomeManager;
import com.leaf.catchdolls.websocket.WsSportsManager;

/**
 * 主界面: 底部四个标签(首页, 竞技, 排行, 背包)切换同一容器里的页面. 页面第一次选中时加入,
 * 之后只显示/隐藏, 所以各页的View一直保留.
 */
public class MainActivity extends BaseActivity {

    /**
     * Index 0 to 3 follows the order of tabIds in initView.
     */
    private final MenuTabView[] mTabViews = new MenuTabView[4];
    /**
     * Same index as mTabViews. A slot stays null until its tab is first selected, and after that
     * it holds the same page for the life of the activity.
     */
    private final BaseFragment[] mFragments = new BaseFragment[4];
    /**
     * -1 means no page is shown yet, so the first showIndexPage call skips the hide step.
     */
    private int mCurrentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public void initView() {
        // Index i links tabIds[i], TabMenu.values()[i] and newPage(i), so these three orders must
        // stay in step.
        int[] tabIds = {R.id.tab_home, R.id.tab_competitive, R.id.tab_rank, R.id.tab_mine};
        MenuTabView.TabMenu[] menus = MenuTabView.TabMenu.values();
        for (int i = 0; i < mTabViews.length; i++) {
            // A final copy is needed so that each listener captures its own tab index.
            final int index = i;
            mTabViews[i] = findViewById(tabIds[i]);
            mTabViews[i].setTab(menus[i]);
            mTabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIndexPage(index);
                }
            });
        }
        // Starts on the home page. Because mCurrentIndex is still -1, nothing is hidden first.
        showIndexPage(0);
    }

    private BaseFragment newPage(int index) {
        switch (index) {
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return CompetitiveFragment.newInstance();
            case 2:
                return RankListFragment.newInstance();
            // Index 3 lands here. showIndexPage rejects anything outside 0 to 3 before calling
            // this.
            default:
                return new BackPackFragment();
        }
    }

    /**
     * 选中第index个标签(0首页, 1竞技, 2排行, 3背包)
     */
    public void showIndexPage(int index) {
        // An out-of-range index, or a click on the tab already selected, returns here and leaves
        // the page and tabs unchanged.
        if (index < 0 || index >= mFragments.length || index == mCurrentIndex) {
            return;
        }
        if (mCurrentIndex >= 0) {
            hideFragment(mFragments[mCurrentIndex]);
        }
        if (mFragments[index] == null) {
            mFragments[index] = newPage(index);
            addFragment(R.id.fl_content, mFragments[index]);
        } else {
            showFragment(mFragments[index]);
        }
        // 立即执行, 之后的hide/show才能看到页面已加入
        getSupportFragmentManager().executePendingTransactions();
        mCurrentIndex = index;
        // Every tab is redrawn, so only the tab at the chosen index ends up selected.
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers are reached through getInstance, and their connections are closed when the
        // main screen is destroyed.
        WsHomeManager.getInstance().disconnect();
        WsSportsManager.getInstance().disconnect();
    }
}
