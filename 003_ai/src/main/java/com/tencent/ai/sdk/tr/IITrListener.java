/*
 * Declares the callbacks the TR module reports through: an init result with its code, voice and
 * semantic results and their error variants, each carrying a session ID, user data and an opaque
 * user object, plus a hook for dispatching Handler messages.
 */
package com.tencent.ai.sdk.tr;

import android.os.Message;

/**
 * <p>TR模块回调方法接口</p>
 * 
 * */
public interface IITrListener {

    /** AISDK语音识别前期初始化完毕回调方法  */
    public void onTrInited_(boolean result, int code);

    public void onTrVoiceMsgProc_(long session_id, long user_data, String result, Object user);

    public void onTrSemanticMsgProc_(long session_id, long user_data, int errorCode,
                                     String result, Object user);

    public void onTrVoiceErrMsgProc_(long session_id, long user_data, String result, Object user);

    public void onTrSemanticErrMsgProc_(long session_id, long user_data, int errorCode,
                                        String result, Object user);

    /** 分发Handler消息  */
    public void dispatchHandler(Message msg);

}
