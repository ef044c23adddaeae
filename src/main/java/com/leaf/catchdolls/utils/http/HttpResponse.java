/*
 * Result of one exchange: the status code, the message, the body bytes (null when the status
 * carries no body) and a header map that starts empty and is filled by LHttpClient after
 * construction.
 */
package com.leaf.catchdolls.utils.http;

import java.util.HashMap;
import java.util.Map;

/**
 * http response model
 */
public final class HttpResponse {
    public final int code;
    public final String message;
    public final byte[] data;
    public final Map<String, String> headers;

    public HttpResponse(int responseCode, String responseMessage, byte[] responseData) {
        this.code = responseCode;
        this.message = responseMessage;
        this.headers = new HashMap<>(8);
        this.data = responseData;
    }

    /**
     * True for codes 200 to 299, so 204 counts as success while 302 and 304 do not.
     */
    public boolean isSuccessful() {
        return this.code >= 200 && this.code < 300;
    }
}
