/*
 * Stand-in for Tencent LiteAV's TXLivePlayer (not served by any registry): no stream is fetched or
 * drawn. startPlay records the URL, returns 0 (started) and, later on the main looper, reports
 * event 2004 (playback began) to the play listener.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TXLivePlayer {

    /** Event reported once playback has begun. */
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;

    /** Test hook: every URL passed to startPlay, in order. */
    public static final List<String> startedUrls = new CopyOnWriteArrayList<>();

    private ITXLivePlayListener listener;
    private boolean started;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public int startPlay(String url, int type) {
        startedUrls.add(url);
        started = true;
        paused = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onPlayEvent(PLAY_EVT_PLAY_BEGIN, new Bundle());
                }
            }
        });
        return 0;
    }

    public boolean isPlaying() {
        return started && !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public int stopPlay(boolean clearLastFrame) {
        started = false;
        paused = false;
        return 0;
    }
}
