/*
 * Wraps an existing view in a layer that switches between loading, empty, error and content
 * states, on top of the pull-to-refresh layout it inherits. The constructor puts this layout in
 * the wrapped view's place in its parent and moves the view into the content container. It then
 * stacks the four state views inside one RelativeLayout. The show methods make one of the four
 * visible, or none, by setting the visibility of each.
 */
package com.leaf.catchdolls.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.leaf.catchdolls.R;

/**
 * T only types the view passed to the constructor.
 */
public class ProxyLayout<T extends View> extends PullToRefreshRecycleLayout {

   public ProxyLayout(Context context, T view) {
      super(context);

      //总计有loadingView emptyView errorView contentView四个view
      //保证上面所有的状态中包裹两个或以上子View的ViewGroup
      RelativeLayout superParent = new RelativeLayout(getContext());
      // superParent is added after the views the superclass inflated, so in this FrameLayout it is
      // drawn above them.
      addView(superParent, getParams());

      setBackgroundResource(R.color.common_colorBg);

      contentView = new RelativeLayout(getContext());
      emptyView = new EmptyView(getContext());
      errorView = new ErrorView(getContext());
      loadingView = new LoadingView(getContext());

      // The four views are not attached yet; this only sets their visibility, so once they are
      // added below, content shows and the other three are hidden.
      showContentView();

      //先将本层级中的view移除 并将本视图插入其中再将view加入
      ViewGroup oldParent = (ViewGroup) view.getParent();
      if (oldParent != null) {
         // The proxy takes the view's old index. For example, a view at index 2 leaves its parent
         // and the proxy goes in at index 2, so sibling order is kept.
         int index = oldParent.indexOfChild(view);
         oldParent.removeView(view);
         oldParent.addView(this, index);
      }
      // The view's params are read before they are replaced, so the proxy inherits the size and
      // rules the view had in its old parent; a view with no params gives MATCH_PARENT on both
      // axes.
      ViewGroup.LayoutParams LP = view.getLayoutParams();
      if (LP == null) {
         LP = getParams();
      }
      view.setLayoutParams(getParams());
      setLayoutParams(LP);
      contentView.addView(view);

      //ViewGroup的层数控制是先添加的放在最底层
      superParent.addView(loadingView, getParams());
      superParent.addView(emptyView, getParams());
      superParent.addView(contentView, getParams());
      superParent.addView(errorView, getParams());
   }

   public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
      if (contentView != null) {
         contentView.addView(view, layoutParams);
      }
   }

   public void addContentView(View view) {
      if (contentView != null) {
         contentView.addView(view);
      }
   }

   public void showNoneView() {
      if (loadingView != null) {
         loadingView.setVisibility(GONE);
      }
      if (emptyView != null) {
         emptyView.setVisibility(GONE);
      }
      if (errorView != null) {
         errorView.setVisibility(GONE);
      }
      if (contentView != null) {
         contentView.setVisibility(GONE);
      }
   }

   public void showLoadingView() {
      if (loadingView != null) {
         loadingView.setVisibility(VISIBLE);
      }
      if (emptyView != null) {
         emptyView.setVisibility(GONE);
      }
      if (errorView != null) {
         errorView.setVisibility(GONE);
      }
      if (contentView != null) {
         contentView.setVisibility(GONE);
      }
   }

   /**
    * Overrides the inherited version, so it toggles only this layout's four state views and leaves
    * the inflated recycler and empty view as they are.
    */
   @Override
   public void showEmptyView() {
      if (loadingView != null) {
         loadingView.setVisibility(GONE);
      }
      if (emptyView != null) {
         emptyView.setVisibility(VISIBLE);
      }
      if (errorView != null) {
         errorView.setVisibility(GONE);
      }
      if (contentView != null) {
         contentView.setVisibility(GONE);
      }
   }

   public void showErrorView() {
      if (loadingView != null) {
         loadingView.setVisibility(GONE);
      }
      if (emptyView != null) {
         emptyView.setVisibility(GONE);
      }
      if (errorView != null) {
         errorView.setVisibility(VISIBLE);
      }
      if (contentView != null) {
         contentView.setVisibility(GONE);
      }
   }

   @Override
   public void showContentView() {
      if (loadingView != null) {
         loadingView.setVisibility(GONE);
      }
      if (emptyView != null) {
         emptyView.setVisibility(GONE);
      }
      if (errorView != null) {
         errorView.setVisibility(GONE);
      }
      if (contentView != null) {
         contentView.setVisibility(VISIBLE);
      }
   }

   private RelativeLayout contentView;
   private EmptyView emptyView;
   private ErrorView errorView;
   private LoadingView loadingView;

   private ViewGroup.LayoutParams getParams() {
      return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
   }
}
