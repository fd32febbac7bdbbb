/*
 * Defines the numeric codes that native semantic callbacks carry (2000 to 2011) and declares the
 * native calls for text-to-semantic parsing, music and FM requests, cancellation and grammar
 * upload. TVSCallBack calls cmd to decide whether a callback code belongs to this family and
 * should go to its online handler thread.
 */
package com.tencent.ai.sdk.jni;

public class SemanticOnlineInterface {
    /**
     * The first six codes are public, non-final and can be reassigned. Each derived code is
     * computed from the base once, when the class initializes, so reassigning the base later
     * leaves the others unchanged.
     */
    public static int AISDK_CMD_SEMANTIC_RESULT = 2000;
    public static int AISDK_CMD_MEDIA_SEMANTIC_RESULT = AISDK_CMD_SEMANTIC_RESULT + 1;
    public static int AISDK_CMD_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 2;
    public static int AISDK_CMD_MEDIA_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 3;
    public static int AISDK_CMD_COMPLEX_SEMANTIC_RESULT = AISDK_CMD_SEMANTIC_RESULT + 4;
    public static int AISDK_CMD_COMPLEX_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 5;
    public final static int AISDK_CMD_RESOUCES_RESULT = AISDK_CMD_SEMANTIC_RESULT + 6;
    public final static int AISDK_CMD_RESOUCES_ERROR = AISDK_CMD_SEMANTIC_RESULT + 7;
    public final static int AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC = AISDK_CMD_SEMANTIC_RESULT + 8;
    public final static int AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 9;
    public final static int AISDK_CMD_EX_SEMANTIC_RESULT = AISDK_CMD_SEMANTIC_RESULT + 10;
    public final static int AISDK_CMD_EX_SEMANTIC_ERROR = AISDK_CMD_SEMANTIC_RESULT + 11;

    /**
     * Accepts ten of the twelve codes. 2006 and 2007 (the RESOUCES pair) return false, so
     * TVSCallBack does not count them as online semantic callbacks.
     */
    public static boolean cmd(int cmd) {
        return cmd == AISDK_CMD_SEMANTIC_RESULT ||
                cmd == AISDK_CMD_MEDIA_SEMANTIC_RESULT ||
                cmd == AISDK_CMD_COMPLEX_SEMANTIC_RESULT ||
                cmd == AISDK_CMD_SEMANTIC_ERROR ||
                cmd == AISDK_CMD_MEDIA_SEMANTIC_ERROR ||
                cmd == AISDK_CMD_COMPLEX_SEMANTIC_ERROR ||
                cmd == AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC ||
                cmd == AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR ||
                cmd == AISDK_CMD_EX_SEMANTIC_RESULT ||
                cmd == AISDK_CMD_EX_SEMANTIC_ERROR;
    }

    public native int aisdkOnlineText2Semantic(String userId, String text, int mode);

    public native int aisdkOnlineText2SemanticEx(String userId, String text, int mode, String product, AISDKExtContent[] preProcessContent);

    public native int aisdkComplexSemantic2Semantic(String userId, String text, int mode);

    public native int aisdkReqMusic(String text, String userId);

    public native int aisdkReqFM(String text, String userId, int cmd);

    public native int aisdkCancelText2Semantic();

    public native int aisdkCancelSemanticByUserData(String userData);

    public native int aisdkCancelSemanticByType(int type);

    public native int aisdkUploadSemanticGrammar(String grammarName, String grammarContent);
}
