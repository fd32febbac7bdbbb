/*
 * Immutable holder of a mode, a message id and extra text, converted to and from a JSON object
 * keyed "iMode", "rMsgId" and "extraMsg".
 */
package com.tencent.ai.sdk.content;

import org.json.JSONObject;

public class ExtraData {

    public final int iMode;
    public final int rMsgId;
    public final String extraMsg;

    public ExtraData(int iMode, int rMsgId, String extraMsg){
        this.iMode = iMode;
        this.rMsgId = rMsgId;
        this.extraMsg = extraMsg;
    }

    public String readString() {
        JSONObject overviewJson = new JSONObject();
        try {
            overviewJson.put("iMode", iMode);
            overviewJson.put("rMsgId", rMsgId);
            overviewJson.put("extraMsg", extraMsg);
        } catch(Exception e){
        }
        return overviewJson.toString();
    }

    /**
     * Parses the JSON that readString produces. A missing key becomes 0 or "" through optInt and
     * optString, and unparsable input returns null instead of throwing.
     */
    public static ExtraData writeJce(String extString) {
        ExtraData ed = null;
        try{
            JSONObject data = new JSONObject(extString);
            int iMod = data.optInt("iMode");
            int rmsgId = data.optInt("rMsgId");
            String extraMsg = data.optString("extraMsg");
            ed = new ExtraData(iMod, rmsgId, extraMsg);
        }catch (Exception e){

        }
        return ed;
    }
}
