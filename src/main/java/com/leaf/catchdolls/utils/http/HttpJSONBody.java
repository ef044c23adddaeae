/*
 * Request body that sends a JSON string as UTF-8 bytes and labels it application/json in the
 * Content-Type header.
 */
package com.leaf.catchdolls.utils.http;

import java.io.DataOutputStream;
import java.io.IOException;

class HttpJSONBody extends HttpRequestBody {

    private static final String CHARSET = "UTF-8";

    private final String jsonStr;

    HttpJSONBody(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    @Override
    public void writeTo(DataOutputStream outputStream) throws IOException {
        outputStream.write(jsonStr.getBytes(CHARSET));
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
