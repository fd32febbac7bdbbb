/*
 * Holds one text-to-speech request (message id, task id, text, end flag) and converts it to and
 * from a JSON string. Both directions use the same four keys, so a string produced by decode() can
 * be read back by the String constructor.
 */
package com.tencent.ai.sdk.tts;

import org.json.JSONObject;

public class TTSRequestData {
    public TTSRequestData(int msgId, int taskId, String textstr, boolean bEnd) {
        super();
        this.sMsgId = msgId;
        this.sTaskId = taskId;
        this.sTextstr = textstr;
        this.bEnd = bEnd;
    }

    /**
     * Parse errors are swallowed. Fields assigned before the failing key keep their parsed values,
     * and the remaining fields keep their initial defaults (-1, empty text, false).
     */
    public TTSRequestData(String str) {
        super();
        try {
            JSONObject json = new JSONObject(str);

            sMsgId = json.getInt("sMsgId");
            sTaskId = json.getInt("sTaskId");
            sTextstr = json.getString("sTextstr");
            bEnd = json.getBoolean("bEnd");
        } catch (Exception e) {

        }
    }

    /**
     * Despite its name, this serializes the object to JSON. A failed put is ignored, and whatever
     * was added up to that point is returned.
     */
    public String decode() {
        JSONObject json = new JSONObject();
        try {
            json.put("sMsgId", sMsgId);
            json.put("sTaskId", sTaskId);
            json.put("sTextstr", sTextstr);
            json.put("bEnd", bEnd);
        } catch (Exception e) {

        }

        return json.toString();
    }

    public int sMsgId = -1;
    public int sTaskId = -1;
    public String sTextstr = "";
    public boolean bEnd = false;
}
