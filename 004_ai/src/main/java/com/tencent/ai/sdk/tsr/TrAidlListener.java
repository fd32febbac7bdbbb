/*
 * Maps the message-style callback names onto ITrListener. Each default method passes its
 * arguments, unchanged and in order, to one onTr* method, so an implementer writes only the
 * ITrListener methods.
 */
package com.tencent.ai.sdk.tsr;

import com.tencent.ai.sdk.tr.ITrListener;

/**
 * 识别回调：实现者只需实现 ITrListener 的方法，
 * SpeechSolution 与 OneShotController 使用的消息方法转交给对应的 onTr* 方法
 */
public interface TrAidlListener extends ITrListener {

    default void onInitState(boolean success, int errCode) {
        onTrInited(success, errCode);
    }

    default void onMessage(long msgType, long arg, String msg, Object extra) {
        onTrVoiceMsgProc(msgType, arg, msg, extra);
    }

    default void onErrorMessage(long msgType, long arg, String msg, Object extra) {
        onTrVoiceErrMsgProc(msgType, arg, msg, extra);
    }

    default void onSemanticMessage(long msgType, long arg, int cmd, String msg, Object extra) {
        onTrSemanticMsgProc(msgType, arg, cmd, msg, extra);
    }

    /**
     * The int code widens to the long second argument of onTrSemanticErrMsgProc.
     */
    default void onSemanticError(long msgType, int code, int cmd, String msg, Object extra) {
        onTrSemanticErrMsgProc(msgType, code, cmd, msg, extra);
    }
}
