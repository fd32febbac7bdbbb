/*
 * Forwards online semantic requests (text, extended text, complex semantic JSON, music and FM) and
 * their cancellations to native code. Each request is tagged with a caller-chosen message id.
 * Request methods need both a successful library load and an available online semantic plugin. The
 * cancel and grammar-upload methods check only the load flag. A failed guard returns 10000;
 * otherwise the native return code is passed back. cmd tells whether a callback message id belongs
 * to this module.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

public class SemanticOnlineInterface {

    //callback cmd id
    public static int AISDK_CMD_SEMANTIC_RESULT = 2000;
    /**
     * Ids are offsets from 2000, so they stay clear of the offline module's 1000 and 1001. Offsets
     * 6 and 7 are not used by any constant.
     */
    public static int AISDK_CMD_MEDIA_SEMANTIC_RESULT = AISDK_CMD_SEMANTIC_RESULT + 1;
    public static int AISDK_CMD_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 2;
    public static int AISDK_CMD_MEDIA_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 3;

    public static int AISDK_CMD_COMPLEX_SEMANTIC_RESULT = AISDK_CMD_SEMANTIC_RESULT + 4;
    public static int AISDK_CMD_COMPLEX_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 5;

    public static final int AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC = AISDK_CMD_SEMANTIC_RESULT + 8;
    public static final int AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 9;

    public static final int AISDK_CMD_EX_SEMANTIC_RESULT = AISDK_CMD_SEMANTIC_RESULT + 10;
    public static final int AISDK_CMD_EX_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 11; //语义接口返回错误

    //------- 参数类型(原始请求类型）
    public static int AISDK_SEMANTIC_REQ_TYPE_TEXT = 1;
    public static int AISDK_SEMANTIC_REQ_TYPE_SEMANTIC = 2;
    public static int AISDK_SEMANTIC_REQ_TYPE_COMPLEX_SEMANTIC = 3;

    //------- flag
    /** 清除上次会话信息的flag */
    public static int AISDK_FLAG_SEMANTIC_CLEAR_PREV_SESSION = 1;
    /**退出当前会话 */
    public static int AISDK_FLAG_SEMANTIC_EXIT_CUR_SESSION = 2;
    /** 不进行语音识别的semantic请求 */
    public static int AISDK_FLAG_SEMANTIC_NOT_ASR = 4;
    /** 强制音箱清除当前的状态,有media播放的话就停止 */
    public static int AISDK_FLAG_SEMANTIC_FORCE_CLEAR_SESSION = 8;
    /** 音箱不保存当前的session */
    public static int AISDK_FLAG_SEMANTIC_NOT_SAVE_CURRENT_SESSION = 16;


    /**
     * Online semantic config keys start at 2000, so ENV_TYPE is 2001, and
     * CommonInterface.isAiConfig returns false for it in both overloads.
     */
    public static int AISDK_CONFIG_SEMANTIC_ONLINE_BEGIN = 2000;
    /** 设置自定义配置, 值为#aisdkConfigSemanticValue部分之一*/
    public static int AISDK_CONFIG_SEMANTIC_ENV_TYPE = AISDK_CONFIG_SEMANTIC_ONLINE_BEGIN + 1;

    public static boolean cmd(int iMsgId) {
        // Matches ten ids: 2000 through 2005 and 2008 through 2011. For example, 2006 returns
        // false because no constant has that value.
        return iMsgId == AISDK_CMD_SEMANTIC_RESULT
                || iMsgId == AISDK_CMD_MEDIA_SEMANTIC_RESULT
                || iMsgId == AISDK_CMD_COMPLEX_SEMANTIC_RESULT
                || iMsgId == AISDK_CMD_SEMANTIC_ERROR
                || iMsgId == AISDK_CMD_MEDIA_SEMANTIC_ERROR
                || iMsgId == AISDK_CMD_COMPLEX_SEMANTIC_ERROR
                || iMsgId == AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC
                || iMsgId == AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR
                || iMsgId == AISDK_CMD_EX_SEMANTIC_RESULT
                || iMsgId == AISDK_CMD_EX_SEMANTIC_ERROR;
    }

    /**
     * 语义是否可用
     */
    public boolean isLoadSuccess() {
        // Both conditions must hold. If the libraries loaded but the native check reports the
        // plugin unavailable, every request method below returns 10000.
        return (CommonInterface.isLoadSuccess()
                && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_SEMANTIC_ONLINE));
    }

    /**
     * 将文本转换为结构化语义
     *
     * @param strText 需要转换的文本(utf-8),最大长度不超过800字节。
     * @param iMsgId  业务层自定义回调ID，与回调的msgId一一对应
     * @param flag    扩展参数,可取值为 CMT_SEMANTIC_IN_FLAG_XXXX,创建msg,  Msg::create
     * @return 正常返回0
     */
    public int text2Semantic(@NonNull String strText, String iMsgId, int flag) {
        // @NonNull is only an annotation, so a null strText is still passed on to native code.
        if (!isLoadSuccess())
            return 10000;
        return aisdkOnlineText2Semantic(strText, iMsgId, flag);
    }

    /**
     * 将文本转换为结构化语义(扩展语义协议)
     *
     * @param strText
     * @param iMsgId
     * @param flag
     * @param strJsonData
     * @param arrExtendContent
     */
    public int text2SemanticEx(String strText, String iMsgId, int flag,
                               String strJsonData, AISDKExtContent[] arrExtendContent) {
        // strJsonData and arrExtendContent are passed to native code unchecked, together with the
        // same text, id and flag as text2Semantic.
        if (!isLoadSuccess())
            return 10000;
        return aisdkOnlineText2SemanticEx(strText, iMsgId, flag, strJsonData, arrExtendContent);
    }

    /**
     * @param strSemanticInfo 用户传入的互动音箱语义请求协议JSON。
     * @param iMsgId          业务层自定义回调ID，与回调的msgId一一对应。
     * @param flag            扩展参数,可取值为#CMT_SEMANTIC_IN_FLAG。
     */
    public int complexSemantic2Semantic(String strSemanticInfo, String iMsgId, int flag) {
        if (!isLoadSuccess())
            return 10000;
        return aisdkComplexSemantic2Semantic(strSemanticInfo, iMsgId, flag);
    }


    /**
     * 请求播放音乐
     *
     * @param mediaId
     * @param iMsgId
     */
    public int reqMusic(String mediaId, String iMsgId) {
        if (!isLoadSuccess())
            return 10000;
        return aisdkReqMusic(mediaId, iMsgId);
    }

    /**
     * 请求播放FM
     *
     * @param nShowId
     * @param iMsgId
     * @param nShowType
     */
    public int reqFM(String nShowId, String iMsgId, int nShowType) {
        if (!isLoadSuccess())
            return 10000;
        return aisdkReqFM(nShowId, iMsgId, nShowType);
    }

    /**
     * 取消文本语义请求
     * @return int, 0代表无错误。其他请参照AISDK错误码
     */
    public int cancel() {
        // Checks only the load flag, not plugin availability, so a cancel reaches native code even
        // when this class's isLoadSuccess() is false.
        if (!CommonInterface.isLoadSuccess())
            return 10000;
        return aisdkCancelText2Semantic();
    }


    /**
     * 按UserData取消文本语义请求
     *
     * @param pUserData
     */
    public int cancelByUserData(String pUserData) {
        // Uses the same load-only guard as cancel.
        if (!CommonInterface.isLoadSuccess())
            return 10000;
        return aisdkCancelSemanticByUserData(pUserData);
    }

    /**
     * 按请求类型取消文本语义请求(可以取消所有相同类型的请求)
     * @return int, 0代表无错误。其他请参照AISDK错误码
     */
    public int cancelByType(int nType) {
        // Uses the same load-only guard as cancel; nType is forwarded unchecked.
        if (!CommonInterface.isLoadSuccess())
            return 10000;
        return aisdkCancelSemanticByType(nType);
    }

    /**
     * 上传用户语法
     * @param strJsonBlobInfo
     * @param iMsgId
     * @return int, 0代表无错误。其他请参照AISDK错误码
     */
    public int uploadSemanticGrammar(String strJsonBlobInfo, String iMsgId) {
        // Uses the load-only guard like the cancel methods, not the plugin check the request
        // methods use.
        if (!CommonInterface.isLoadSuccess())
            return 10000;
        return aisdkUploadSemanticGrammar(strJsonBlobInfo, iMsgId);
    }

    private native int aisdkOnlineText2Semantic(String strText, String iMsgId, int flag);

    private native int aisdkOnlineText2SemanticEx(String strText, String iMsgId, int flag, String strJsonData, AISDKExtContent[] arrExtendContent);

    private native int aisdkComplexSemantic2Semantic(String strSemanticInfo, String iMsgId, int flag);

    private native int aisdkReqMusic(String mediaId, String iMsgId);

    private native int aisdkReqFM(String nShowId, String iMsgId, int nShowType);

    private native int aisdkCancelText2Semantic();

    private native int aisdkCancelSemanticByUserData(String pUserData);

    private native int aisdkCancelSemanticByType(int nType);

    private native int aisdkUploadSemanticGrammar(String strJsonBlobInfo, String iMsgId);
}
