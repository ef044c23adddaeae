/*
 * Backs a grid of another player's prizes, one cell per list item, showing its name and image.
 * Recycled cells are reused rather than inflated again.
 */
package com.leaf.catchdolls.backpack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.SpoilsBean;

import java.util.List;

/**
 * Another player's prizes: one grid cell per SpoilsBean with its image and name.
 */
public class SpoilsOtherAdapter extends BaseAdapter {

    private final List<SpoilsBean> mList;
    private final Context mContext;

    public SpoilsOtherAdapter(List<SpoilsBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SpoilsBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is offered. Otherwise the old cell is
        // filled again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spoils_other, parent, false);
        }
        SpoilsBean bean = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.name);
        // Glide's into on a reused ImageView replaces any earlier load, so a recycled cell does
        // not show the previous prize's image.
        GlideApp.with(mContext).load(bean.imgurl).placeholder(R.drawable.personal_pic_default_bg)
                .into((ImageView) convertView.findViewById(R.id.iv_pic));
        return convertView;
    }
}
