/*
 * Immutable control message with mode, reply message ID and extra text, converted to and from a
 * JSON object with the same three keys.
 */
package com.tencent.ai.sdk.common;

import org.json.JSONObject;

public class ControlMessage {

    /**
     * 当前模式
     */
    public final int iMode;

    /**
     * 回复消息ID
     */
    public final int rMsgId;

    /**
     * 消息扩展字段
     */
    public final String extraMsg;

    public ControlMessage(int iMode, int rMsgId, String extraMsg) {
        this.iMode = iMode;
        this.rMsgId = rMsgId;
        this.extraMsg = extraMsg;
    }

    /**
     * Constructs JSON string of this object.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iMode", iMode);
            jsonObject.put("rMsgId", rMsgId);
            // A null extraMsg drops its key from the JSON; any failure is ignored and the partial
            // object is still returned.
            jsonObject.put("extraMsg", extraMsg);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    public static ControlMessage fromJson(String jsonString) {
        ControlMessage controlMessage = null;
        try {
            // Returns null for text that is not a JSON object. Missing keys become 0, 0 and the
            // empty string, so a null extraMsg comes back as empty text.
            JSONObject jsonObject = new JSONObject(jsonString);
            int iMode = jsonObject.optInt("iMode");
            int rMsgId = jsonObject.optInt("rMsgId");
            String extraMsg = jsonObject.optString("extraMsg");

            controlMessage = new ControlMessage(iMode, rMsgId, extraMsg);
        } catch (Exception e) {

        }
        return controlMessage;
    }
}
