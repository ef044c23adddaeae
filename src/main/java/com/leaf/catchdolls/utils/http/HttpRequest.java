/*
 * Holds what LHttpClient needs to send one request: URL, method, optional body, headers, cache
 * flag and timeout, with static factories for each kind of body. The shorter constructors choose
 * the method from the body: a request without a body is GET and one with a body is POST, and both
 * default to a 30-second timeout. The fields are package-private so that LHttpClient reads them
 * directly, and url stays mutable because following a redirect rewrites it.
 */
package com.leaf.catchdolls.utils.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * http request model
 */
public final class HttpRequest {

    String url;
    final String method;
    HttpRequestBody body;
    Map<String, String> headers;
    /**
     * Passed to HttpURLConnection.setUseCaches; caching is allowed unless turned off.
     */
    boolean useCaches = true;
    /**
     * In milliseconds, and used as both the connect timeout and the read timeout.
     */
    final int timeout;

    public HttpRequest(String url, String method, HttpRequestBody body, int timeout) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.timeout = timeout;
    }

    public HttpRequest(String url) {
        this(url, 30*1000);
    }

    public HttpRequest(String url, int timeout) {
        this(url, "GET", null, timeout);
    }

    public HttpRequest(String url, HttpRequestBody body) {
        this(url, body, 30*1000);
    }

    public HttpRequest(String url, HttpRequestBody body, int timeout) {
        this(url, "POST", body, timeout);
    }

    public void addHeader(String name, String value) {
        // The map is created on first use, and a null map tells LHttpClient there are no extra
        // headers; adding the same name twice keeps only the last value.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(name, value);
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    /**
     * 生成二进制body
     */
    public static HttpRequestBody createDataBody(byte[] bytes) {
        return new HttpDataBody(bytes);
    }

    /**
     * 表单形式
     */
    public static HttpRequestBody createFormBody(Map<String, String> params) {
        return new HttpFormBody(params);
    }

    /**
     * json形式
     */
    public static HttpRequestBody createJSONBody(String jsonStr) {
        return new HttpJSONBody(jsonStr);
    }

    /**
     * 上传文本时的multipart
     */
    public static HttpRequestBody createMultipartTextBody(Map<String, String> params) {
        return createMultipartBody(params, null);
    }

    /**
     * 上传文件时的multipart
     */
    public static HttpRequestBody createMultipartFileBody(Map<String, File> fileFormData) {
        return createMultipartBody(null, fileFormData);
    }

    /**
     * 上传文本和文件时的multipart
     */
    public static HttpRequestBody createMultipartBody(Map<String,
            String> params, Map<String, File> fileFormData) {
        // Text fields go in through the constructor and files through setFileFormData; either one
        // may be null, as the two helpers above pass.
        HttpMultipartBody body = new HttpMultipartBody(params);
        body.setFileFormData(fileFormData);
        return body;
    }
}
