/*
 * Wraps a native offline wake-up engine. Each instance method first uses isLoadSuccess to check
 * that the common native library is loaded and the wake-up plugin is available, then passes its
 * arguments to the matching native method. If the check fails or the native call throws a caught
 * exception, the int methods return 10000, the float getters return 0.0f and setSensitive returns
 * without effect. The static constants hold this module's command and error codes, and cmd tells
 * whether a command code is one of them.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.utils.LogUtils;

public class WakeupInterface {

    private static String TAG = WakeupInterface.class.getSimpleName();

    /**
     * Command codes run from 7000 to 7002: start, then result and error at offsets 1 and 2.
     */
    public static int AISDK_CMD_WAKEUP_RECO_START = 7000;
    public static int AISDK_CMD_WAKEUP_RECO_RESULT = AISDK_CMD_WAKEUP_RECO_START + 1;
    public static int AISDK_CMD_WAKEUP_RECO_ERROR = AISDK_CMD_WAKEUP_RECO_START + 2;

    /**
     * Error codes also begin at 7000 and count up, so 7001 is not-started and 7002 is handle
     * creation failure; the values overlap the command codes.
     */
    public static int AISDK_ERROR_WAKEUP_RECO_FAILED = 7000;
    /** 尚未执行AISDK_CMD_WAKEUP_RECO_START */
    public static int AISDK_ERROR_WAKEUP_RECO_NOT_STARTED = AISDK_ERROR_WAKEUP_RECO_FAILED + 1;
    /** 创建recoHandle 失败 */
    public static int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED = AISDK_ERROR_WAKEUP_RECO_NOT_STARTED + 1;

    /**
     * True only for 7000, 7001 or 7002, the three command codes above.
     */
    public static boolean cmd(int cmd) {
        return (cmd == AISDK_CMD_WAKEUP_RECO_START
                || cmd == AISDK_CMD_WAKEUP_RECO_RESULT
                || cmd == AISDK_CMD_WAKEUP_RECO_ERROR);
    }

    /**
     * Both the common library load and the PLUGIN_WAKEUP plugin must be available; every wrapper
     * below returns early when this is false.
     */
    public static boolean isLoadSuccess() {
        return CommonInterface.isLoadSuccess() && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_WAKEUP);
    }

    /**
     * 初始化离线唤醒引擎
     *
     * @param resDir
     * @return error number
     */
    public int init(@NonNull String resDir) {
        if (!isLoadSuccess()) {
            // 10000 is the failure code each int wrapper returns when the native side cannot be
            // reached.
            return 10000;
        }
        try {
            return aisdkInitOfflineWakeup(resDir);
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
            return 10000;
        }
    }

    /**
     * 开始唤醒
     *
     * @param sessionId     任务识别唯一标识
     * @param callbackFlag  回调标记
     * @return error number
     */
    public int start(String sessionId, int callbackFlag) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        try {
            return aisdkStartOfflineWakeup(sessionId, callbackFlag);
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
            return 10000;
        }
    }

    /**
     * 传递音频
     *
     * @param audioBuf 音频内容
     * @param bufLen   音频长度
     * @return error number
     */
    public int appendAudio(@NonNull byte[] audioBuf, int bufLen) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // Unlike the other wrappers, this call has no try/catch, so an exception from the native
        // method reaches the caller.
        return aisdkInputOfflineWakeupAudioData(audioBuf, bufLen);
    }

    /**
     * 取消唤醒
     *
     * @return error number
     */
    public int cancel() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        try {
            return aisdkCancelOfflineWakeup();
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
            return 10000;
        }
    }

    /**
     * 获取唤醒灵敏度
     *
     * @return 唤醒灵敏度，浮点数
     */
    public float getSensitive() {
        if (!isLoadSuccess()) {
            // 0.0f is also the not-available result, so callers cannot tell it apart from a real
            // sensitivity of zero.
            return 0.0f;
        }
        try {
            return aisdkGetWakeupSensitive();
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
            return 0.0f;
        }
    }

    /**
     * 设置唤醒灵敏度
     *
     * @param sensitive 浮点数
     */
    public void setSensitive(float sensitive) {
        if (!isLoadSuccess()) {
            return;
        }
        try {
            aisdkSetWakeupSensitive(sensitive);
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
    }

    /**
     * 获取唤醒时的分值
     *
     * @return 唤醒时的分值
     */
    public float getScore() {
        if (!isLoadSuccess()) {
            return 0.0f;
        }
        try {
            return aisdkGetWakeupScore();
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
            return 0.0f;
        }
    }

    /**
     * The private natives below can be reached only through the guarded getters and setter.
     */
    public native int aisdkInitOfflineWakeup(String resDir);

    public native int aisdkStartOfflineWakeup(String sessionId, int callbackFlag);

    public native int aisdkInputOfflineWakeupAudioData(byte[] audioBuf, int bufLen);

    public native int aisdkCancelOfflineWakeup();

    private native float aisdkGetWakeupSensitive();

    private native void aisdkSetWakeupSensitive(float sensitive);

    private native float aisdkGetWakeupScore();
}
