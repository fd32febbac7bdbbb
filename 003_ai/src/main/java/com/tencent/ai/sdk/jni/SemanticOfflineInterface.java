/*
 * Guards offline semantic calls on two conditions, a successful library load and an available
 * offline semantic plugin, then forwards to native methods. Results come back as return codes, or
 * through the given callback for the callback form of init. cmd lets a callback handler recognize
 * message ids that belong to this module.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

public class SemanticOfflineInterface {

    private static final String TAG = "SemanticOfflineInterface";
    //callback cmd
    public static int AISDK_CMD_SEMANTIC_RESULT = 1000;
    /**
     * Derived from the result id, giving 1001.
     */
    public static int AISDK_CMD_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 1;

    /**
     * 离线是否可用
     */
    public boolean isLoadSuccess() {
        return ( CommonInterface.isLoadSuccess()
                && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_SEMANTIC_OFFLINE));
    }

    /**
     * Example: cmd(1001) is true and cmd(2000) is false, so the online module's ids never match
     * here.
     */
    public static boolean cmd(int iMsgId) {
        return  iMsgId == AISDK_CMD_SEMANTIC_RESULT
                || iMsgId == AISDK_CMD_SEMANTIC_ERROR;
    }

    /**
     * 初始化离线能力
     *
     * @param libPath
     */
    public int init(@NonNull String libPath) {
        if (!isLoadSuccess())
            return 10000;
        return aisdkStartOfflineInitSemantic(libPath);

    }

    /**
     * 初始化离线能力，结果通过 callback 返回
     * 资源目录下须有 releasedata 目录，否则返回 10106
     */
    public int init(@NonNull String resource, TVSCallBack callback) {
        if (!isLoadSuccess())
            return 10000;
        // With resource "/data/res" the check looks for "/data/res/releasedata/". When that path
        // is missing, 10106 is returned before any native call.
        if (!new java.io.File(resource + "/releasedata/").exists())
            return 10106;
        return aisdkStartOfflineInitSemantic(resource, callback);
    }

    /**
     * 启动离线语义
     *
     * @param strText
     * @param iMsgId
     */
    public int start(String strText, String iMsgId) {
        if (!isLoadSuccess())
            return 10000;
        return aisdkStartOfflineAnalyze(strText, iMsgId);
    }

    /**
     * 语义离线引擎释放
     */
    public int release() {
        if (!isLoadSuccess())
            return 10000;
        return aisdkStartOfflineReleaseSemantic();

    }

    private native int aisdkStartOfflineInitSemantic(String strConfig);

    private native int aisdkStartOfflineInitSemantic(String resource, TVSCallBack callback);

    private native int aisdkStartOfflineAnalyze(String str, String iMsgId);

    private native int aisdkStartOfflineReleaseSemantic();

    /**
     * Unlike the other methods, this native is public and has no load guard.
     */
    public native void aisdkSetLogLevel(String pszModuleName, int level, int nCategory);

    public int uploadGrama(@NonNull String jsonGrama) {
        if (!isLoadSuccess())
            return 10000;
        return aisdkUploadSemanticGrammar(jsonGrama);
    }

    private native int aisdkUploadSemanticGrammar(String strJsonSematic);
}
