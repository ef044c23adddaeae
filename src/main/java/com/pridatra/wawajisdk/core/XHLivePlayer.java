/*
 * Plays two live streams, master and slave, each through its own TXLivePlayer that renders into
 * its own TXCloudVideoView, and shows only the view chosen by mCameraPosition. Callers set the
 * views and rotation first, because initPlayer builds the players from those fields. They then
 * call play, pause, resume and switchCamera, and finally destroy. Player events from either stream
 * go to one listener, tagged with CAMERA_MASTER or CAMERA_SLAVE. One process-wide instance holds
 * all of this state.
 */
package com.pridatra.wawajisdk.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pridatra.wawajisdk.core.listener.XHLivePlayerListener;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.ui.e;

public class XHLivePlayer {

    public static final String TAG = "XHLivePlayer";
    public static final int CAMERA_MASTER = 0;
    public static final int CAMERA_SLAVE = 1;

    private Context mContext;

    private XHLivePlayerListener mListener;

    private TXLivePlayer mMasterPlayer;
    private TXLivePlayer mSlavePlayer;

    private String mMasterUrl;
    private String mSlaveUrl;


    private TXCloudVideoView mMasterVideoView;
    private TXCloudVideoView mSlaveVideoView;

    /**
     * Render rotation in degrees, given to each player when genLivePlayer creates it; calling
     * setRotation after initPlayer leaves existing players unchanged.
     */
    private int mRotation = 270;

    /**
     * Selects which view showVideoView and switchCamera display; destroy does not reset it.
     */
    private int mCameraPosition = CAMERA_MASTER;


    private static class InstanceHolder {
        private static final XHLivePlayer instance = new XHLivePlayer();
    }

    /**
     * Returns the single instance, which the holder class creates lazily.
     */
    public static synchronized XHLivePlayer getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Must precede initPlayer, because genLivePlayer attaches each player to the view stored here
     * when the player is created.
     */
    public XHLivePlayer setVideoView(TXCloudVideoView master, TXCloudVideoView slave) {
        mMasterVideoView = master;
        mSlaveVideoView = slave;
        return this;
    }

    public XHLivePlayer setRotation(int rotation) {
        mRotation = rotation;
        return this;
    }

    /**
     * Can be set before or after initPlayer, since every callback reads mListener when it fires
     * and skips a null listener.
     */
    public XHLivePlayer setListener(XHLivePlayerListener listener) {
        mListener = listener;
        return this;
    }

