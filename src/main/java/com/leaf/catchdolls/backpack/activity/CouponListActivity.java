/*
 * Shows the user's cash coupons in three swipeable tabs: unused, used and expired. initTabLayout
 * builds one tab with a custom title view and one CouponListFragment for each title, passing the
 * tab index and the isFromOrder flag to each fragment. The ViewPager and TabLayout stay in step
 * both ways: a swipe selects the matching tab, and a tab tap restyles the titles and moves the
 * pager. The inner pager adapter shares the title and fragment lists and reads pages and titles
 * straight from them.
 */
package com.leaf.catchdolls.backpack.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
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
import butterknife.ButterKnife;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.fragment.CouponListFragment;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends BaseActivity {
        @BindView(R.id.vp)
    ViewPager mViewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    private CouponTypeAdapter mPagerAdapter;
    private List<String>      mTitleList;
    private List<CouponListFragment> mFragmentList;
    private boolean isFromOrder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_coupon_list);
        ButterKnife.bind(this);
        // Read before initView, because the flag is handed to every fragment created there.
        isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
        initView();
    }

    @Override
    public void initView() {
        setTitle("我的现金券");
        showBackBtn();
        // The order here is the tab order, and each index is also the first argument given to
        // CouponListFragment.newInstance.
        mTitleList = new ArrayList<>();
        mTitleList.add("未使用");
        mTitleList.add("已使用");
        mTitleList.add("已过期");

        mFragmentList = new ArrayList<>();
        initTabLayout();
    }

    private void initTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (!CollectionUtil.isEmpty(mTitleList)) {
            for (int i = 0; i < mTitleList.size(); i++) {
                // Tabs are added before the listener below exists, so selecting the first tab when
                // it is added fires no callback; getTabView therefore styles position 0 as
                // selected itself.
                TabLayout.Tab tab = tabLayout.newTab().setText(mTitleList.get(i));
                tabLayout.addTab(tab);
                tab.setCustomView(getTabView(i));

                // Fragments are created eagerly, one per title, so index i in mFragmentList
                // matches tab i.
                mFragmentList.add(CouponListFragment.newInstance(i, isFromOrder));
            }

            mPagerAdapter = new CouponTypeAdapter(this, getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // After this, the tab listener sets the pager to the page it already shows,
                    // which makes no change, so the two listeners do not loop.
                    tabLayout.getTabAt(position).select();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    updateTabView(tab, true);
                    // Reselecting the current tab goes to onTabReselected, which does nothing.
                    mViewPager.setCurrentItem(tab.getPosition());
                }

                @Override public void onTabUnselected(TabLayout.Tab tab) {
                    updateTabView(tab, false);
                }

                @Override public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /**
     * Serves the prebuilt fragments and titles from the activity's lists by position; the page
     * count is the fragment count, 3.
     */
    public class CouponTypeAdapter extends FragmentPagerAdapter {
        private Context          mContext;

        public CouponTypeAdapter(Context context, FragmentManager manager) {
            super(manager);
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
            //只需要返回一个标题即可
            return mTitleList.get(position);
        }
    }

    /**
     * Inflated without a parent. Position 0 gets the selected style (16sp, bold, 0xff333333) and
     * every other tab gets the unselected style (14sp, normal, 0xff999999), the same pairs that
     * updateTabView applies.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_textview);
        textView.setText(mTitleList.get(position));
        if (position == 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(0xff333333);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(0xff999999);
        }
        return view;
    }

    private void updateTabView(TabLayout.Tab tab, boolean isSelect) {
        if (isSelect) {
            // Assumes the tab has the custom view set in initTabLayout; the text is reset from
            // tab.getText(), which holds the same title.
            TextView title = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            title.setTextColor(0xff333333);
            title.setText(tab.getText());
        } else {
            TextView title = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            title.setTextColor(0xff999999);
            title.setText(tab.getText());
        }
    }
}
