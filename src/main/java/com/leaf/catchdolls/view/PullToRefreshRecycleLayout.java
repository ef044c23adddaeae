/*
 * Hosts a RecyclerView inside a SmartRefreshLayout inflated from common_layout_recycler, and turns
 * its pull gestures into DragListener callbacks. Pulling down to refresh calls drag2Downer and
 * pulling up to load more calls drag2Upper, each with this layout as the argument. Both gestures
 * start disabled and are turned on with setCanRefresh and setCanLoadMore. After handling a
 * callback, the caller ends the header and footer animations with dragFinish. showEmptyView and
 * showContentView swap between the inflated empty view and the recycler.
 */
package com.leaf.catchdolls.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.leaf.catchdolls.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class PullToRefreshRecycleLayout extends FrameLayout {
   public RecyclerView getRecyclerView() {
      return recyclerView;
   }

   /**
    * When no listener is set, the gestures still run but nothing is notified.
    */
   public interface DragListener {
      void drag2Downer(PullToRefreshRecycleLayout layout);

      void drag2Upper(PullToRefreshRecycleLayout layout);
   }

   public void setDragListener(DragListener dragListener) {
      this.dragListener = dragListener;
   }

   /**
    * Lighter, the default set during setup, puts a black accent on gray; Darker swaps the two
    * colors.
    */
   public enum ColorModel {Lighter, Darker}

   private DragListener dragListener;

   private SmartRefreshLayout refreshLayout;
   private ClassicsHeader classicsHeader;
   private ClassicsFooter classicsFooter;
   private RecyclerView recyclerView;
   private EmptyView emptyView;


   public PullToRefreshRecycleLayout(Context context) {
      super(context);
      init(context, null);
   }

   public PullToRefreshRecycleLayout(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
   }

   public PullToRefreshRecycleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init(context, attrs);
   }

   private void init(Context context, AttributeSet attrs) {
      // Inflating with this as root attaches the layout's views directly to this FrameLayout, and
      // the findViewById lookups in initSmartRefreshLayout rely on that.
      LayoutInflater.from(context).inflate(R.layout.common_layout_recycler, this);
      initSmartRefreshLayout();
   }

   private void initSmartRefreshLayout() {
      refreshLayout = findViewById(R.id.smart_refresh);
      // With auto load more off, drag2Upper fires only on a manual upward pull, not when the list
      // scrolls to its end.
      refreshLayout.setEnableAutoLoadMore(false);
      refreshLayout.setOnRefreshListener(new OnRefreshListener() {
         @Override
         public void onRefresh(RefreshLayout refreshLayout) {
            if (dragListener != null)
               dragListener.drag2Downer(PullToRefreshRecycleLayout.this);
         }
      });
      refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
         @Override
         public void onLoadMore(RefreshLayout refreshLayout) {
            if (dragListener != null)
               dragListener.drag2Upper(PullToRefreshRecycleLayout.this);
         }
      });
      setCanRefresh(false);
      setCanLoadMore(false);

      // The header and footer must exist before setLoaderColorMode, which colors both of them.
      classicsHeader = new ClassicsHeader(getContext());
      classicsFooter = new ClassicsFooter(getContext());

      refreshLayout.setRefreshHeader(classicsHeader);
      refreshLayout.setRefreshFooter(classicsFooter);
      refreshLayout.setEnableOverScrollBounce(true);
      refreshLayout.setEnableOverScrollDrag(true);
      setLoaderColorMode(ColorModel.Lighter);

      // Either lookup is null if the layout lacks the ID, and the show methods check for that.
      recyclerView = findViewById(R.id.recycler);
      emptyView = findViewById(R.id.emptyView);
   }

   public void setLoaderColorMode(ColorModel model) {
      if (model == ColorModel.Darker) {
         classicsHeader.setAccentColorId(R.color.common_colorGray);
         classicsHeader.setPrimaryColorId(R.color.common_colorBlack);
         classicsFooter.setAccentColorId(R.color.common_colorGray);
         classicsFooter.setPrimaryColorId(R.color.common_colorBlack);
      } else {
         classicsHeader.setAccentColorId(R.color.common_colorBlack);
         classicsHeader.setPrimaryColorId(R.color.common_colorGray);
         classicsFooter.setAccentColorId(R.color.common_colorBlack);
         classicsFooter.setPrimaryColorId(R.color.common_colorGray);
      }
   }

   public void setCanLoadMore(boolean can) {
      refreshLayout.setEnableLoadMore(can);
   }

   public void setCanRefresh(boolean can) {
      refreshLayout.setEnableRefresh(can);
   }

   private void drag2DownerFinish() {
      refreshLayout.finishRefresh();
   }

   private void drag2UpperFinish() {
      refreshLayout.finishLoadMore();
   }

   /**
    * Ends both states no matter which gesture fired, so one call works after either callback.
    */
   public void dragFinish() {
      drag2DownerFinish();
      drag2UpperFinish();
   }

   /**
    * Each show method sets one view to VISIBLE and the other to GONE, so only one of the recycler
    * and the empty view takes up space.
    */
   public void showEmptyView() {
      if (emptyView != null) {
         emptyView.setVisibility(VISIBLE);
      }
      if (recyclerView != null) {
         recyclerView.setVisibility(GONE);
      }
   }

   public void showContentView() {
      if (emptyView != null) {
         emptyView.setVisibility(GONE);
      }
      if (recyclerView != null) {
         recyclerView.setVisibility(VISIBLE);
      }
   }
}
