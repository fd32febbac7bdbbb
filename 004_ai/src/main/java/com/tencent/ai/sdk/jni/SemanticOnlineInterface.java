/*
 * Wraps online semantic requests and their cancellation as calls into the jtaisdk library. Each
 * public method returns 10000 when CommonInterface reports the library not loaded; otherwise it
 * returns the native's result code directly, without catching exceptions. Results come back
 * asynchronously as the codes that cmd matches. TVSCallBack posts them to its online thread and
 * delivers each one first to the OneShotController listener, then the TrSolution listener, then
 * the SpeechSolution listener.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.tsr.SemanticConst;

/**
 * @see com.tencent.ai.sdk.tsr.SemanticConst
 *
 * 在线语义理解接口
 *
 */
public class SemanticOnlineInterface {

    /**
     * Matches ten SemanticConst codes, a result and error pair each for the plain, media, complex,
     * extended and online-upload semantic callbacks.
     */
    public static boolean cmd(int cmd) {
        return cmd == SemanticConst.AISDK_CMD_SEMANTIC_RESULT || cmd == SemanticConst.AISDK_CMD_MEDIA_SEMANTIC_RESULT
                || cmd == SemanticConst.AISDK_CMD_COMPLEX_SEMANTIC_RESULT || cmd == SemanticConst.AISDK_CMD_SEMANTIC_ERROR
                || cmd == SemanticConst.AISDK_CMD_MEDIA_SEMANTIC_ERROR || cmd == SemanticConst.AISDK_CMD_COMPLEX_SEMANTIC_ERROR
                || cmd == SemanticConst.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC || cmd == SemanticConst.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR
                || cmd == SemanticConst.AISDK_CMD_EX_SEMANTIC_RESULT || cmd == SemanticConst.AISDK_CMD_EX_SEMANTIC_ERROR;
    }

    /**
     * 开始语义处理
     *
     * @param text 语音识别结果
     * @param scene 设置scene
     * @param timeout 请求超时时间
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int text2Semantic(@NonNull String text, String scene, int timeout) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkOnlineText2Semantic(text, scene, timeout);
    }

    /**
     * The params string and the AISDKExtContent array are not checked here, so nulls reach native
     * code unchanged.
     */
    public int text2SemanticEx(String text, String scene, int timeout, String params, AISDKExtContent[] extContents) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkOnlineText2SemanticEx(text, scene, timeout, params, extContents);
    }

    /**
     * 在线复杂语义
     *
     * @param text 语音识别结果
     * @param scene 设置scene
     * @param timeout 请求超时时间
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int complexSemantic2Semantic(String text, String scene, int timeout) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkComplexSemantic2Semantic(text, scene, timeout);
    }

    /**
     * 请求音乐语义处理
     *
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int reqMusic(String szSemanticResourcePath, String szApiName) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkReqMusic(szSemanticResourcePath, szApiName);
    }

    /**
     * 请求FM语义处理
     *
     * @param startTime 开始时间戳
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int reqFM(String appKey, String appId, int startTime) {
        // appKey and appId go positionally into the native's first two parameters, and startTime
        // goes in as an int timestamp.
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkReqFM(appKey, appId, startTime);
    }

    /**
     * 全局取消语义
     *
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int cancel() {
        // Cancels without a key, unlike cancelByUserData and cancelByType, which narrow the
        // cancellation by a string or a type code.
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkCancelText2Semantic();
    }

    /**
     * 取消语义
     *
     * @param userData 针对此次识别的业务定制唯一号码
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int cancelByUserData(String userData) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkCancelSemanticByUserData(userData);
    }

    /**
     * cancelType is handed to the native as is, with no range check here.
     */
    public int cancelByType(int cancelType) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkCancelSemanticByType(cancelType);
    }

    /**
     * 在线识别上传语义相关参数
     * @param sceneName 上传语法对应的scene
     * @param sceneContacts 上传文件对应的联系人
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int uploadSemanticGrammar(String sceneName, String sceneContacts) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        return aisdkUploadSemanticGrammar(sceneName, sceneContacts);
    }

    /**
     * Private natives; each public method above forwards its arguments to them in the same order.
     */
    private native int aisdkOnlineText2Semantic(String text, String scene, int timeout);
    private native int aisdkOnlineText2SemanticEx(String text, String scene, int timeout, String params, AISDKExtContent[] extContents);
    private native int aisdkComplexSemantic2Semantic(String text, String scene, int timeout);
    private native int aisdkReqMusic(String szSemanticResourcePath, String szApiName);
    private native int aisdkReqFM(String szSempahore, String lImei, int startTime);

    private native int aisdkCancelText2Semantic();
    private native int aisdkCancelSemanticByUserData(String userData);
    private native int aisdkCancelSemanticByType(int type);
    private native int aisdkUploadSemanticGrammar(String sceneName, String sceneContacts);

}
