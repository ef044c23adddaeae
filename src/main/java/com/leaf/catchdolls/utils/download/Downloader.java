/*
 * Downloads one URL into a file on a background thread and reports progress, completion or failure
 * to a Callback on the main thread. start marks the downloader as downloading and queues it on a
 * pool shared by every Downloader, so at most two downloads run at once. run opens the connection
 * through getHttpURLConnection, which follows up to three 302 redirects, then streams the body
 * into the file in 4096-byte chunks. The volatile status is the only signal between threads:
 * cancel sets it from any thread, and the worker checks it before each read and before reporting.
 */
package com.leaf.catchdolls.utils.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.leaf.catchdolls.utils.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载器
 */
public class Downloader implements Runnable  {

    /**
     * Methods run on the main thread through mUIHandler and receive the URL after any redirect.
     */
    public interface Callback {
        void onDownloadProgress(String url, int progress);
        void onDownloadFinished(String url);
        void onDownloadFailed(String url, Exception e);
    }

    /**
     * Values stored in mStatus: start sets DOWNLOADING, cancel sets CANCELED, and the worker sets
     * FINISH or FAILED.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_DOWNLOADING = 1;
    public static int STATUS_CANCELED = 2;
    public static int STATUS_FAILED = 3;
    public static int STATUS_FINISH = 4;

    /**
     * Shared by all instances, so while two downloads are running a third waits in the queue until
     * one ends.
     */
    private static final ExecutorService sExecutorService =
            Executors.newFixedThreadPool(2);

    /**
     * Bound to the main looper so callbacks run on the UI thread, whichever thread posts them.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private final File mSaveTo;

    /**
     * Not final because getHttpURLConnection replaces it with each redirect target.
     */
    private String mUrl;

    private Callback mCallback;

    /**
     * Volatile because cancel writes it from the caller's thread while run reads it on a pool
     * thread.
     */
    private volatile int mStatus = STATUS_NONE;
    /**
     * Written only inside runnables posted to the main thread, and holds the last percentage that
     * was greater than zero.
     */
    private int mProgress = 0;

    public Downloader(String url, File saveTo, Callback callback) {
        this.mUrl = url;
        this.mSaveTo = saveTo;
        this.mCallback = callback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getProgress() {
        return mProgress;
    }

    public File getSaveFile() {
        return mSaveTo;
    }

    /**
     * 开始下载
     */
    public void start() {
        // Set before submitting, so a cancel that arrives before the pool picks up the task still
        // takes effect: run sees CANCELED and returns without any callback.
        mStatus = STATUS_DOWNLOADING;
        sExecutorService.submit(this);
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // The worker stops at its next check, and no callback is posted for a cancellation.
        mStatus = STATUS_CANCELED;
    }


    @Override
    public void run() {
        // A download cancelled while still queued ends here without any callback.
        if (mStatus == STATUS_CANCELED) {
            return;
        }
        int fileLength;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        byte[] buffer;
        int readBytes;
        int downloadBytes = 0;
        try {
            connection = getHttpURLConnection(0);
            // A null connection means getHttpURLConnection has already reported the failure, so
            // returning here avoids a second onDownloadFailed.
            if (connection == null) {
                return;
            }
            inputStream = connection.getInputStream();
            if (inputStream == null) {
                downloadFailed(new IOException("Could not get data."));
                return;
            }
            // This is -1 when the server sends no length; updateDownloadProgress then computes 0
            // and posts nothing.
            fileLength = connection.getContentLength();
            buffer = new byte[4096];
            // Opening the stream truncates any existing file at mSaveTo.
            outputStream = new FileOutputStream(mSaveTo);
            // Cancellation is checked before every read, so a cancel takes effect within one chunk
            // plus the time a single read blocks.
            while (mStatus != STATUS_CANCELED
                    && (readBytes = inputStream.read(buffer)) != -1) {
                downloadBytes += readBytes;
                outputStream.write(buffer, 0, readBytes);
                // Checked again because cancel may have run during the read or the write.
                if (mStatus != STATUS_CANCELED) {
                    updateDownloadProgress(fileLength, downloadBytes);
                }
            }
            outputStream.flush();
            outputStream.close();
            // A cancelled download neither finishes nor fails, so its status stays CANCELED.
            if (mStatus != STATUS_CANCELED) {
                downloadFinished();
            }
        } catch (Exception e) {
            // Covers malformed redirect URLs, HTTP error responses (getInputStream throws for
            // codes of 400 and above) and write errors; this also runs after a cancel if the
            // stream then throws.
            downloadFailed(e);
        } finally {
            IOUtil.closeQuietly(inputStream);
            IOUtil.closeQuietly(outputStream);
        }

    }

    /**
     * redirect counts the redirects already followed; values 0 to 2 may follow one more, so a
     * fourth consecutive 302 fails.
     */
    private HttpURLConnection getHttpURLConnection(int redirect) throws IOException {
        URL url = new URL(mUrl);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setConnectTimeout(30*1000);
        connection.setReadTimeout(30*1000);
        // Asking for identity encoding keeps the content length equal to the bytes read, which the
        // progress percentage relies on.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Connection", "close");
        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            downloadFailed(new IOException("Could not get response code."));
            return null;
        }
        // Only 302 is followed here; other codes, including 301, are returned as they are and
        // handled by run.
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            String redirectUrl = connection.getHeaderField("Location");
            if (!TextUtils.isEmpty(redirectUrl) && redirect < 3) {
                // Overwriting mUrl makes later callbacks report the final URL.
                mUrl = redirectUrl;
                return getHttpURLConnection(redirect + 1);
            } else {
                downloadFailed(new IOException("Could not get redirect url when response code == 302."));
                return null;
            }
        }
        return connection;
    }

    /**
     * Example: fileLength 8192 and downloadBytes 4096 give 0.5 * 100 = 50; 4096 of 1,000,000 gives
     * 0.4, which the cast turns into 0, so nothing is posted for that chunk.
     */
    private void updateDownloadProgress(final int fileLength, final int downloadBytes) {
        int progress = 0;
        // When more bytes arrive than the declared length, progress stays 0 rather than going
        // above 100.
        if (fileLength > 0 && downloadBytes <= fileLength) {
            progress = (int)(((float)downloadBytes / (float)fileLength) * 100);
        }

        // A post is made for every chunk with a non-zero percentage, even when the value is
        // unchanged since the last one.
        if (progress > 0) {
            final int progress1 = progress;
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress = progress1;
                    if (mCallback != null) {
                        mCallback.onDownloadProgress(mUrl, mProgress);
                    }
                }
            });
        }
    }

    private void downloadFinished() {
        // Status is set on the worker thread before the callback is queued, so getStatus may
        // report FINISH before onDownloadFinished runs.
        mStatus = STATUS_FINISH;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onDownloadFinished(mUrl);
                }
            }
        });
    }

    private void downloadFailed(final Exception e) {
        // Uses the same order as downloadFinished: the status changes on the worker thread, then
        // the callback runs later on the main thread.
        mStatus = STATUS_FAILED;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onDownloadFailed(mUrl, e);
                }
            }
        });
    }
}
