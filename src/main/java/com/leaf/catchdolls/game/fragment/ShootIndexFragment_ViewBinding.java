/*
 * Binds the shoot index TextView of a ShootIndexFragment to the view with that id in the given
 * layout, failing at once if the view is missing. unbind nulls the field and throws if called a
 * second time.
 */
package com.leaf.catchdolls.game.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.leaf.catchdolls.R;

public class ShootIndexFragment_ViewBinding implements Unbinder {
    private ShootIndexFragment target;

    @UiThread
    public ShootIndexFragment_ViewBinding(ShootIndexFragment target, View source) {
        this.target = target;

        target.tvShootIndex = Utils.findRequiredViewAsType(source, R.id.tv_shoot_index, "field 'tvShootIndex'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShootIndexFragment target = this.target;
        // Nulling target first makes any repeat call land here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvShootIndex = null;
    }
}
