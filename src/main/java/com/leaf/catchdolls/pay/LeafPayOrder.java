/*
 * Holds an immutable payment order: the order number, the payment type and the amount.
 */
package com.leaf.catchdolls.pay;

import android.text.TextUtils;

public final class LeafPayOrder {

    final String orderNo;

    final String payment;

    final double amount;


    /**
     * Can only be built through Builder, which checks the order number first.
     */
    private LeafPayOrder(Builder builder) {
        payment = builder.payment;
        orderNo = builder.orderNo;
        amount = builder.amount;
    }

    /**
     * Payment and amount are optional: payment defaults to null, which matches neither payment
     * type, and amount defaults to 0.0.
     */
    public static class Builder {

        String payment;

        String orderNo;

        double amount;



        public Builder(String orderNo) {
            this.orderNo = orderNo;
        }

        public Builder payment(String payment) {
            this.payment = payment;
            return this;
        }

        public Builder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public LeafPayOrder build() {
            // A null or empty order number is rejected here and never reaches the service.
            if (TextUtils.isEmpty(orderNo)) {
                throw new IllegalArgumentException("order no is empty");
            }
            return new LeafPayOrder(this);
        }
    }
}
