/* Stand-in for the legacy WeChat SDK's PayResp (com.tencent.mm.sdk, not served by any registry): the outcome of a PayReq. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String prepayId;

    public String extData;
}
