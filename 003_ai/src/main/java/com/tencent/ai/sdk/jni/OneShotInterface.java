/*
 * Wraps the one-shot recognition calls. Each public method forwards its arguments to a private
 * native only when CommonInterface reports the libraries loaded, and otherwise returns 10000
 * without touching native code. Unlike CommonInterface, native exceptions are not caught here, so
 * they reach the caller. The Java side enforces no order among init, start, appendAudio, stop and
 * cancel.
 */
package com.tencent.ai.sdk.jni;

/**
 * 快速识别接口
 */
public class OneShotInterface {
     /**
     * 是否加载成功
     */
    public boolean isValid() {
        // Checks only the library load flag, not whether any plugin is available.
        if (CommonInterface.isLoadSuccess())
            return true;
        return false;
    }


    /**
     * 初始化 speex, 单例. 每个请求都需要调用该接口命令字
     */
    public int init(String voiceDir, String wakeupDir) {
        int ret;
        if (CommonInterface.isLoadSuccess()) {
            // voiceDir goes to the native iLibDir parameter and wakeupDir to iVoiceMsgDir, in that
            // order.
            ret = aisdkInitOneShot(voiceDir, wakeupDir);
        } else {
            ret = 10000;
        }
        return ret;
    }

    public int start(String iMsgId) {
        int ret;
        if (CommonInterface.isLoadSuccess()) {
            ret = aisdkStartOneShot(iMsgId);
        } else {
            ret = 10000;
        }
        return ret;
    }

    /**
     * 请求快捷语音识别
     * @param iMsgFlag AISDKConstant#OABCONST_MSGFLAG_VOICE
     * @return 正常返回0
     */
    public int startVoice2Text(int iMsgFlag) {
        int ret;
        if (CommonInterface.isLoadSuccess()) {
            ret = aisdkStartOneShotVoice2Text(iMsgFlag);
        } else {
            ret = 10000;
        }
        return ret;
    }


    /**
     * 接受音频流接口
     * @param data
     * @param nSridLen 输入[int], 原始音频长度
     * @return  正常返回0
     */
    public int appendAudio(byte[] data, int nSridLen) {
        int ret;
        if (CommonInterface.isLoadSuccess()) {
            // nSridLen is passed as given; the wrapper never compares it with data.length.
            ret = aisdkInputOneShotAudioData(data, nSridLen);
        } else {
            ret = 10000;
        }
        return ret;
    }

    public int cancel() {
        int ret;
        if (CommonInterface.isLoadSuccess()) {
            ret = aisdkCancelOneShot();
        } else {
            ret = 10000;
        }
        return ret;
    }

    public int stop() {
        int ret;
        if (CommonInterface.isLoadSuccess()) {
            ret = aisdkStopOneShot();
        } else {
            ret = 10000;
        }
        return ret;
    }

    public int setTsrMode(int mode) {
        int ret;
        if (CommonInterface.isLoadSuccess()) {
             // mode is forwarded as is; this class defines no allowed values for it.
             ret = aisdkSetTsrMode(mode);
        } else {
            ret = 10000;
        }
        return ret;
    }


    /**
     * 初始化 speex, 单例. 每个请求都需要调用该接口命令字
     *
     * @param iLibDir      输入[String],资源文件夹
     * @param iVoiceMsgDir
     */
    private native int aisdkInitOneShot(String iLibDir, String iVoiceMsgDir);

    /**
     * 快捷方式关键字识别
     *
     * @param iMsgId
     */
    private native int aisdkStartOneShot(String iMsgId);

    /**
     * 快捷方式语音转文本
     *
     * @param iMsgFlag AISDKConstant#OABCONST_MSGFLAG_VOICE
     * @return 正常返回0
     */
    private native int aisdkStartOneShotVoice2Text(int iMsgFlag);

    /**
     * 请求快捷语音识别
     *
     * @param pVoiceData
     * @param nSridLen   输入[int], 原始音频长度
     * @return 正常返回0
     */
    private native int aisdkInputOneShotAudioData(byte[] pVoiceData, int nSridLen);

    private native int aisdkCancelOneShot();

    private native int aisdkStopOneShot();

    private native int aisdkSetTsrMode(int nTsrMode);

}
