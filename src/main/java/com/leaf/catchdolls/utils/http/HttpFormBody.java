/*
 * URL-encoded form body. writeTo joins every map entry as key=value pairs separated by & and
 * writes the result as UTF-8 bytes, and getContentType names the matching type and charset.
 */
package com.leaf.catchdolls.utils.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单body: key=value&key=value, 键和值按UTF-8做URL编码
 */
class HttpFormBody extends HttpRequestBody {

    private static final String CHARSET = "UTF-8";

    private final Map<String, String> params;

    HttpFormBody(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void writeTo(DataOutputStream outputStream) throws IOException {
        if (params == null) {
            // A null map writes an empty body.
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // An & goes before every pair except the first, so {a=1, b=x y} becomes a=1&b=x+y. The
            // pair order follows the map's iteration order.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
            // A null value still sends its key with an empty value, as key=.
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        }
        outputStream.write(sb.toString().getBytes(CHARSET));
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }
}
