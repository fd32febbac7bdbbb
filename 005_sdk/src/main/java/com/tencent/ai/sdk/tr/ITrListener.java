package com.tencent.ai.sdk.tr;

/**
 * Results and errors for the same request are tied together by sessionID and msgID; extra is
 * returned as passed in.
 */
public interface ITrListener {
    /**
     * 机器人初始化完成的回调
     *
     * @param success   成功或失败
     * @param errID     状态错误码，0代表没有任何错误。
     */
    void onTrInited(boolean success, int errID);

    /**
     * 收到语音回答消息的回调
     *
     * @param sessionID	会话ID
     * @param msgID	消息id (通常该id和对应onTrVoiceErrMsgProc返回的id是相同的)
     * @param errMsg	返回的消息
     * @param extra		用户透传信息
     */
    void onTrVoiceMsgProc(long sessionID, long msgID, String errMsg, Object extra);

    /**
     * 收到语义识别消息的回调
     *
     * @param sessionID	会话ID
     * @param msgID	消息id (通常该id和对应onTrSemanticErrMsgProc返回的id是相同的)
     * @param errMsg	返回的消息
     * @param extra		用户透传信息
     * @param type		消息类型:0-失败，1-闲聊，2-领域，3-百科，4-知心
     */
    void onTrSemanticMsgProc(long sessionID, long msgID, int type, String errMsg, Object extra);

    /**
     * 收到语音回答错误消息的回调
     *
     * @param sessionID	会话ID
     * @param msgID		消息id (可以和发出语音对应ID一致)
     * @param errMsg	返回的错误消息
     * @param extra		用户透传信息
     */
    void onTrVoiceErrMsgProc(long sessionID, long msgID, String errMsg, Object extra);

    /**
     * 收到语义识别错误消息的回调
     *
     * @param sessionID	会话ID
     * @param msgID	消息id (可以和发出语音对应ID一致)
     * @param errMsg	返回的错误消息
     * @param extra		用户透传信息
     * @param type		消息类型:0-失败，1-闲聊，2-领域，3-百科，4-知心
     */
    void onTrSemanticErrMsgProc(long sessionID, long msgID, int type, String errMsg, Object extra);
}
