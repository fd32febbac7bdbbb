/*
 * Wraps the native offline semantic library t_sof, whose natives start offline init, analyze text,
 * release, set logging and upload a grammar. aisdkOfflineInitSemantic runs the native init until
 * it first succeeds for an instance and records whether the environment is usable. isLoadSuccess
 * combines that flag with the result of the static library load.
 */
package com.tencent.ai.sdk.jni;

import com.tencent.ai.sdk.utils.AiLog;
import com.tencent.ai.sdk.utils.LibraryUtils;

public class SemanticOfflineInterface {

    private final static String TAG = "SemanticOfflineInterface";
    
    private boolean init = false; // 标记下离线语义本地库初始化只执行一次
    
    private boolean mEnvirmentOK=true;

    public static int AISDK_CMD_SEMANTIC_RESULT = 1000;

    public static int AISDK_CMD_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 1;

    private static boolean isLoadSuccess = false;
    static {
        isLoadSuccess = (LibraryUtils.loadLibrary("t_sof") == 0);
    }

    public boolean isLoadSuccess() {
        // Both the library load and the last init attempt must have succeeded. Before any init
        // attempt mEnvirmentOK is true, so only the load result decides.
        return mEnvirmentOK&& isLoadSuccess;
    }

    public static boolean cmd(int cmd) {

        return (cmd == AISDK_CMD_SEMANTIC_RESULT) || (cmd == AISDK_CMD_SEMANTIC_ERROR);

    }

    public native int aisdkStartOfflineInitSemantic(String param, TVSCallBack callback);

    /**
     * The check is done twice, outside and inside the class lock, so concurrent callers run the
     * native init once. After a return of 0, init stays true and later calls return 0 without
     * calling native code. A failure leaves init false, so the next call retries, and it marks the
     * environment unusable.
     */
    public int aisdkOfflineInitSemantic(String param, TVSCallBack callback) {
        int ret = 0;
        if (!init) {
            synchronized (SemanticOfflineInterface.class) {
                if (!init) {
                    ret = aisdkStartOfflineInitSemantic(param, callback);
                    if (0 == ret) {
                        init = true;
                        mEnvirmentOK=true;
                    } else {
                        init = false;
                        mEnvirmentOK=false;
                        AiLog.debug(TAG, "离线语义初始化失败， ret:" + ret);
                    }
                }
            }
        }
        return ret;
    }

    public native int aisdkStartOfflineAnalyze(String text, String param);

    public native int aisdkStartOfflineReleaseSemantic();

    public native void aisdkSetLogLevel(String outputLoc, int isBigEndian, int maxSize);
    
    public native int aisdkUploadSemanticGrammar(String oid);
}
