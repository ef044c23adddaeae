/*
 * WeChat pay parameters read by Gson from the server response, plus a locally set order number.
 */
package com.leaf.catchdolls.pay;

import com.google.gson.annotations.SerializedName;

final class WeiXinCredential {

    public String partnerid;

    public String appid;

    public String prepayid;

    public String noncestr;

    public String timestamp;

    /**
     * Maps the JSON key "package", which cannot be a Java field name.
     */
    @SerializedName("package")
    public String packageX;

    public String sign;

    public String orderNo;

}
