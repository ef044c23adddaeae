/*
 * Sends an HttpRequest synchronously over HttpURLConnection and returns the status, headers and
 * body as an HttpResponse. sendRequest calls sendRequestInternal, which opens the connection
 * through openConnection and createConnection, writes any POST body, reads the status and, when
 * the status can carry one, reads the body through readResponseBody. Read buffers come from a
 * ByteArrayPool held by the client and go back to it after each response. HTTPS connections get
 * the client's TLS socket factory, when it could be built, and an EmptyHostnameVerifier.
 */
package com.leaf.catchdolls.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.leaf.catchdolls.utils.AndroidUtil;
import com.leaf.catchdolls.utils.ByteArrayPool;
import com.leaf.catchdolls.utils.PoolingByteArrayOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class LHttpClient {

    private final Context mContext;
    private final ByteArrayPool mPool;
    private SSLSocketFactory mSSLSocketFactory;
    private HostnameVerifier mHostnameVerifier;

    public LHttpClient(Context context) {
        mPool = new ByteArrayPool(4096);
        mContext = AndroidUtil.getAppContext(context);
        // If TLSSSLSocketFactory cannot be built, the field stays null and HTTPS connections keep
        // the platform's default factory.
        try {
            mSSLSocketFactory = new TLSSSLSocketFactory();
        } catch (Exception e) {
            mSSLSocketFactory = null;
        }
        mHostnameVerifier = new EmptyHostnameVerifier();
    }

    public LHttpClient() {
        this(null);
    }

    /**
     * Follows at most one 302. request.url is overwritten, so the same request object points at
     * the redirect target afterwards, and a second 302 is returned to the caller as it is.
     */
    public HttpResponse sendRequest(HttpRequest request) throws IOException{
        HttpResponse response = sendRequestInternal(request);
        // 重定向处理
        if (response.code == HttpURLConnection.HTTP_MOVED_TEMP) {
            String redirectUrl = response.headers.get("Location");
            if (!TextUtils.isEmpty(redirectUrl)) {
                request.url = redirectUrl;
                response = sendRequestInternal(request);
            }
        }
        return response;
    }

    private HttpResponse sendRequestInternal(HttpRequest request) throws IOException{
        HttpURLConnection connection = openConnection(request.url, request.timeout, request.useCaches);
        if (request.headers != null) {
            for (String key : request.headers.keySet()) {
                connection.addRequestProperty(key, request.headers.get(key));
            }
        }
        connection.setRequestMethod(request.method);
        // Only POST sends a body; a request built with the four-argument constructor and another
        // method sends none, even when body is set.
        if ("POST".equals(request.method)) {
            connection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // its length being known first.
            connection.setChunkedStreamingMode(0);
            DataOutputStream dataOutputStream = null;
            if (request.body != null) {
                // Added before getOutputStream, because request headers can no longer be set once
                // the connection has started writing.
                connection.addRequestProperty("Content-Type", request.body.getContentType());
                try {
                    dataOutputStream = new DataOutputStream(connection.getOutputStream());
                } catch (Exception e) {
                    throw new IOException(e);
                }
                request.body.writeTo(dataOutputStream);
            }
            // Closing the stream ends the chunked body; when there is no body, no stream was
            // opened and there is nothing to close.
            if (dataOutputStream != null) {
                dataOutputStream.flush();
                dataOutputStream.close();
                dataOutputStream = null;
            }
        }
        int responseCode = -1;
        try {
            responseCode = connection.getResponseCode();
        } catch (Exception e) {
            throw new IOException(e);
        }
        // -1 means the response was not valid HTTP.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        String responseMessage = connection.getResponseMessage();
        byte[] data = null;
        // For 1xx, 204 and 304 responses, data stays null rather than becoming an empty array.
        if (hasResponseBody(responseCode)) {
            data = readResponseBody(connection);
        }
        HttpResponse response = new HttpResponse(responseCode, responseMessage, data);
        Map<String, List<String>> responseHeaders = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry: responseHeaders.entrySet()) {
            // The null key holds the status line and is skipped; for a repeated header only the
            // first value is kept.
            if (entry.getKey() != null) {
                response.headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return response;
    }

    private HttpURLConnection createConnection(String url) throws IOException {
        URL realUrl = null;
        try {
            realUrl = new URL(url);
        } catch (Exception e) {
            throw new IOException("Could not parse url: " + url + ".");
        }
        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
        // Uses the process-wide default set through HttpURLConnection.setFollowRedirects;
        // sendRequest handles a 302 itself only when the connection did not follow it.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    private HttpURLConnection openConnection(String url, int timeout, boolean useCaches) throws IOException {
        HttpURLConnection connection = createConnection(url);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(useCaches);
        connection.setDoInput(true);

        // java.net.URL stores the protocol in lowercase, so a URL written as HTTPS also matches
        // here.
        if ("https".equals(connection.getURL().getProtocol())) {
            if (mSSLSocketFactory != null) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(mSSLSocketFactory);
            }
            if (mHostnameVerifier != null) {
                ((HttpsURLConnection)connection).setHostnameVerifier(mHostnameVerifier);
            }
        }
        return connection;
    }

    private byte[] readResponseBody(HttpURLConnection connection) throws IOException {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        // getErrorStream can return null, for instance when the error response has no body, and
        // that case is reported as an IOException.
        if (inputStream == null) {
            throw new IOException("Could not retrieve data from HttpUrlConnection.");
        }
        int contentLength = connection.getContentLength();
        // The stream is sized from the declared length, which is -1 when the server sends none.
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, contentLength);
        byte[] buffer = mPool.getBuf(2048);
        int count;
        try {
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
            mPool.returnBuf(buffer);
            bytes.close();
        }
    }

    /**
     * Example: 101 and 204 give false, while 200 and 404 give true; a 404 body is then read
     * through the error stream.
     */
    private static boolean hasResponseBody(int responseCode) {
        return !(100 <= responseCode && responseCode < 200)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }
}
