/*
 * Loads its own t_sof native library at class initialization, separate from the jtaisdk library in
 * CommonInterface. Every public wrapper returns 10000 unless that load succeeded. Results arrive
 * asynchronously through the TVSCallBack passed to init, which uses cmd to route them.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.tsr.SemanticConst;
import com.tencent.ai.sdk.utils.LibraryLoader;

import java.io.File;

/**
 * 离线语义理解接口
 */
public class SemanticOfflineInterface {
    private static final String TAG = "SemanticOfflineInterface";
    private static boolean isLoadSuccess = false;

    static {
        isLoadSuccess = LibraryLoader.load("t_sof") == 0;
    }
    
    /**
     * An instance method reading the static flag, so every instance sees the same value, including
     * after init clears it.
     */
    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public static boolean cmd(int cmd) {
        // These codes are not in TVSCallBack's online list, so they go to its offline thread. From
        // there they are delivered in the same branch as online voice and semantic results.
        return cmd == SemanticConst.AISDK_CMD_SEMANTIC_OFFLINE_RESULT || cmd == SemanticConst.AISDK_CMD_SEMANTIC_OFFLINE_ERROR;
    }
    
    /**
     * 初始化离线语义理解
     *
     * @param resource 离线语义理解资源包路径
     * @param callback 回调业务处理对象
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int init(@NonNull String resource, TVSCallBack callback) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // Expects a releasedata subdirectory under the resource path; for resource "res" it checks
        // "res/releasedata/".
        File offlineResFile = new File(resource + "/releasedata/");
        if(!offlineResFile.exists()) {
            // Clearing the shared flag makes every later call on any instance return 10000,
            // including a retried init with a correct path.
            isLoadSuccess = false;
            return 10106;
        }
        return aisdkStartOfflineInitSemantic(resource, callback);
    }
    
    /**
     * 开始语义处理
     *
     * @param text 语音识别结果
     * @param scene 设置scene
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int start(String text, String scene) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkStartOfflineAnalyze(text, scene);
    }
    
    /**
     * 释放离线语义理解
     *
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int release() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkStartOfflineReleaseSemantic();
    }
    
    /**
     * 上传请求相关参数
     * @param strSendContacts 上传文件对应的联系人
     * @return 过程中的错误返回值，详见TVS_CONST*错误定义
     */
    public int uploadGrama(@NonNull String strSendContacts) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkUploadSemanticGrammar(strSendContacts);
    }
    
    private native int aisdkStartOfflineInitSemantic(String resource, TVSCallBack callback);
    private native int aisdkStartOfflineAnalyze(String text, String scene);
    private native int aisdkStartOfflineReleaseSemantic();
    /**
     * Unlike the other natives, this one is public and skips the load flag check.
     */
    public native void aisdkSetLogLevel(String jstrLevel, int iValue, int flag);
    private native int aisdkUploadSemanticGrammar(String sceneContacts);

}
