/*
 * Pages through a list of UserPicBean pictures in a ViewPager, starting at the "index" extra. One
 * inflated view is created per picture. Images load lazily: the current page loads when it is
 * shown or scrolling settles, and getNextTwoPic preloads the two pages after it. The title shows
 * the position as "n/total p".
 */
package com.leaf.catchdolls.backpack.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.adapter.GalleyAdapter;
import com.leaf.catchdolls.backpack.model.UserPicBean;
import com.leaf.catchdolls.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleyActivity extends BaseActivity {


    @BindView(R.id.vp)
    ViewPager vp;


    protected GalleyAdapter mAdapter;
    protected List<UserPicBean> mDataList = new ArrayList<>();
    protected List<View> mViews = new ArrayList<>();


    /**
     * mCurrentPosition tracks the selected page and drives both loading and the title.
     */
    protected int mCurrentPosition;
    protected int mShownPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_galley);
        ButterKnife.bind(this);
        initData();
        initView();
    }

    public void initData() {
        // The list comes from the "data" extra; "from" set to 1 drops its first element before the
        // pages are built.
        mDataList = (ArrayList) getIntent().getSerializableExtra("data");
        mCurrentPosition = getIntent().getIntExtra("index", 0);

        if (getIntent().getIntExtra("from", 0) == 1) {
            mDataList.remove(0);
        }
    }

    @Override
    public void initView() {
        txtTitle.setTextColor(Color.WHITE);
        showBackBtn();
        initViewPager();
    }

    protected View createGalleyView() {
        return LayoutInflater.from(GalleyActivity.this).inflate(R.layout.item_galley, null);
    }

    private void initViewPager() {

        // One page view is made per picture, so mViews and mDataList keep the same size and share
        // indexes.
        for (UserPicBean bean : mDataList) {
            mViews.add(createGalleyView());
        }

        mAdapter = new GalleyAdapter(mViews);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // A 1-based position is shown, so page 0 of 5 pictures gives the title "1/5p".
                setTitle(mCurrentPosition + 1 + "/" + (mDataList.size()) + "p");
                getNextTwoPic();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        showPic(mCurrentPosition);
                        break;
                }
            }
        });
        vp.setAdapter(mAdapter);
        vp.setCurrentItem(mCurrentPosition);

        // Posted so the first title, load and preload run after the pager has been laid out, since
        // no page-selected event fires for the starting item.
        vp.post(new Runnable() {
            @Override
            public void run() {
                setTitle(mCurrentPosition + 1 + "/" + (mDataList.size()) + "p");
                showPic(mCurrentPosition);
                getNextTwoPic();
            }
        });
    }

    protected void showPic(int position) {
        ImageView imageView = (ImageView) mViews.get(position).findViewById(R.id.iv);
        String url = mDataList.get(position).imgurl;
        // Glide is started only when the ImageView has no drawable yet, so revisiting a page does
        // not reload it.
        if (imageView.getDrawable() == null) {
            Glide.with(self()).load(url).into(imageView);
        }
        mShownPosition = position;
    }

    // Preloads the two pictures after the current one
    protected void getNextTwoPic() {
        // Preloading needs two pages after the current one: with 5 views, position 2 gives 5 - 2 =
        // 3 > 2 and loads pages 3 and 4, while position 3 gives 2 and preloads nothing.
        if (mViews.size() - mCurrentPosition > 2) {
            for (int i = mCurrentPosition + 1; i < mCurrentPosition + 3; i++) {
                ImageView imageView = (ImageView) mViews.get(i).findViewById(R.id.iv);
                String url = mDataList.get(i).imgurl;
                if (imageView.getDrawable() == null) {
                    Glide.with(self()).load(url).into(imageView);
                }
            }
        }
    }
}
