/*
 * Base class for request bodies: LHttpClient sends getContentType as the Content-Type header, then
 * calls writeTo with the connection's output stream.
 */
package com.leaf.catchdolls.utils.http;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class HttpRequestBody {

    public abstract void writeTo(DataOutputStream outputStream) throws IOException;

    public abstract String getContentType();
}
