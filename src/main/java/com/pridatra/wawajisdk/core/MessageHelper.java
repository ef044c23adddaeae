/*
 * Builds the JSON request objects sent over the websocket. Every builder starts from BaseMessage,
 * which stamps a fresh string id. It then adds a "method" name and, for control and
 * insert-coins-with-order requests, a nested "params" object. PlayerManager keeps the returned id
 * so it can match the server's reply to the request.
 */
package com.pridatra.wawajisdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {
    /**
     * This is the shared counter behind every request id; because it is static, ids keep
     * increasing across all messages and connections in the process.
     */
    public static int messageid = 0;

    public static JSONObject BaseMessage() throws JSONException {
        JSONObject newMessage = new JSONObject();
        // The counter wraps to 0 before the increment, so it never overflows; the first id after a
        // wrap is "1".
        if(messageid >= Integer.MAX_VALUE){
            messageid = 0;
        }
        messageid++;
        // The id is stored as a string, for example counter 7 gives "id":"7", which is why replies
        // are later matched by string equality.
        newMessage.put("id", messageid + "");

        return newMessage;
    }

    public static JSONObject GenerateInsertCoinsMessage() throws JSONException {
        JSONObject message = MessageHelper.BaseMessage();
        message.put("method", "insert_coins");
        return message;
    }

    public static JSONObject GenerateInsertCoinsWithOutTradeNoMessage(String out_trade_no) throws JSONException {
        JSONObject message = MessageHelper.BaseMessage();
        message.put("method", "insert_coins");
        JSONObject params =  new JSONObject();
        params.put("out_trade_no", out_trade_no);
        message.putOpt("params", params);
        return message;
    }

    public static JSONObject GenerateCloseMessage() throws JSONException {
        JSONObject message = MessageHelper.BaseMessage();
        message.put("method", "close");
        return message;
    }

    /*
    生成心跳信息
     */
    public static JSONObject GeneratePingMessage() throws JSONException {
        JSONObject message = MessageHelper.BaseMessage();
        message.put("method", "ping");
        return message;
    }


    public static JSONObject GenerateControlMessage(String op) throws JSONException {
        JSONObject message = MessageHelper.BaseMessage();
        message.put("method", "control");
        JSONObject params =  new JSONObject();
        // The operation is one of the PlayerManager operation codes, which sendOperation has
        // already remapped for the camera.
        params.put("operation", op);
        message.putOpt("params", params);
        return message;
    }

    public static JSONObject GenerateStartQueueMessage() throws JSONException {
        JSONObject message = MessageHelper.BaseMessage();
        message.put("method", "start_queue");
        return message;
    }

    public static JSONObject GenerateCancelQueueMessage() throws JSONException {
        JSONObject message = MessageHelper.BaseMessage();
        message.put("method", "cancel_queue");
        return message;
    }


}
