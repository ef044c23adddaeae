package com.leaf.catchdolls.backpack.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.leaf.catchdolls.R;

/**
 * Binds MyCoinActivity's views and click handlers to the layout; every lookup is required and
 * fails fast if the id is missing or of the wrong type.
 */
public class MyCoinActivity_ViewBinding implements Unbinder {
  private MyCoinActivity target;

  private View layoutWeekCoinView;
  private View layoutMonthCoinView;

  @UiThread
  public MyCoinActivity_ViewBinding(MyCoinActivity target) {
    // Without an explicit root, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCoinActivity_ViewBinding(final MyCoinActivity target, View source) {
    this.target = target;

    View view;
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.ivWeek = Utils.findRequiredViewAsType(source, R.id.iv_week, "field 'ivWeek'", ImageView.class);
    target.tvGivepercent = Utils.findRequiredViewAsType(source, R.id.tv_givepercent, "field 'tvGivepercent'", TextView.class);
    target.tvTotalcount = Utils.findRequiredViewAsType(source, R.id.tv_totalcount, "field 'tvTotalcount'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvGivecount = Utils.findRequiredViewAsType(source, R.id.tv_givecount, "field 'tvGivecount'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    // The week and month cards share target.onClick; the View is kept so unbind can detach the
    // listener.
    view = Utils.findRequiredView(source, R.id.layout_week_coin, "field 'layoutWeekCoin' and method 'onClick'");
    target.layoutWeekCoin = Utils.castView(view, R.id.layout_week_coin, "field 'layoutWeekCoin'", LinearLayout.class);
    layoutWeekCoinView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap cannot start two orders.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivMonth = Utils.findRequiredViewAsType(source, R.id.iv_month, "field 'ivMonth'", ImageView.class);
    target.tvGivepercentMonth = Utils.findRequiredViewAsType(source, R.id.tv_givepercent_month, "field 'tvGivepercentMonth'", TextView.class);
    target.tvTotalcountMonth = Utils.findRequiredViewAsType(source, R.id.tv_totalcount_month, "field 'tvTotalcountMonth'", TextView.class);
    target.tvPriceMonth = Utils.findRequiredViewAsType(source, R.id.tv_price_month, "field 'tvPriceMonth'", TextView.class);
    target.tvGivecountMonth = Utils.findRequiredViewAsType(source, R.id.tv_givecount_month, "field 'tvGivecountMonth'", TextView.class);
    target.durationMonth = Utils.findRequiredViewAsType(source, R.id.duration_month, "field 'durationMonth'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_month_coin, "field 'layoutMonthCoin' and method 'onClick'");
    target.layoutMonthCoin = Utils.castView(view, R.id.layout_month_coin, "field 'layoutMonthCoin'", LinearLayout.class);
    layoutMonthCoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCoinActivity target = this.target;
    // Unbinding twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBalance = null;
    target.ivWeek = null;
    target.tvGivepercent = null;
    target.tvTotalcount = null;
    target.tvPrice = null;
    target.tvGivecount = null;
    target.duration = null;
    target.layoutWeekCoin = null;
    target.ivMonth = null;
    target.tvGivepercentMonth = null;
    target.tvTotalcountMonth = null;
    target.tvPriceMonth = null;
    target.tvGivecountMonth = null;
    target.durationMonth = null;
    target.layoutMonthCoin = null;
    target.recycler = null;
    target.swipeRefreshLayout = null;

    // Listeners are cleared so the views no longer hold the anonymous classes that reference the
    // activity.
    layoutWeekCoinView.setOnClickListener(null);
    layoutWeekCoinView = null;
    layoutMonthCoinView.setOnClickListener(null);
    layoutMonthCoinView = null;
  }
}
