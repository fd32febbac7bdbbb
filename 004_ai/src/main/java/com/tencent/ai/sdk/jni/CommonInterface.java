/*
 * Loads the jtaisdk native library once, during class initialization, and wraps the SDK-wide
 * native calls in guarded public methods. Each wrapper first checks the static load flag and
 * returns 10000 (or null for the string getters) when loading failed. Otherwise it calls the
 * private native and, if that throws an Exception, logs it and returns 10000 or an empty string.
 * The online semantic, online TTS and one-shot wrappers check the same flag through the static
 * isLoadSuccess(), so their first check also triggers the library load here.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.utils.LibraryLoader;
import com.tencent.ai.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通用能力接口
 *
 */
public class CommonInterface {

    /* AISDK API 返回值定义 */
    /**
     * 回调成功
     */
    public static final int AISDK_RESULT_OK                                 = 0;

    /**
     * 未知错误
     */
    public static final int AISDK_ERROR_COMMON_UNKNOWN_ERROR                = 1;
    public static final int AISDK_ERROR_COMMON_NOT_INITIALIZED              = 2;
    /**
     * 内部异常
     */
    public static final int AISDK_ERROR_COMMON_INTERNAL_ERROR               = 3;
    /**
     * 超时
     */
    public static final int AISDK_ERROR_COMMON_VOICE_TIMEOUT                = 4;
    /**
     * 网络失败
     */
    public static final int AISDK_ERROR_COMMON_NETWORK_FAIL                 = 5;
    /**
     * 网络返回失败
     */
    public static final int AISDK_ERROR_COMMON_NETWORK_RESPONSE_FAIL        = 6;
    /**
     * 网络请求超时
     */
    public static final int AISDK_ERROR_COMMON_NETWORK_TIMEOUT              = 7;

    public static final int AISDK_ERROR_COMMON_PARAM_INVALID                = 9;
    public static final int AISDK_ERROR_COMMOM_SERVICE_RESP                 = 10;

    public static final int AISDK_ERROR_COMMON_BAD_PERFORMANCE              = 11;
    public static final int AISDK_ERROR_COMMON_APPKEY_NOT_SET               = 12;

    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_NONE       = "0";
    /**
     * 百度语音
     */
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_BAIDU      = "1";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_WX         = "2";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_IFLY       = "3";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_YIYA       = "4";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_BETA       = "5";
    /**
     * Set as Message.what on each Message that TVSCallBack passes to a registered listener.
     */
    public static final int AISDK_CALLBACK_MSGID                               = -999;

    private static final String TAG = CommonInterface.class.getSimpleName();
    /**
     * Written once in the static initializer, and true only when LibraryLoader.load returned 0.
     */
    private static boolean isLoadSuccess = false;

    /**
     * Holds at most one callback waiting for the load result, and is cleared once that callback
     * has fired.
     */
    private static LoadingCallback loadingCallback = null;
    /**
     * Marks that the load attempt has finished, whether or not it succeeded; it is read under the
     * class lock together with loadingCallback.
     */
    private static AtomicBoolean loaded = new AtomicBoolean(false);

    static {
        // The class lock pairs with setLoadingCallback. A callback is either stored before the
        // flag is set and fired here, or it sees the flag already set and fires directly, so none
        // is stored after this block and missed.
        synchronized (CommonInterface.class) {
            isLoadSuccess = LibraryLoader.load("jtaisdk") == 0;
            loaded.compareAndSet(false, true);
            if (loadingCallback != null) {
                loadingCallback.onLoadFinished(isLoadSuccess());
            }
            // Dropping the reference keeps the callback from firing a second time.
            loadingCallback = null;
        }
    }

