/*
 * Pairs an order with its starting activity for the handler queue.
 */
package com.leaf.catchdolls.pay;

import android.app.Activity;

import java.lang.ref.WeakReference;

final class LeafPayRequest {

    final LeafPayOrder order;
    final WeakReference<Activity> activity;

    public LeafPayRequest(Activity activity, LeafPayOrder order) {
        // A weak reference, so a queued request does not keep the activity alive.
        this.activity = new WeakReference<Activity>(activity);
        this.order = order;
    }
}
