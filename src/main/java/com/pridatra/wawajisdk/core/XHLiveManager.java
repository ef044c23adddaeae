/*
 * Wraps the ILive and ILVLive managers in one process-wide object that runs a session in order:
 * initSdk, login, joinRoom with a root view and two camera ids, optional role changes, then
 * quitRoom and logout. Each async step stores the caller's listener in its own field. The SDK
 * callback sets isLogin or isEnter before it reports success to that listener. After a room is
 * joined, handleParams lays out the root view so that two full-size sub-views can be swapped by
 * switchCamera, and cameraPosition tracks which one is in front. The bIMSupport flag decides
 * whether joining and quitting also bind and unbind an IM group named after the room.
 */
package com.pridatra.wawajisdk.core;

import android.content.Context;
import android.util.Log;

import com.pridatra.wawajisdk.core.listener.XHLiveListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomConfig;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;

/**
 *  核心类
 */
public class XHLiveManager implements ILiveLoginManager.TILVBStatusListener,
        ILiveRoomOption.onRoomDisconnectListener {

    private static final String TAG = "[DEV]XHLiveManager";
    /**
     * Control roles passed to the room SDK: joinRoom and downToVideoMember use Guest, and
     * upToVideoMember switches to LiveGuest.
     */
    public static final String VIDEO_MEMBER_ROLE_GUEST = "Guest";
    public static final String VIDEO_MEMBER_ROLE_LIVE_GUEST = "LiveGuest";

    /**
     * Values of cameraPosition; switchCamera toggles between them and returns the new one.
     */
    public static final int CAMERA_MASTER = 0;
    public static final int CAMERA_SLAVE = 1;

    private boolean logEnable = false;
    private boolean rotate = true;
    /**
     * Degrees applied to every sub-view in handleParams; rotate fills each view's rotate flag
     * the same way.
     */
    private int rotation = 180;

    private boolean isLogin = false;
    private boolean isEnter = false;

    /**
     * When false, joinRoom binds an IM group named after the room and quitRoom unbinds it, so it
     * should keep the same value from a join to its quit for the bind and unbind to pair up.
     */
    private boolean bIMSupport = true;



    /**
     * One listener per async operation; each call overwrites its field, so if the same operation
     * is called again before the first completes, both results go to the newer listener.
     */
    private XHLiveListener mLoginListener;
    private XHLiveListener mLogoutListener;
    private XHLiveListener mJoinRoomListener;
    private XHLiveListener mQuitRoomListener;
    private XHLiveListener mUpToVideoMemberListener;
    private XHLiveListener mDownToVideoMemberListener;

    /**
     * Set by joinRoom and read by handleParams and switchCamera; it is null until joinRoom is
     * called with a room id other than -1.
     */
    private AVRootView mAVRoot;
    private String mMainCameraId;
    private String mSideCameraId;
    private int cameraPosition = CAMERA_MASTER;

    private Context mContext;


    /**
     * Private so that the holder below creates the only instance; logging starts with print and
     * write turned off.
     */
    private XHLiveManager() {
        setLogPrint(false);
    }

    /**
     * Returns the same instance as getInstance.
     */
    public static synchronized XHLiveManager sharedManager() {
        return getInstance();
    }

    public static synchronized XHLiveManager getInstance() {
        return XHLiveManagerHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so class initialization creates
     * the instance lazily and only once.
     */
    private static class XHLiveManagerHolder {
        private static final XHLiveManager instance = new XHLiveManager();
    }



    @Override
    public void onForceOffline(int error, String message) {
        // Received because login registers this object as the user status listener; it reports
        // through the login listener with module "onForceOffline", so login must have set that
        // listener.
        mLoginListener.onError("onForceOffline", error, message);
    }


    public void onResume() {
        ILVLiveManager.getInstance().onResume();
    }

    public void onPause() {
        ILVLiveManager.getInstance().onPause();
    }

    public void onDestory() {
        ILiveRoomManager.getInstance().onDestory();
    }

    /**
     * Must be called before login; it stores the context and turns the SDK log level off, and it
     * returns this for chaining with setLogPrint or imsupport.
     */
    public XHLiveManager initSdk(Context context, int sdkAppId, int accountType) {
        mContext = context;
        //init
        ILiveSDK.getInstance().initSdk(mContext, sdkAppId, accountType);
        ILiveLog.setLogLevel(ILiveLog.TILVBLogLevel.OFF);
        return this;
    }

    public boolean login(String identifier, String sig, final XHLiveListener listener) {
        //初始化房间配置
        ILiveRoomConfig config = new ILiveRoomConfig();
        // A fresh default room config is installed on every login, before the status listener is
        // registered and the login request is sent.
        ILiveRoomManager.getInstance().init(config);

        //设置状态监听
        ILiveLoginManager.getInstance().setUserStatusListener(this);

        //登录
        mLoginListener = listener;
        ILiveLoginManager.getInstance().iLiveLogin(identifier, sig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                isLogin = true;
                mLoginListener.onSuccess();
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                mLoginListener.onError(module, errCode, errMsg);
            }
        });
        // Read right after iLiveLogin returns, so it is true only if onSuccess has already run or
        // an earlier login left it set; the listener carries the outcome of this call.
        return isLogin;
    }

    public void logout(final XHLiveListener listener) {
        mLogoutListener = listener;
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                isLogin = false;
                mLogoutListener.onSuccess();
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                mLogoutListener.onError(module, errCode, errMsg);
            }
        });
    }


    public void joinRoom(final int roomid, String mainCameraId, String slaveCameraId,
                               AVRootView rootView, final XHLiveListener listener) {
        // A room id of -1 returns at once, without storing anything or calling the listener.
        if(-1 == roomid) {
            return;
        }

        mMainCameraId = mainCameraId;
        mSideCameraId = slaveCameraId;
        mAVRoot = rootView;
        mJoinRoomListener = listener;

        ILVLiveRoomOption option = new ILVLiveRoomOption(ILiveLoginManager.getInstance().getMyUserId());
        // Joins as Guest with camera, mic and speaker left off; imsupport passes bIMSupport to the
        // SDK.
        option.controlRole(VIDEO_MEMBER_ROLE_GUEST)
                .videoMode(1)
                .autoSpeaker(false)
                .autoCamera(false)
                .autoMic(false)
                .imsupport(bIMSupport)
                .autoFocus(false);

        ILVLiveManager.getInstance().joinRoom(roomid, option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                if(!bIMSupport) {
                    // The group id is the room id as text, for example 1001 becomes "1001".
                    ILiveRoomManager.getInstance().bindIMGroupId(roomid+"");
                }
                isEnter=true;
                // Runs before the listener, so the root view is laid out and cameraPosition is
                // reset to CAMERA_MASTER by the time the caller hears of success.
                handleParams();

                mJoinRoomListener.onSuccess();
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                mJoinRoomListener.onError(module, errCode, errMsg);
            }
        });
    }



    public void quitRoom(final XHLiveListener listener) {
        mQuitRoomListener = listener;
        ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Same bIMSupport check as joinRoom, which undoes the group bind that join made.
                if (!bIMSupport) {
                    ILiveRoomManager.getInstance().unBindIMGroupId();
                }
                isEnter = false;
                // Also closes the shared PlayerManager before reporting success.
                PlayerManager.sharedManager().close();
                mQuitRoomListener.onSuccess();
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                mQuitRoomListener.onError(module, errCode, errMsg);
            }
        });

    }


    public void upToVideoMember(final XHLiveListener listener) {
        mUpToVideoMemberListener = listener;
        // Unlike the login and room calls, both role changes check their listener for null, so
        // passing null is allowed here.
        ILiveRoomManager.getInstance().changeRole(VIDEO_MEMBER_ROLE_LIVE_GUEST, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.v(TAG, "change LiveGuest succ !!");
                if (mUpToVideoMemberListener != null) {
                    mUpToVideoMemberListener.onSuccess();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.v(TAG, "change LiveGuest   "+ "failed  : " + errCode + " msg " + errMsg);
                if (mUpToVideoMemberListener != null) {
                    mUpToVideoMemberListener.onError(module, errCode, errMsg);
                }

            }
        });
    }


    public void downToVideoMember(final XHLiveListener listener) {
        mDownToVideoMemberListener = listener;
        ILiveRoomManager.getInstance().changeRole(VIDEO_MEMBER_ROLE_GUEST, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.v(TAG, "change Guest succ !!");
                if (mDownToVideoMemberListener != null) {
                    mDownToVideoMemberListener.onSuccess();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.v(TAG, "change Guest   "+ "failed  : " + errCode + " msg " + errMsg);
                if (mDownToVideoMemberListener != null) {
                    mDownToVideoMemberListener.onError(module, errCode, errMsg);
                }

            }
        });
    }


    public boolean isEnterRoom() {
        // Asks the room manager directly instead of reading isEnter.
        return ILiveRoomManager.getInstance().isEnterRoom();
    }

    public int switchCamera() {
        // Returns -1 until joinRoom has supplied a root view.
        if (mAVRoot == null) {
            return -1;
        }
        // Swaps sub-views 0 and 1 and flips the position, for example CAMERA_MASTER (0) becomes
        // CAMERA_SLAVE (1), and a second call returns 0.
        mAVRoot.swapVideoView(0,1);
        cameraPosition = (cameraPosition == CAMERA_SLAVE ? CAMERA_MASTER : CAMERA_SLAVE);
        return cameraPosition;
    }

    public int getCameraPosition() {
        return cameraPosition;
    }


    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
    }

    // --------------------------------- private function --------------------------------------------

    private void handleParams() {

        mAVRoot.setAutoOrientation(false);
        // Index 0 is bound to the slave camera id and index 1 to the main one; switchCamera swaps
        // exactly these two.
        mAVRoot.bindIdAndView(0, 1, mSideCameraId);
        mAVRoot.bindIdAndView(1, 1, mMainCameraId);

        mAVRoot.setGravity(2);
        mAVRoot.setSubMarginY(0);
        mAVRoot.setSubMarginX(0);
        mAVRoot.setSubPadding(0);

        // Each sub-view is sized to the root's current width and height, so a swapped-in view
        // covers the whole root; the root must already be laid out, or getWidth and getHeight
        // return 0.
        mAVRoot.setSubWidth(mAVRoot.getWidth());
        mAVRoot.setSubHeight(mAVRoot.getHeight());

        mAVRoot.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                // rotate and rotation are read when sub-views are created, not when this listener
                // is registered, and the same settings go to views 0 through 9.
                for (int i = 0; i < 10; i++) {
                    AVVideoView videoView = mAVRoot.getViewByIndex(i);
                    videoView.setRotate(rotate);
                    videoView.setRotation(rotation);
                    videoView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL);
                    videoView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
                }
            }
        });
        // Each join restarts at the master position, matching a fresh, unswapped layout.
        cameraPosition = CAMERA_MASTER;
        // Handed to the live manager last, after all layout settings are in place.
        ILVLiveManager.getInstance().setAvVideoView(mAVRoot);
    }

    // --------------------------------- option function --------------------------------------------

    public XHLiveManager setLogPrint(boolean enable) {
        // The level stays OFF whatever enable is; only printing and file writing follow the flag.
        logEnable = enable;
        ILiveLog.setLogLevel(ILiveLog.TILVBLogLevel.OFF);
        ILiveLog.setLogPrint(enable);
        ILiveLog.setLogWrite(enable);
        return this;
    }

    public XHLiveManager imsupport(boolean isSupport) {
        // Takes effect on the next joinRoom and quitRoom; returns this for chaining.
        bIMSupport = isSupport;
        return this;
    }

    public void setRotate(boolean isRotate) {
    }

    public void setRotation(int Rotation) {
    }
}
