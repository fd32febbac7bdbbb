package com.tencent.ai.sdk.jni;

/**
 * oneshot
 */

public class OneShotInterface {
    /**
     * 启动oneshot
     */
    public static int AISDK_CMD_ONE_SHOT_START      = 13000; 
    /**
     * 停止oneshot
     */
    public static int AISDK_CMD_ONE_SHOT_STOP       = AISDK_CMD_ONE_SHOT_START + 1;

    public native int aisdkInitOneShot(String szSemanticResourcePath, String szApiName);
    
    /**
     * The length argument should describe the path string passed with it.
     */
    public native int aisdkStartOneShot(String szSemanticResourcePath, int length);
    
    public native int aisdkStartOneShotOnlineVoice2Text(String szSemanticResourcePath, int length);
    
    /**
     * length gives how many bytes of the array are audio data.
     */
    public native int aisdkInputOneShotAudioData(byte[] string, final int length);
    
    public native int aisdkCancelOneShotOnlineVoice2Text();
    
    public native int aisdkStopOneShotOnlineVoice2Text();
    
    public native int aisdkStopOneShot();

    /**
     * True for the start and stop codes (13000, 13001). TVSCallBack uses this to send them to the
     * online handler and the one-shot listener.
     */
    public static boolean cmd(int cmd) {
        return cmd == OneShotInterface.AISDK_CMD_ONE_SHOT_START || cmd == OneShotInterface.AISDK_CMD_ONE_SHOT_STOP;
    }
}
