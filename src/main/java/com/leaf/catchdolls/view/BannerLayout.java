/*
 * A horizontal RecyclerView carousel that wraps the caller's adapter in LoopAdapter. With two or
 * more items, LoopAdapter reports Integer.MAX_VALUE items and maps each position back by modulo.
 * mCurrentIndex holds the raw position: setAdapter starts it near the middle, mPlayTask advances
 * it every INTERVAL through mHandler, and the scroll listener resyncs it after each snap. Touch,
 * attach and detach stop or restart the timer, and every restart goes through setAutoPlaying.
 */
package com.leaf.catchdolls.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 循环轮播图: 给它的适配器按真实条数绑定, 这里把位置取模后循环显示, 并每隔一段时间翻到下一页.
 * 触摸时暂停, 松手后继续.
 */
public class BannerLayout extends FrameLayout {
    /**
     * Delay in milliseconds between automatic page turns. It is also the wait after a restart
     * before the first turn.
     */
    private static final int INTERVAL = 4000;

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    /**
     * Bound to the looper of the thread that constructs the view, so mPlayTask runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    private RecyclerView.Adapter mAdapter;
    /**
     * Remembers the requested state, so touch release and reattach resume only if playing was
     * asked for.
     */
    private boolean isAutoPlaying;
    private int mCurrentIndex;

    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            // Pre-increment moves to the next raw position and the snap helper aligns the page.
            // The task then reposts itself for the next turn.
            mRecyclerView.smoothScrollToPosition(++mCurrentIndex);
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // PagerSnapHelper makes each fling or scroll settle on exactly one page.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // After a scroll settles, the fully visible page becomes the new index, so the
                    // next automatic turn continues from where the user left it. NO_POSITION means
                    // no item is fully shown and is ignored.
                    int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mCurrentIndex = position;
                    }
                }
            }
        });
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        // The RecyclerView always gets a fresh LoopAdapter over the new adapter and never the
        // caller's adapter directly.
        mRecyclerView.setAdapter(new LoopAdapter());
        int count = adapter.getItemCount();
        // 从中间一轮的第一条开始, 两个方向都能一直翻
        mCurrentIndex = count > 1 ? Integer.MAX_VALUE / 2 / count * count : 0;
        mRecyclerView.scrollToPosition(mCurrentIndex);
        // Re-arms the timer for the new item count without changing the requested playing state.
        setAutoPlaying(isAutoPlaying);
    }

    public void setAutoPlaying(boolean autoPlaying) {
        isAutoPlaying = autoPlaying;
        // Removing first leaves at most one pending post of mPlayTask, so repeated calls never
        // speed up the turns.
        mHandler.removeCallbacks(mPlayTask);
        // With zero or one item the carousel never turns by itself.
        if (isAutoPlaying && mAdapter != null && mAdapter.getItemCount() > 1) {
            mHandler.postDelayed(mPlayTask, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger going down cancels the pending turn, so the page does not move under the
            // touch.
            mHandler.removeCallbacks(mPlayTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling the touch restarts the timer with a full INTERVAL wait, and
            // only if auto play is on.
            setAutoPlaying(isAutoPlaying);
        }
        // The event still goes through normal dispatch, so the RecyclerView receives the swipe.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the timer whenever the view is attached to a window again.
        setAutoPlaying(isAutoPlaying);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the pending task from scrolling a view that is no longer in a
        // window.
        mHandler.removeCallbacks(mPlayTask);
        super.onDetachedFromWindow();
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 两条以上时条数取最大值, 第position条显示真实的第position % n条
     */
    private class LoopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            int count = mAdapter.getItemCount();
            // Integer.MAX_VALUE items let the list scroll almost endlessly in both directions from
            // the middle start. With 0 or 1 item the real count is kept, so a single page does not
            // scroll.
            return count > 1 ? Integer.MAX_VALUE : count;
        }

        @Override
        public int getItemViewType(int position) {
            // View type and binding both use position % count. For example, raw position
            // 1073741824 with 3 items maps to real item 1.
            return mAdapter.getItemViewType(position % mAdapter.getItemCount());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View holders come straight from the wrapped adapter, so it keeps full control of
            // inflation for each view type.
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            mAdapter.onBindViewHolder(holder, position % mAdapter.getItemCount());
        }
    }
}
