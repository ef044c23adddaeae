/*
 * Pages over a list of ready-made views. instantiateItem returns each view itself as its page key,
 * and isViewFromObject compares by identity.
 */
package com.leaf.catchdolls.backpack.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over views built by the caller, one page per view.
 */
public class GalleyAdapter extends PagerAdapter {

    private final List<View> mViews;

    public GalleyAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // Android's addView throws if the view already has a parent, so a view may only be added
        // to one container at a time.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
