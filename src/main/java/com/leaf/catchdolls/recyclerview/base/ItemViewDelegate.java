/*
 * One RecyclerView item type: its layout, which items it claims, and how it binds one.
 */
package com.leaf.catchdolls.recyclerview.base;

/**
 * @param <T> 你的实体类
 */
public interface ItemViewDelegate<T>
{
    /**
     * ItemView 对应在layout布局
     */
    int getItemViewLayoutId();

    /**
     * 是否为我们需要的数据类型
     */
    boolean isForViewType(T item, int position);


    void convert(ViewHolder holder, T t, int position);

}
