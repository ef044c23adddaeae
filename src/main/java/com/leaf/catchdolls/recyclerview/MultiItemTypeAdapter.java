/*
 * Hands layout choice and binding to ItemViewDelegates kept in an ItemViewDelegateManager.
 * getItemViewType asks the manager which delegate claims an item. onCreateViewHolder inflates that
 * delegate's layout and attaches click handlers once per holder. onBindViewHolder has the
 * manager's matching delegate fill the holder. View types are the delegates' registration indexes,
 * so the type returned for an item leads back to the same delegate's layout.
 */
package com.leaf.catchdolls.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.catchdolls.recyclerview.base.ItemViewDelegate;
import com.leaf.catchdolls.recyclerview.base.ItemViewDelegateManager;
import com.leaf.catchdolls.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 多类型列表适配器. convert和点击回调收到的position是holder的adapter位置, 外面包了
 * HeaderAndFooterWrapper时包含头部.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;

    protected ItemViewDelegateManager<T> mItemViewDelegateManager = new ItemViewDelegateManager<>();
    protected OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // With no delegates registered, the adapter falls back to RecyclerView's default type 0.
        if (mItemViewDelegateManager.getItemViewDelegateCount() == 0) {
            return super.getItemViewType(position);
        }
        return mItemViewDelegateManager.getItemViewType(mDatas.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a key the manager itself returned, so it resolves to the delegate that
        // claimed the item.
        int layoutId = mItemViewDelegateManager.getItemViewDelegate(viewType).getItemViewLayoutId();
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, layoutId);
        // Listeners are attached once per holder, not on every bind. The position is read at click
        // time, so it follows moves, and it can be RecyclerView.NO_POSITION (-1) while a layout
        // change is pending.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false without a listener, so the long press is not consumed.
                return mOnItemClickListener != null
                        && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is fetched by this adapter's own position, while convert gets the holder's
        // adapter position. With one header, the first data item is read at 0 but convert receives
        // 1.
        mItemViewDelegateManager.convert(holder, mDatas.get(position), holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
