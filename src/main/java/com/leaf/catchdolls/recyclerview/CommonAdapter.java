/*
 * Narrows MultiItemTypeAdapter to a single layout. It registers one delegate that accepts every
 * item and forwards binding to the subclass's convert.
 */
package com.leaf.catchdolls.recyclerview;

import android.content.Context;

import com.leaf.catchdolls.recyclerview.base.ItemViewDelegate;
import com.leaf.catchdolls.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 单一布局的列表适配器
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Accepting every item makes this the only view type, key 0 in the manager.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                // The qualified call reaches the outer abstract method. An unqualified convert
                // would call this delegate's own method and recurse forever.
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
