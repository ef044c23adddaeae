/* Replacement for SmartRefreshLayout 1.x's RefreshLayout interface (small working version): what listeners get back to end a refresh or load-more. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    boolean autoRefresh();

    boolean autoLoadMore();
}
