/*
 * Builds xUtils RequestParams for a URL. getRealRequestWithNoParams adds the current user's token
 * when there is one. getRealParams starts from that and adds each non-null map value as a body
 * parameter, converted with String.valueOf.
 */
package com.leaf.catchdolls.utils;

import com.leaf.catchdolls.context.UserService;

import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 请求参数: 每个非空参数以文本提交, 并附上用户令牌
 */
public final class SignUtil {

    public static RequestParams getRealParams(String url, Map<String, ?> params) {
        RequestParams requestParams = getRealRequestWithNoParams(url);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // A null value is skipped, so its key is not sent at all.
            if (entry.getValue() != null) {
                requestParams.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return requestParams;
    }

    public static RequestParams getRealRequestWithNoParams(String url) {
        RequestParams requestParams = new RequestParams(url);
        String token = UserService.getInstance().getToken();
        // When getToken returns null, the token field is left out of the request.
        if (token != null) {
            requestParams.addBodyParameter("token", token);
        }
        return requestParams;
    }
}
