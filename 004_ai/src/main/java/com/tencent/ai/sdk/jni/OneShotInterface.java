/*
 * Wraps the one-shot native calls. The instance methods return 10000 without calling native code
 * unless CommonInterface reports its library loaded. The static cmd recognizes the one-shot
 * callback codes so that TVSCallBack can route them.
 */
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

    /**
     * These public natives skip the load check that the wrapper methods below apply.
     */
    public native int aisdkInitOneShot(String voiceOnlineDir, String wakeupResDir);
    
    /**
     * flags carries the start flags (bit 0: full mode), not the length of args.
     */
    public native int aisdkStartOneShot(String args, int flags);
    
    public native int aisdkStartOneShotOnlineVoice2Text(String args, int flags);
    
    public native int aisdkInputOneShotAudioData(byte[] audioData, final int length);
    
    public native int aisdkCancelOneShotOnlineVoice2Text();
    
    public native int aisdkStopOneShotOnlineVoice2Text();
    
    public native int aisdkStopOneShot();

    /**
     * 初始化 oneshot 引擎，未加载库时返回 10000
     */
    public int init(String voiceDir, String wakeupDir) {
        return CommonInterface.isLoadSuccess() ? aisdkInitOneShot(voiceDir, wakeupDir) : 10000;
    }

    public int start(String iMsgId) {
        // Calls the one-argument private native, not the public two-argument overload declared
        // above.
        return CommonInterface.isLoadSuccess() ? aisdkStartOneShot(iMsgId) : 10000;
    }

    public int startVoice2Text(int iMsgFlag) {
        // Goes to the private aisdkStartOneShotVoice2Text, which is a different native from the
        // public aisdkStartOneShotOnlineVoice2Text.
        return CommonInterface.isLoadSuccess() ? aisdkStartOneShotVoice2Text(iMsgFlag) : 10000;
    }

    public int appendAudio(byte[] data, int length) {
        return CommonInterface.isLoadSuccess() ? aisdkInputOneShotAudioData(data, length) : 10000;
    }

    public int cancel() {
        return CommonInterface.isLoadSuccess() ? aisdkCancelOneShot() : 10000;
    }

    public int stop() {
        return CommonInterface.isLoadSuccess() ? aisdkStopOneShot() : 10000;
    }

    public int setTsrMode(int mode) {
        return CommonInterface.isLoadSuccess() ? aisdkSetTsrMode(mode) : 10000;
    }

    private native int aisdkStartOneShot(String iMsgId);

    private native int aisdkStartOneShotVoice2Text(int iMsgFlag);

    private native int aisdkCancelOneShot();

    private native int aisdkSetTsrMode(int nTsrMode);

    public static boolean cmd(int cmd) {
        // TVSCallBack posts these codes to its online thread and then hands them to the
        // OneShotController listener.
        return cmd == OneShotInterface.AISDK_CMD_ONE_SHOT_START || cmd == OneShotInterface.AISDK_CMD_ONE_SHOT_STOP;
    }
}
