/*
 * Builds a multipart/form-data body. Each text parameter becomes a part with a text/plain header,
 * and each file becomes a part with its file name and a content type guessed from that name. A
 * closing boundary ends the body. The boundary is random per instance and getContentType reports
 * that same value, so the header and the body match only when both come from one object.
 * setFileFormData must be called before writeTo for any files to be included.
 */
package com.leaf.catchdolls.utils.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data body: 先写文本参数, 再写文件
 */
class HttpMultipartBody extends HttpRequestBody {

    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";

    /**
     * A random UUID with its dashes removed makes it unlikely that the boundary appears inside
     * part data.
     */
    private final String boundary = "----LHttpBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> params;
    private Map<String, File> fileFormData;

    HttpMultipartBody(Map<String, String> params) {
        this.params = params;
    }

    void setFileFormData(Map<String, File> fileFormData) {
        this.fileFormData = fileFormData;
    }

    @Override
    public void writeTo(DataOutputStream outputStream) throws IOException {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each part header is the boundary line, the disposition, the content type and a
                // blank line, each ending in CRLF.
                writeText(outputStream, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END);
                if (entry.getValue() != null) {
                    writeText(outputStream, entry.getValue());
                }
                // The CRLF after the value separates it from the next boundary line.
                writeText(outputStream, LINE_END);
            }
        }
        if (fileFormData != null) {
            for (Map.Entry<String, File> entry : fileFormData.entrySet()) {
                File file = entry.getValue();
                // guessContentTypeFromName works from the file extension. An unknown extension
                // gives null, which falls back to application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                writeText(outputStream, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream")
                        + LINE_END + LINE_END);
                InputStream in = new FileInputStream(file);
                try {
                    // File bytes are copied in 4 KB chunks, so a large file is never held whole in
                    // memory.
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                } finally {
                    // The file is closed even when copying fails, and the exception still
                    // propagates to the caller.
                    in.close();
                }
                writeText(outputStream, LINE_END);
            }
        }
        // The last boundary ends in -- to mark the end of the body. With no params and no files,
        // this is the only line written.
        writeText(outputStream, "--" + boundary + "--" + LINE_END);
    }

    private static void writeText(DataOutputStream outputStream, String text) throws IOException {
        // Headers, names and values are all written as UTF-8, so non-ASCII text passes through as
        // its UTF-8 bytes.
        outputStream.write(text.getBytes(CHARSET));
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }
}
