/*
 * A request body that writes a raw byte array unchanged, labelled with the octet-stream content
 * type.
 */
package com.leaf.catchdolls.utils.http;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 二进制body, 原样发送
 */
class HttpDataBody extends HttpRequestBody {

    private final byte[] data;

    HttpDataBody(byte[] data) {
        this.data = data;
    }

    @Override
    public void writeTo(DataOutputStream outputStream) throws IOException {
        // A null array writes nothing, which gives an empty body.
        if (data != null) {
            outputStream.write(data);
        }
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }
}
