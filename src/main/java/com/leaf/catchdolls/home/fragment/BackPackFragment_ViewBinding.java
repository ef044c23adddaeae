/*
 * Binds the ListView field of a BackPackFragment to its view in the inflated layout, and the
 * required lookup throws if the view is absent. unbind clears the field and rejects a second call.
 */
package com.leaf.catchdolls.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.leaf.catchdolls.R;

public class BackPackFragment_ViewBinding implements Unbinder {
    private BackPackFragment target;

    @UiThread
    public BackPackFragment_ViewBinding(BackPackFragment target, View source) {
        this.target = target;

        target.lvBackpack = Utils.findRequiredViewAsType(source, R.id.lv_backpack, "field 'lvBackpack'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BackPackFragment target = this.target;
        // Calling unbind twice is an error, since target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvBackpack = null;
    }
}
