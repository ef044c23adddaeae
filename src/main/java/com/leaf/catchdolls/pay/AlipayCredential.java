/*
 * Holds the Alipay order string from the server and the app order number it pays for.
 */
package com.leaf.catchdolls.pay;

final class AlipayCredential {

    public String orderNo;

    public String orderInfo;


    public AlipayCredential() {

        orderInfo = "";

    }

    public AlipayCredential(String orderInfo){

        this.orderInfo = orderInfo;
    }
}
