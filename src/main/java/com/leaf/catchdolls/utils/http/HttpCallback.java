/*
 * Single-method listener that receives a completed HttpResponse.
 */
package com.leaf.catchdolls.utils.http;

public interface HttpCallback {
    void onResponse(HttpResponse response);
}