    public XHLivePlayer initPlayer(Context context,
                                   String masterUrl, TXLivePlayConfig masterConfig,
                                   String slaveUrl, TXLivePlayConfig slaveConfig) {

        mContext = context;

        // A null URL skips that stream and leaves its player field as it was; play, pause and
        // resume ignore a null player.
        if(masterUrl != null) {
            mMasterUrl = masterUrl;
            mMasterPlayer = genLivePlayer(mMasterVideoView, masterConfig);

            mMasterPlayer.setPlayListener(new ITXLivePlayListener() {
                @Override
                public void onPlayEvent(int event, Bundle bundle) {
                    // Each stream gets its own listener so that the forwarded events carry the
                    // stream index.
                    Log.d(TAG, "index: " + CAMERA_MASTER + "  event:" + event);
                    if(mListener != null) {
                        mListener.onPlayEvent(CAMERA_MASTER, event, bundle);
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {
                    if(mListener != null) {
                        mListener.onNetStatus(CAMERA_MASTER, bundle);
                    }
                }
            });
        }

        if(slaveUrl != null) {
            mSlaveUrl = slaveUrl;
            mSlavePlayer = genLivePlayer(mSlaveVideoView, slaveConfig);

            mSlavePlayer.setPlayListener(new ITXLivePlayListener() {
                @Override
                public void onPlayEvent(int event, Bundle bundle) {
                    Log.d(TAG, "index: " + CAMERA_SLAVE + "  event:" + event);
                    if(mListener != null) {
                        mListener.onPlayEvent(CAMERA_SLAVE, event, bundle);
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {
                    if(mListener != null) {
                        mListener.onNetStatus(CAMERA_SLAVE, bundle);
                    }
                }
            });
        }

        return this;
    }

    public XHLivePlayer initPlayer(Context context, String masterUrl, String slaveUrl) {

        // Passes null configs, so both players get the default config built in genLivePlayer.
        return initPlayer(context, masterUrl, null, slaveUrl, null);
    }

    private TXLivePlayer genLivePlayer(TXCloudVideoView videoView, TXLivePlayConfig config) {

        TXLivePlayer player = new TXLivePlayer(mContext);

        // 设置播放器渲染 View
        player.setPlayerView(videoView);
        player.setRenderMode(0);
        // 未传入配置时使用默认配置
        if(config == null) {
            config = new TXLivePlayConfig();
            // The minimum and maximum cache times are both 1, so auto adjustment is held to that
            // single value.
            config.setAutoAdjustCacheTime(true);
            config.setMinAutoAdjustCacheTime(1);
            config.setMaxAutoAdjustCacheTime(1);
        }
        player.setConfig(config);

        // 设置画面旋转角度
        player.setRenderRotation(mRotation);

        return player;
    }

    public void play() {
        // Each stream starts only if its player exists and is not already playing; the visible
        // view is then chosen by the current camera position.
        _livePlayerPlay(mMasterPlayer, mMasterUrl);
        _livePlayerPlay(mSlavePlayer, mSlaveUrl);
        showVideoView();
    }

    private void _livePlayerPlay(TXLivePlayer player, String url) {
        if (player != null && !player.isPlaying()) {
            player.startPlay(url, 0);
        }
    }

    public void pause() {

        _livePlayerPause(mMasterPlayer);
        _livePlayerPause(mSlavePlayer);

    }

    private void _livePlayerPause(TXLivePlayer player) {
        // Pauses only a player that is playing, so a repeated pause call does nothing.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {

        _livePlayerResume(mMasterPlayer);
        _livePlayerResume(mSlavePlayer);
    }

    private void _livePlayerResume(TXLivePlayer player) {
        // Resumes only when not playing, so it does nothing on a player that is still running.
        if (player != null && !player.isPlaying()) {
            player.resume();
        }
    }

    public void destroy() {
        // Stops each stream that has a player, with true passed to stopPlay, then releases the
        // views. All references are cleared, so initPlayer is needed before playing again.
        if(mMasterPlayer != null) {
            mMasterPlayer.stopPlay(true);
        }
        if(mSlavePlayer != null) {
            mSlavePlayer.stopPlay(true);
        }
        if(mMasterVideoView != null) {
            mMasterVideoView.onDestroy();
        }
        if(mSlaveVideoView != null) {
            mSlaveVideoView.onDestroy();
        }

        mMasterPlayer = null;
        mSlavePlayer = null;
        mMasterVideoView = null;
        mSlaveVideoView = null;
        // mListener, the URLs and mCameraPosition stay set, so after a new setVideoView and
        // initPlayer the same camera is shown.
        mContext = null;
    }


    public int switchCamera() {

        // Switches only when the target view exists; otherwise the position stays, for example on
        // the master with no slave view it stays 0 and returns 0.
        if (mCameraPosition == CAMERA_MASTER && mSlaveVideoView != null) {
            mCameraPosition = CAMERA_SLAVE;
            _hideVideoView(mMasterVideoView);
            _showVideoView(mSlaveVideoView);

        } else if(mCameraPosition == CAMERA_SLAVE && mMasterVideoView != null) {
            mCameraPosition = CAMERA_MASTER;
            _hideVideoView(mSlaveVideoView);
            _showVideoView(mMasterVideoView);
        }
        Log.d(TAG, "switch camera position: " + mCameraPosition);
        return mCameraPosition;
    }

    /**
     * Hides the view itself and its children of type e; a view not set is skipped.
     */
    private void _hideVideoView(TXCloudVideoView videoView) {
        if(videoView == null) {
            return;
        }
        videoView.setVisibility(View.GONE);
        for(int i = 0; i< videoView.getChildCount(); i++) {
            View childView = videoView.getChildAt(i);
            if(childView instanceof e) {
                childView.setVisibility(View.GONE);
            }
        }
    }

    private void _showVideoView(TXCloudVideoView videoView) {
        // Has no null check; every caller checks that the view to show is set.
        videoView.setVisibility(View.VISIBLE);
        for(int i = 0; i< videoView.getChildCount(); i++) {
            View childView = videoView.getChildAt(i);
            if(childView instanceof e) {
                childView.setVisibility(View.VISIBLE);
            }
        }
    }


    public void hideVideoView() {
        // Hides both views without changing mCameraPosition, so a later showVideoView restores the
        // same camera.
        if(mMasterVideoView != null) {
            _hideVideoView(mMasterVideoView);
        }
        if(mSlaveVideoView != null) {
            _hideVideoView(mSlaveVideoView);
        }
    }

    public int showVideoView() {

        // Shows the current camera's view and hides the other; if that view is not set nothing
        // changes, and the position is returned either way.
        if (mCameraPosition == CAMERA_MASTER && mMasterVideoView != null) {
            _hideVideoView(mSlaveVideoView);
            _showVideoView(mMasterVideoView);

        } else if(mCameraPosition == CAMERA_SLAVE && mSlaveVideoView != null){
            _hideVideoView(mMasterVideoView);
            _showVideoView(mSlaveVideoView);
        }

        return mCameraPosition;
    }

}
