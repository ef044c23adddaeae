/*
 * Turns each ad bean into a full-size, center-cropped ImageView filled by Glide, showing a
 * placeholder while loading. The adapter reports clicks through a BannerLayout listener, which can
 * be set at any time because it is read only when a click happens.
 */
package com.leaf.catchdolls.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.model.ADBean;
import com.leaf.catchdolls.recyclerview.base.ViewHolder;
import com.leaf.catchdolls.view.BannerLayout;

import java.util.List;

/**
 * 首页广告轮播: 每条广告一张图, 点击时报告它在列表中的下标
 */
public class HomeBannerAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final Context mContext;
    private final List<ADBean> mList;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public HomeBannerAdapter(Context context, List<ADBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built in code rather than inflated. The RecyclerView layout params make each page fill
        // the banner.
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return ViewHolder.createViewHolder(mContext, imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Maps any adapter position onto the list, so with three ads position 4 shows ad 1.
        // getItemCount returns the list size, so positions here stay below it and index equals
        // position. An empty list never reaches this modulo because the count is 0.
        final int index = position % mList.size();
        ImageView imageView = (ImageView) holder.getConvertView();
        GlideApp.with(mContext).load(mList.get(index).imgurl).placeholder(R.drawable.home_banner_default_bg).into(imageView);
        // A fresh listener on every bind captures this bind's index and replaces the one left on a
        // recycled view.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerItemClickListener != null) {
                    onBannerItemClickListener.onItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields no items instead of throwing.
        return mList == null ? 0 : mList.size();
    }
}
