/*
 * Generic RecyclerView adapter that subclasses extend by implementing convert to bind one row.
 * Rows come either from an inflated layout resource or from a single supplied view. Holders are
 * built either as a plain BaseHolder or reflectively through a K constructor that takes a View.
 * The item count is the list size unless a positive pageSize was given, in which case that fixed
 * number is reported no matter how long the list is. Click and long-click listeners are attached
 * on every bind and report the bound position.
 */
package com.leaf.catchdolls.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class BaseAdapter<T,
        K extends BaseHolder> extends RecyclerView.Adapter<K> {
    protected int itemLayoutId;
    protected List<T> mList;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemClickListener mOnItemLongClickListener;
    private Class<K> kClass;
    private View itemLayoutView;
    /**
     * Stays -1 unless a pageSize constructor sets it; only a positive value overrides the list
     * size.
     */
    private int totalSize = -1;

    public BaseAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.itemLayoutId = layoutResId;
        this.mList = data;
    }

    public BaseAdapter(@LayoutRes int layoutResId, @Nullable List<T> data, int pageSize) {
        this.totalSize = pageSize;
        this.itemLayoutId = layoutResId;
        this.mList = data;
    }

    public BaseAdapter(@LayoutRes int layoutResId, @Nullable List<T> data, @Nullable Class<K> kClas) {
        this.itemLayoutId = layoutResId;
        this.mList = data;
        this.kClass = kClas;
    }

    public BaseAdapter(View layoutView, @Nullable List<T> data) {
        this.itemLayoutView = layoutView;
        this.mList = data;
    }

    public BaseAdapter(View layoutView, @Nullable List<T> data, int pageSize) {
        this.totalSize = pageSize;
        this.itemLayoutView = layoutView;
        this.mList = data;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // A positive layout id is inflated for each holder; the View-based constructors leave
        // itemLayoutId at 0, so the supplied view is returned instead.
        if (itemLayoutId > 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        } else {
            view = itemLayoutView;
        }
        K k = null;
        // Without kClass, the BaseHolder is cast unchecked to K. With kClass, the class needs a
        // public constructor taking a single View, and any reflection failure leaves k null.
        if (kClass == null) {
            k = (K) new BaseHolder(view);
        } else {
            try {
                Constructor constructor = kClass.getConstructor(View.class);
                k = (K) constructor.newInstance(view);
            } catch (Exception e) {

            }
        }
        return k;
    }

    @Override
    public void onBindViewHolder(K helper, final int position) {
        // New listeners are set on every bind, so each one reports the position of the latest
        // bind.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemClick(view, position);
                }
                // Returning false leaves the long press unconsumed, so the click listener can also
                // fire when the finger lifts.
                return false;
            }
        });
        convert(helper, position);
    }

    @Override
    public int getItemCount() {
        // For example, a pageSize of 10 reports 10 rows even with only 3 items, so convert must
        // handle positions past the list end. With no positive pageSize, the list size is used and
        // a null list has no rows.
        if (totalSize <= 0) {
            return mList == null ? 0 : mList.size();
        }
        return totalSize;
    }

    protected abstract void convert(K helper, int position);

    /**
     * Stores the given list reference, which is not copied, and redraws every row.
     */
    public void notifyDataListChanged(@Nullable List<T> data) {
        this.mList = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public OnItemClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    /**
     * The same callback type serves both clicks and long clicks.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