    public static boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * Calls back at once, on the caller's thread, if the load attempt has finished; otherwise it
     * stores the callback for the static initializer to fire. A second call before then replaces
     * the first stored callback.
     */
    public static void setLoadingCallback(@NonNull LoadingCallback callback) {
        synchronized (CommonInterface.class) {
            if (loaded.get()) {
                callback.onLoadFinished(isLoadSuccess);
            }
            else {
                loadingCallback = callback;
            }
        }
    }

	
    /**
     * 设置回调
     *
     * @param callback 回调业务处理对象
     * @return 详见AISDK_RESULT_*错误定义
     */
    public int setCallback(@NonNull TVSCallBack callback) {
        // Every guarded wrapper here returns 10000 when the library is not loaded. It also returns
        // 10000 when the native call throws, because ret keeps its initial value.
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        int ret = 10000;
        try {
            // Registers the TVSCallBack object whose onCallBack methods receive native results.
            ret = aisdkSetCallback(callback);
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
        }
        return ret;
    }

	
    public int setAiDeviceInfo(String deviceName, String deviceType, String musicFormat, String channelNum, String sampleRate) {
        // 不支持，始终返回失败
        return 10000;
    }

    /**
     * SDK初始化
     *
     * @param appKey           业务appKey
     * @param appId            业务appId
     * @param userId           业务方自行设定
     * @param deviceId         自定义设备ID
     * @param channel          发布来源
     * @return 详见TVS_CONST*业务错误定义
     */
    public int init(String appKey, String appId, String userId, String deviceId, String channel) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        int ret = 10000;
        try {
            ret = aisdkInit(appKey, appId, userId, deviceId, channel);
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
        }
        return ret;
    }
    
    /**
     * SDK反初始化
     * @return 详见AISDK_RESULT_*错误定义
     */
    public int release() {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        int ret = 10000;
        try {
            ret = aisdkRelease();
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
        }
        return ret;
    }

    /**
     * 设置QUA
     */
    public int setQUA(String qua, String guid, String androidId, String imei, String imsi, String mac) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        int ret = 10000;
        try {
            // The native returns nothing, so success is reported as 0 only after it returns
            // without throwing.
            aisdkSetQUA(qua, guid, androidId, imei, imsi, mac);
            ret = 0;
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
        }
        return ret;
    }
    
    /**
     * 设置渠道号
     *
     * @param channel          发布来源
     */
    public int setChannel(String channel) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        int ret = 10000;
        try {
            ret = aisdkSetChannel(channel);
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
        }
        return ret;
    }
    
    /**
     * 设置返回版本
     */
    public int setRspVersion(int version) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        int ret = 10000;
        try {
            ret = aisdkSetRspVersion(version);
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
        }
        return ret;
    }
    
    /**
     * @brief 设置配置项
     *
     * @param type 配置项类型
     * @param value 配置项的值
     * @return 详见AISDK_RESULT_*错误定义
     */
    public int setConfig(int type, String value) {
        if (!CommonInterface.isLoadSuccess()) {
            return 10000;
        }
        int ret = 10000;
        try {
            ret = aisdkSetConfig(type, value);
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
        }
        return ret;
    }
    
    /**
     * @brief 获取配置项
     *
     * @param type 配置项类型
     * @return 配置项的值
     */
    public String getConfig(int type) {
        // Returns null when the library is not loaded and an empty string when the native call
        // throws, so callers can tell these two cases apart.
        if (!CommonInterface.isLoadSuccess()) {
            return null;
        }
        String ret;
        try {
            ret = aisdkGetConfig(type);
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
            ret = "";
        }
        return ret;
    }

    /**
     * 获取版本号
     * @return 版本号
     */
    public String getVersion() {
        // Uses the same null versus empty-string split as getConfig.
        if (!CommonInterface.isLoadSuccess()) {
            return null;
        }
        String ret;
        try {
            ret = aisdkGetVersion();
        } catch (Exception e) {
            Logger.error(TAG, "cannot call native method", e);
            ret = "";
        }
        return ret;
    }
    
    /**
     * Private natives bound to jtaisdk, reached only through the guarded wrappers above.
     */
    private native int aisdkSetCallback(TVSCallBack cb);
    private native int aisdkInit(String appKey, String appId, String userId, String deviceId, String channel);
    private native void aisdkSetQUA(String qua, String guid, String androidId, String imei, String imsi, String mac);
    private native int aisdkSetChannel(String channel);
    private native int aisdkSetRspVersion(int type);
    private native int aisdkSetConfig(int type, String value);
    private native String aisdkGetConfig(int type);
    private native int aisdkRelease();
    private native String aisdkGetVersion();
    
}
