/*
 * Binds the countdown TextView of a GameCountDownFragment to a view found by id in the inflated
 * layout. The lookup fails at once if the view is missing. unbind clears the field and may be
 * called only once.
 */
package com.leaf.catchdolls.game.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.leaf.catchdolls.R;

public class GameCountDownFragment_ViewBinding implements Unbinder {
    private GameCountDownFragment target;

    @UiThread
    public GameCountDownFragment_ViewBinding(GameCountDownFragment target, View source) {
        this.target = target;

        target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GameCountDownFragment target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCountDown = null;
    }
}
