/*
 * Keeps delegates in a sparse array keyed by the order they were added, so each delegate's key is
 * its view type. Both lookups scan from the last-added delegate backward, so a later delegate wins
 * when several accept the same item.
 */
package com.leaf.catchdolls.recyclerview.base;

import android.support.v4.util.SparseArrayCompat;

/**
 * 按视图类型管理ItemViewDelegate
 */
public class ItemViewDelegateManager<T> {
    private final SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        if (delegate != null) {
            // Keys run 0, 1, 2 in the order delegates are added. A null delegate is skipped and
            // leaves no gap in the keys.
            delegates.put(delegates.size(), delegate);
        }
        return this;
    }

    public int getItemViewType(T item, int position) {
        // Scanning backward gives later-registered delegates priority over earlier ones.
        for (int i = delegates.size() - 1; i >= 0; i--) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        // An item no delegate accepts fails here rather than falling back to a default layout.
        throw new IllegalArgumentException("No ItemViewDelegate matches position=" + position);
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public void convert(ViewHolder holder, T item, int position) {
        // Uses the same backward match as getItemViewType, so binding reaches the delegate that
        // chose the layout whenever both calls see the same item and position.
        for (int i = delegates.size() - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate matches position=" + position);
    }
}
