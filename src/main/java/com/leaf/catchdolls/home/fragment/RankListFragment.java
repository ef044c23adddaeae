/*
 * Hosts the ranking screen as a two-tab pager, with one RankFragment for each tab. The tab index
 * is passed as that fragment's type, so tab 0 shows the game ranking and tab 1 the competition
 * ranking. A page listener and a tab listener keep the pager and TabLayout in step, and the tab
 * listener also restyles the custom tab views. The titles are built in initData, and initView
 * later uses them to create the tabs, fragments and adapter.
 */
package com.leaf.catchdolls.home.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseFragment;
import com.leaf.catchdolls.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends BaseFragment {

    private List<String> mTitleList;
    /**
     * Filled in tab order by initTabLayout; the pager adapter reads from it directly.
     */
    private List<RankFragment> mFragmentList;
    private RankAdapter mPagerAdapter;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.vp)
    ViewPager mViewPager;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_rank_list;
    }

    public static RankListFragment newInstance() {
        return new RankListFragment();
    }

    /**
     * The order of mTitleList sets the tab order, and a tab's index becomes the type of its
     * RankFragment.
     */
    @Override
    public void initData() {
        mTitleList = new ArrayList<>();
        mTitleList.add("抓娃娃大神");
        mTitleList.add("射箭排行");

        mFragmentList = new ArrayList<>();
    }

    @Override
    public void initView(View view) {
        setTitle("排行榜");

        txtTitle.setTextColor(getResources().getColor(R.color.text_color_one));

        initTabLayout(view);
    }

    private void initTabLayout(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // An empty title list leaves the screen with no tabs, no adapter and no listeners.
        if (!CollectionUtil.isEmpty(mTitleList)) {
            for (int i = 0; i < mTitleList.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab().setText(mTitleList.get(i));
                tabLayout.addTab(tab);
                // Each tab gets the same index as its fragment, which RankAdapter relies on when
                // mapping pages to tabs.
                tab.setCustomView(getTabView(i));
                mFragmentList.add(RankFragment.newInstance(i));
            }

            mPagerAdapter = new RankAdapter(getContext(), getChildFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping the pager selects the matching tab, which triggers onTabSelected
                    // below for the styling.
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
                    // Tapping a tab moves the pager. When the change came from a swipe the pager
                    // is already on this page, so the call does not move it again.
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
     * The first tab added becomes selected before the listener exists, so no onTabSelected fires
     * for it. Position 0 is therefore given the selected style here, and the others the unselected
     * style.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_rank_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_textview);
        textView.setText(mTitleList.get(position));

        if (position == 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(0xff000000);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(0xffaa4901);
        }

        return view;
    }

    /**
     * Applies the same two styles as getTabView, bold black 16sp when selected and normal 14sp in
     * the accent color otherwise, and sets the text again from the tab.
     */
    private void updateTabView(TabLayout.Tab tab, boolean select) {
        if (select) {
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(0xff000000);
            textView.setText(tab.getText());
        } else {
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(0xffaa4901);
            textView.setText(tab.getText());
        }
    }

    /**
     * Serves pages from mFragmentList and titles from mTitleList, so both lists must stay the same
     * length and in the same order.
     */
    public class RankAdapter extends FragmentPagerAdapter {
        private Context mContext;

        public RankAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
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

}
