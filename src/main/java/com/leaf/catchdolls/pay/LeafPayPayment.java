/*
 * Base for one payment attempt; subclasses report their outcome through LeafPayService.
 */
package com.leaf.catchdolls.pay;

import android.content.Context;

abstract class LeafPayPayment {

    final Context context;

    public LeafPayPayment(Context context) {
        this.context = context;
    }

    public abstract void pay();
}
