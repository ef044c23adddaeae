/*
 * Drives one game session over a websocket through a process-wide singleton. After init stores the
 * Context and the queue mode, connect builds a new WebsocketManager and routes its callbacks into
 * playerWebsocketListener. That listener parses each text frame as JSON. It either dispatches a
 * server push by its "method" or matches a reply by its "id" to the last insert-coins, close,
 * start-queue or cancel-queue request. Requests are built by MessageHelper, their ids are kept in
 * fields, and they are sent only while connected. gameStatus and the pending ids are reset on
 * open, on failure and after a game result.
 */
package com.pridatra.wawajisdk.core;

import android.content.Context;
import android.util.Log;

import com.pridatra.wawajisdk.core.listener.PlayerConnectionListener;
import com.pridatra.wawajisdk.core.listener.PlayerManagerListener;
import com.pridatra.wawajisdk.core.listener.PlayerWebsocketListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerManager {
    private final String TAG = "[DEV]PlayerManager";

    public static final String PLAYER_OPERATION_LEFT = "l";
    public static final String PLAYER_OPERATION_LEFT_RELEASE = "lr";
    public static final String PLAYER_OPERATION_RIGHT = "r";
    public static final String PLAYER_OPERATION_RIGHT_RELEASE = "rr";
    public static final String PLAYER_OPERATION_UP = "u";
    public static final String PLAYER_OPERATION_UP_RELEASE = "ur";
    public static final String PLAYER_OPERATION_DOWN = "d";
    public static final String PLAYER_OPERATION_DOWN_RELEASE = "dr";


    public static final String PLAYER_OPERATION_GRAB = "g";
    public static final String PLAYER_OPERATION_ROTATE_START = "rotate_start";
    public static final String PLAYER_OPERATION_ROTATE_STOP = "rotate_stop";



    public static final int GAME_STATUS_FREE = 0;
    public static final int GAME_STATUS_PLAYING = 1;
    public static final int GAME_STATUS_END = 2;

    /**
     * These static flags are shared by every caller. isQueueEnable is set through init and decides
     * whether coins are inserted automatically on room_ready and whether the socket is stopped
     * after a result.
     */
    private static boolean isDebug = false;
    /**
     * This flag gates logDebug and is set through setLogPrint.
     */
    private static boolean isLogEnable = false;
    private static boolean isQueueEnable = false;

    private Context mContext;



    private String wsURL;
    private WebsocketManager wsManager;

    private PlayerConnectionListener playerConnectionListener;
    private PlayerManagerListener managerListener;

    /**
     * These hold the ids of the latest outstanding requests. A reply whose id equals one of them
     * is routed to that request's handler. resetGameStatus clears them, so replies to requests
     * sent before a reset are no longer matched.
     */
    private String insertCoinsMessageId = "";
    private String closeMessageId = "";
    private String startQueueMessageId = "";
    private String cancelQueueMessageId = "";
    /**
     * This flag ensures websocketClosed is reported once per open even when both onClosed and
     * onFailure fire; onOpen clears it.
     */
    private boolean websocketClosedSended = false;

    /**
     * Values come from the GAME_STATUS constants; only isPlaying reads this field.
     */
    private int gameStatus = GAME_STATUS_FREE;

    /**
     * This lock makes the check and set of websocketClosedSended happen as one step in onClosed
     * and onFailure.
     */
    private Object mClosedLock = new Object();

    private PlayerManager() {}

    /**
     * Holder idiom: class initialization creates the single instance lazily, on the first call to
     * sharedManager.
     */
    private static class PlayerManagerHolder {
        private static final PlayerManager instance = new PlayerManager();
    }

    public static synchronized PlayerManager sharedManager(){
        return PlayerManagerHolder.instance;
    }

    public static void init(Context context){
        PlayerManager.init(context, false);
    }

    /**
     * This must run before connect, which throws if no Context was stored; enable turns on queue
     * mode.
     */
    public static void init(Context context, boolean enable){
        PlayerManager.sharedManager().mContext = context;
        PlayerManager.isQueueEnable = enable;
    }

    public void setManagerListener(PlayerManagerListener listener){
        this.managerListener = listener;
    }

    /*
    连接
     */
    public void connect(String url, PlayerConnectionListener listener){
        // All three prerequisites are checked up front, so a missing listener or init fails here
        // rather than inside a websocket callback.
        if(listener == null){
            throw new NullPointerException("playerConnectionListener is null");
        }
        if(managerListener == null){
            throw new NullPointerException("managerListener is null");
        }
        if(this.mContext == null){
            throw new NullPointerException("PlayerManager not init");
        }
        this.wsURL = url;
        this.playerConnectionListener = listener;

        // Any earlier manager is stopped and dropped before a new one is built for the new url.
        if(this.wsManager != null){
            this.wsManager.stopConnect();
            this.wsManager = null;
        }

        // OkHttp sends a websocket ping every 15 seconds on this client.
        this.wsManager = new WebsocketManager.Builder(this.mContext)
                .client(
                        new OkHttpClient().newBuilder()
                                .pingInterval(15, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(true)
                                .build())
                .needReconnect(true)
                .wsUrl(this.wsURL)
                .build();
        this.wsManager.setPlayerWebsocketListener(playerWebsocketListener);
        this.wsManager.startConnect();
    }

    private PlayerWebsocketListener playerWebsocketListener = new PlayerWebsocketListener() {

        @Override
        public void onOpen(Response response) {
            logDebug("PlayerManager-----onOpen");
            if(playerConnectionListener != null){
                playerConnectionListener.onSuccess();
            }
            resetGameStatus();
            websocketClosedSended = false;

        }

        @Override
        public void onMessage(String text) {
            logDebug("PlayerManager-----onMessage string" + text);

            // Frames that are not valid JSON decode to null and are skipped.
            JSONObject message = jsonDecode(text);
            if(message == null) return;
            try {
                // A message with "method" is treated as a push, and only otherwise is it checked
                // for "id", so a message carrying both is handled as a push.
                if(isMethodMessage(message)){
                    String method = message.getString("method");
                    if(method.equals(Constants.WEBSOCKET_METHOD_ROOM_READY)){
                        JSONObject params = message.getJSONObject("params");
                        managerListener.roomReady(params);
                        // Without queue mode, a coin is inserted as soon as the room is ready;
                        // with queue mode, nothing is sent here.
                        if(!isQueueEnable){
                            insertCoins();
                        }
                    }else if(method.equals(Constants.WEBSOCKET_METHOD_GAME_RECONNECT)){
                        // A reconnect into a running game marks it as playing without waiting for
                        // an insert-coins reply.
                        gameStatus = GAME_STATUS_PLAYING;

                        JSONObject params = message.getJSONObject("params");
                        managerListener.gameReconnect(params);

                    }else if(method.equals(Constants.WEBSOCKET_METHOD_ROOM_ERROR)){
                        int errcode = message.getInt("errcode");
                        String errmsg = message.getString("errmsg");
                        managerListener.roomError(errcode, errmsg);
                    }else if(method.equals(Constants.WEBSOCKET_METHOD_GAME_RESULT)){
                        JSONObject params = message.getJSONObject("params");



                        // Only is_catch equal to 1 reports a catch; for example 0 or 2 both give
                        // false.
                        int is_catch = params.getInt("is_catch");
                        boolean isCatch = is_catch == 1;
                        int gameSessionId = params.getInt("game_session_id");
                        managerListener.receiveGameResult(isCatch, gameSessionId);

                        // END lasts only until resetGameStatus below returns the status to FREE in
                        // the same call, so isPlaying is false afterwards.
                        gameStatus = GAME_STATUS_END;

                        // Without queue mode, one result ends the session and the connection is
                        // stopped; with queue mode it stays open for the next round.
                        if(!isQueueEnable){
                            wsManager.stopConnect();
                        }
                        resetGameStatus();
                    }else if(method.equals(Constants.WEBSOCKET_METHOD_ROOM_QUEUE_STATUS)){
                        JSONObject params = message.getJSONObject("params");
                        int queue_no = params.getInt("queue_no");
                        int position = params.getInt("position");
                        managerListener.roomQueueStatus(queue_no, position);
                    }else if(method.equals(Constants.WEBSOCKET_METHOD_GAME_READY)){
                        JSONObject params = message.getJSONObject("params");
                        int time_left = params.getInt("time_left");
                        managerListener.gameReady(time_left);
                    }else if(method.equals(Constants.WEBSOCKET_METHOD_ROOM_QUEUE_KICK_OFF)){
                        managerListener.roomQueueKickOff();
                    }
                }else if(isResponseMessage(message)){
                    // The id is compared as a string against the stored request ids; a reply
                    // matching none of them is ignored.
                    String id = message.getString("id");
                    if(id.equals(insertCoinsMessageId)){
                        boolean success = false;
                        JSONObject data = null;
                        int errcode = 0;
                        String errmsg = "";

                        // Success means the reply has no "errcode". On success "data" is required:
                        // if it is missing, JSONException is thrown before insertCoinResult is
                        // called and the game is not marked as playing.
                        if(isSuccessResponseMessage(message)){
                            success = true;
                            data = message.getJSONObject("data");
                            gameStatus = GAME_STATUS_PLAYING;

                        }else{
                            // A failure reply must carry both errcode and errmsg, or the listener
                            // gets no call.
                            errcode = message.getInt("errcode");
                            errmsg = message.getString("errmsg");
                        }

                        managerListener.insertCoinResult(success, data, errcode, errmsg);
                    }else if(id.equals(closeMessageId)){
                        // The server's reply to a close request is what stops the connection, not
                        // the sending of close.
                        wsManager.stopConnect();
                    }else if(id.equals(startQueueMessageId)){
                        boolean success = false;
                        int errcode = 0;
                        String errmsg = "";
                        if(isSuccessResponseMessage(message)){
                            success = true;
                        }else{
                            errcode = message.getInt("errcode");
                            errmsg = message.getString("errmsg");
                        }
                        managerListener.startQueueResult(success, errcode, errmsg);

                    }else if(id.equals(cancelQueueMessageId)){
                        boolean success = false;
                        int errcode = 0;
                        String errmsg = "";
                        if(isSuccessResponseMessage(message)){
                            success = true;
                        }else{
                            errcode = message.getInt("errcode");
                            errmsg = message.getString("errmsg");
                        }
                        managerListener.cancelQueueResult(success, errcode, errmsg);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(ByteString bytes) {
            logDebug("PlayerManager-----onMessage bytes");
        }

        @Override
        public void onReconnect() {
            logDebug("PlayerManager-----onReconnect");
        }

        @Override
        public void onClosing(int code, String reason) {
            logDebug("PlayerManager-----onClosing");
        }

        @Override
        public void onClosed(int code, String reason) {
            logDebug("PlayerManager-----onClosed");
            synchronized (mClosedLock){
                // Only the first of onClosed and onFailure after an open notifies websocketClosed.
                if(managerListener != null && !websocketClosedSended){
                    websocketClosedSended = true;
                    managerListener.websocketClosed();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            logDebug("PlayerManager-----onFailure:" + t.toString());
            if(response != null){
                logDebug("PlayerManager-----response:" + response.toString());
            }
            synchronized (mClosedLock){
                if(managerListener != null && !websocketClosedSended){
                    websocketClosedSended = true;
                    managerListener.websocketClosed();
                }
            }
            // The connection listener hears of the failure after websocketClosed has been
            // reported.
            if (playerConnectionListener != null) {
                playerConnectionListener.onFailure(t);
            }
            // A failure clears the game status and pending ids, then stops the manager.
            resetGameStatus();

            wsManager.stopConnect();
        }
    };

    /**
     * The method returns null for null or unparseable text instead of throwing, so onMessage can
     * simply skip the frame.
     */
    private JSONObject jsonDecode(String message){
        JSONObject newJsonObject = null;
        try {
            if(message != null){
                newJsonObject = new JSONObject(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newJsonObject;
    }

    /*
    是否是推送信息
     */
    private boolean isMethodMessage(JSONObject message){
        return message.has("method");
    }

    /*
    是否是回复消息
     */
    private boolean isResponseMessage(JSONObject message){
        return message.has("id");
    }

    private boolean isSuccessResponseMessage(JSONObject message){
        // A reply counts as successful exactly when it lacks "errcode", and as a failure exactly
        // when it has one.
        return isResponseMessage(message) && !message.has("errcode");
    }

    private boolean isFailureResponseMessage(JSONObject message){
        return isResponseMessage(message) && message.has("errcode");
    }

    /*
    重置游戏状态
     */
    private void resetGameStatus(){

        // Clearing the pending ids together with the status stops late replies from the previous
        // session from reaching the listener.
        gameStatus = GAME_STATUS_FREE;

        insertCoinsMessageId = "";
        closeMessageId = "";
        startQueueMessageId = "";
        cancelQueueMessageId = "";
    }

    /*
    发送消息
     */
    private void sendMessage(JSONObject message){
        // Messages are dropped without notice when there is no manager or it is not connected,
        // even though the caller may already have stored the request id.
        if(wsManager == null || !wsManager.isConnected()){
            return;
        }

        String jsonMessage = message.toString();
        logDebug("sendMessage " + jsonMessage);
        wsManager.sendMessage(jsonMessage);
    }

    private String convertOperation(String operation){
        // In the slave camera position, directions are rotated a quarter turn: left becomes down,
        // down becomes right, right becomes up and up becomes left, with each release mapped the
        // same way; grab, rotate and unknown codes pass through unchanged.
        if(XHLiveManager.sharedManager().getCameraPosition() == XHLiveManager.CAMERA_SLAVE){
            if(operation.equals(PLAYER_OPERATION_LEFT)){
                operation = PLAYER_OPERATION_DOWN;
            }else if(operation.equals(PLAYER_OPERATION_LEFT_RELEASE)){
                operation = PLAYER_OPERATION_DOWN_RELEASE;
            }else if(operation.equals(PLAYER_OPERATION_DOWN)){
                operation = PLAYER_OPERATION_RIGHT;
            }else if(operation.equals(PLAYER_OPERATION_DOWN_RELEASE)){
                operation = PLAYER_OPERATION_RIGHT_RELEASE;
            }else if(operation.equals(PLAYER_OPERATION_RIGHT)){
                operation = PLAYER_OPERATION_UP;
            }else if(operation.equals(PLAYER_OPERATION_RIGHT_RELEASE)){
                operation = PLAYER_OPERATION_UP_RELEASE;
            }else if(operation.equals(PLAYER_OPERATION_UP)){
                operation = PLAYER_OPERATION_LEFT;
            }else if(operation.equals(PLAYER_OPERATION_UP_RELEASE)){
                operation = PLAYER_OPERATION_LEFT_RELEASE;
            }
        }
        return operation;
    }

    /*
    发送游戏控制指令
     */
    public void sendOperation(String operation){
        // The operation is remapped before sending, so callers always pass directions as seen on
        // screen.
        operation = convertOperation(operation);
        try {
            this.sendMessage(MessageHelper.GenerateControlMessage(operation));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDebug(boolean newDebug){
        PlayerManager.isDebug = newDebug;
    }

    private void logDebug(String newLog){
        if(!isLogEnable){
            return;
        }
        Log.d(TAG, newLog);
    }

    /**
     * With no connection ever made, this does nothing.
     */
    public void close(){
        if(wsManager == null){
            return;
        }
        wsManager.stopConnect();
    }

    /**
     * The request id is stored before sending so the insert_coins reply can be matched; a later
     * call overwrites it, and only the newest reply is reported.
     */
    public void insertCoins(){
        try {
            JSONObject message = MessageHelper.GenerateInsertCoinsMessage();
            insertCoinsMessageId = message.getString("id");
            this.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This works like insertCoins but also sends out_trade_no inside "params".
     */
    public void insertCoins(String out_trade_no) {
        try {
            JSONObject message = MessageHelper.GenerateInsertCoinsWithOutTradeNoMessage(out_trade_no);
            insertCoinsMessageId = message.getString("id");
            this.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This does nothing unless queue mode was enabled in init.
     */
    public void startQueue(){
        if(!isQueueEnable){
            return;
        }
        try {
            JSONObject message = MessageHelper.GenerateStartQueueMessage();
            startQueueMessageId = message.getString("id");
            this.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like startQueue, this works only in queue mode, and only the latest cancel reply is matched.
     */
    public void cancelQueue(){
        if(!isQueueEnable){
            return;
        }
        try {
            JSONObject message = MessageHelper.GenerateCancelQueueMessage();
            cancelQueueMessageId = message.getString("id");
            this.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is false before the first connect and otherwise defers to the manager's own
     * state.
     */
    public boolean isConnected(){
        if(wsManager == null) return false;
        return wsManager.isConnected();
    }

    /**
     * This returns true from a successful insert-coins reply or a game_reconnect push until the
     * next result, failure or open resets the status.
     */
    public boolean isPlaying(){
        return gameStatus == GAME_STATUS_PLAYING;
    }

    public static void setLogPrint(boolean enable){
        PlayerManager.isLogEnable = enable;
    }

}
