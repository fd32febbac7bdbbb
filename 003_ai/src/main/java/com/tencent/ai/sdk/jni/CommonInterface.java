/*
 * Loads the native libraries once, in the class's static initializer, and records whether that
 * worked. Each method here that reaches native code, and most methods of OneShotInterface and the
 * two semantic interfaces, reads isLoadSuccess first. The instance methods map one-to-one onto
 * private natives. They return a fixed fallback when loading failed or the native call throws an
 * Exception: 10000 for most ints, 4 or false for the wake-up buffer, and null or "" for strings.
 * The constants are native error codes, config keys and config values that callers pass through
 * setConfig and getConfig. setQUA is documented to run before init, and release frees native
 * resources once the SDK is no longer used.
 */
package com.tencent.ai.sdk.jni;

import android.os.Build;
import android.support.annotation.NonNull;

import com.tencent.ai.sdk.utils.LibraryUtils;
import com.tencent.ai.sdk.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CommonInterface {

    private static final String TAG = CommonInterface.class.getSimpleName();

    //------------ Error Code ---------------------
    public static final int AISDK_RESULT_OK =0;
    /**
     * Codes the native calls return. The 10000 fallback that the Java wrappers produce is not one
     * of them, so callers can tell a wrapper-side failure from a native one.
     */
    public static final int AISDK_ERROR_COMMON_UNKNOWN_ERROR=1;
    public static final int AISDK_ERROR_COMMON_NOT_INITIALIZED=2;   //未调用 aisdkInit
    public static final int AISDK_ERROR_COMMON_INTERNAL_ERROR=3;    //内部错误
    public static final int AISDK_ERROR_COMMON_NO_VOICE_RESULT=4;   //没有识别结果
    public static final int AISDK_ERROR_COMMON_NETWORK_FAIL=5;      //发起请求，网络访问失败
    public static final int AISDK_ERROR_COMMON_NETWORK_RESPONSE_FAIL=6;     //第三方返回错误
    public static final int AISDK_ERROR_COMMON_NETWORK_TIMEOUT=7;   //网络超时
    public static final int AISDK_ERROR_COMMON_PARAM_INVALID=9;     //参数无效
    public static final int AISDK_ERROR_COMMOM_SERVICE_RESP=10;     // 服务返回错误

    //------------- Config Type -------------------
    public static final int AISDK_CONFIG_COMMON_BEGIN=0;
    /**
     * Keys for setConfig and getConfig. The numbering has gaps (13, 14 and 18 are not defined),
     * and isAiConfig accepts only some of these keys.
     */
    public static final int AISDK_CONFIG_ENV_TYPE=1;
    public static final int AISDK_CONFIG_TTS_TYPE=2;
    public static final int AISDK_CONFIG_AUDIO_FORMAT=3;
    public static final int AISDK_CONFIG_REQ_TIMEOUT=4;
    public static final int AISDK_CONFIG_VAD_RATION=5;
    public static final int AISDK_CONFIG_LOG_LEVEL=6;
    public static final int AISDK_CONFIG_VOICE_ENGINE=7;
    public static final int AISDK_CONFIG_TTS_ENGINE=8;
    public static final int AISDK_CONFIG_LBS_DATA=9;
    public static final int AISDK_CONFIG_ASR_DOMAIN=10;
    public static final int AISDK_CONFIG_CHAT_BOT=11;
    public static final int AISDK_CONFIG_APP_KEY_AND_TOKEN=12;
    public static final int AISDK_CONFIG_GUID =15;
    public static final int AISDK_CONFIG_QUA =16;
    public static final int AISDK_CONFIG_LOG_TIME_FORMAT = 17;
    public static final int AISDK_CONFIG_NETWORK_STATUS = 19;

    //------------- 内部 Config Type -------------------
    //唤醒音频
    public static final int AISDK_CONFIG_WAKEUP_BUFFER_SAVING_PATH = 22; // 缓存音频存储绝对路径
    /**
     * These keys also start a separate numeric range from the public ones above, but setConfig
     * forwards any int key unchanged, so they travel the same path.
     */
    public static final int AISDK_CONFIG_WAKEUP_BUFFER_ENABLED = 23; // 是否开启音频缓冲
    public static final int AISDK_CONFIG_WAKEUP_BUFFER_UPLOAD_NETWORK_TYPE = 24; // 音频缓冲上传类型
    public static final int AISDK_CONFIG_WAKEUP_BUFFER_MAX_FILE_SIZE = 25; // 唤醒文件大小，单位为文件个数

    //------------ Config Value --------------
    //唤醒音频存储启动项
    public static final String AISDK_CONFIG_VALUE_WAKEUP_BUFFER_NETWORK_NO_UPLOADING = "0"; // 不上传
    public static final String AISDK_CONFIG_VALUE_WAKEUP_BUFFER_NETWORK_ONLY_WIFI = "1"; // 仅Wi-Fi下上传
    public static final String AISDK_CONFIG_VALUE_WAKEUP_BUFFER_NETWORK_ONLY_4G = "2"; // 仅4G下上传
    public static final String AISDK_CONFIG_VALUE_WAKEUP_BUFFER_NETWORK_BOTH_WIFI_AND_4G = "3"; // Wi-Fi和4G下上传

    /**
     * Config values are decimal strings because setConfig takes its value as a String. For
     * example, turning the wake-up buffer on is setConfig(AISDK_CONFIG_WAKEUP_BUFFER_ENABLED,
     * AISDK_CONFIG_VALUE_ENABLE), which sends key 23 with value "1".
     */
    public static final String AISDK_CONFIG_VALUE_ENABLE = "1";
    public static final String AISDK_CONFIG_VALUE_DISABLE = "0";


    public static final String AISDK_CONFIG_VALUE_ENV_TYPE_FORMAL = "0";
    public static final String AISDK_CONFIG_VALUE_ENV_TYPE_TEST = "1";

    public static final String AISDK_CONFIG_VALUE_TTS_TYPE_MP3 = "0";
    public static final String AISDK_CONFIG_VALUE_TTS_TYPE_WAV = "1";
    public static final String AISDK_CONFIG_VALUE_TTS_TYPE_AMR= "2";

    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_DEBUG = "5";
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_INFO = "4";
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_WARN = "3";
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_ERROR = "2";
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_NONE = "1";



    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_NONE = "0";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_BAIDU = "1";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_WX = "2";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_IFLY = "3";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_YIYA = "4";
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_BETA = "5";

    /**
     *CMD Id
     */
    public static final int AISDK_CALLBACK_MSGID=    (-999);   //用于aisdkSetCallback 时的消息通知

    //------------ Define -------------------

    // consistent with c define
    public static final int PLUGIN_VOICE_ONLINE = 1;
    /**
     * The static initializer passes PLUGIN_VAD and PLUGIN_VOICE_OFFLINE to the native plugin check
     * to decide which extra libraries to load. Callers pass these ids to isPluginAvailable.
     */
    public static final int PLUGIN_VOICE_OFFLINE = 2;
    public static final int PLUGIN_SEMANTIC_ONLINE = 3;
    public static final int PLUGIN_SEMANTIC_OFFLINE = 4;
    public static final int PLUGIN_TTS_ONLINE = 5;
    public static final int PLUGIN_TTS_OFFLINE = 6;
    public static final int PLUGIN_VAD = 7;
    public static final int PLUGIN_WAKEUP = 8;

    public static final int C_DEFINE_USE_LIKELY_WAKEUP = 100;
    public static final int C_DEFINE_USE_FAKE_SO_MDL_NAME = 101;

    /**
     * Set only inside the static initializer. The JVM finishes class initialization before any
     * other thread can use the class, so every reader sees the final value without volatile.
     */
    private static boolean isLoadSuccess = false;

    /**
     * 标记lib加载完成.
     */
    private static AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Holds at most one pending callback. The static initializer calls it with the load result and
     * then drops the reference. setLoadingCallback either stores its argument here or calls back
     * at once.
     */
    private static LoadingCallback loadingCallback = null;

    static {
         // Takes the same class lock as setLoadingCallback, so the loaded flag and the stored
         // callback are never seen half-updated by that method.
         synchronized(CommonInterface.class) {
             /**
              * so库加载的优先级不能改
              */

             //判断当前Android版本使用的so整合方案
             boolean bSuccess = false;
             // From API 24 on, libtvad is loaded first and its result is ignored, so only
             // libdingdang_api decides success at this step. Below 24, libdingdang_api loads
             // first, and libtvad follows only if that worked and the native check reports the VAD
             // plugin. A libtvad failure then marks the whole load failed.
             if(Build.VERSION.SDK_INT >= 24) {
                 // 加载libtvad.so
                 LibraryUtils.loadLibraryCatched("tvad");
                 //加载libdingdang_api.so
                 bSuccess = LibraryUtils.loadLibraryCatched("dingdang_api") == 0;
             } else {
                 //加载libdingdang_api.so
                 bSuccess = LibraryUtils.loadLibraryCatched("dingdang_api") == 0;
                 // The && short-circuit keeps the native plugin check from running when
                 // libdingdang_api failed to load.
                 if(bSuccess && aisdkPluginAvailable(PLUGIN_VAD)) {
                     // 加载libtvad.so
                     bSuccess = LibraryUtils.loadLibraryCatched("tvad") == 0;
                 }
             }

             // 加载libsword_asr.so
             if(bSuccess && aisdkPluginAvailable(PLUGIN_VOICE_OFFLINE)) {
                 // A failure here turns the whole result false even though libdingdang_api loaded,
                 // and every wrapper then returns its fallback. Trace: on API 30 dingdang_api
                 // returns 0 and the offline voice plugin is reported absent, so bSuccess stays
                 // true and sword_asr is never loaded.
                 bSuccess = LibraryUtils.loadLibraryCatched("sword_asr") == 0;
             }

             // A zero return from loadLibraryCatched counts as success. The flag is written before
             // loaded flips, so any code that sees loaded as true also sees the final result.
             isLoadSuccess = bSuccess;
             // Changes from false to true only once, which marks the load result as final.
             loaded.compareAndSet(false, true);
             // Runs on the thread that initialized the class while it holds the class lock, so a
             // slow callback delays any other thread waiting on that lock.
             if (loadingCallback != null) {
                 loadingCallback.onLoadFinished(isLoadSuccess());
             }
             //不再缓存对象.
             loadingCallback = null;
        }
    }

    /**
     * @param callbackMethods 用于TVS处理PCMStream的输出.
     */
    private native int aisdkSetCallback(TVSCallBack callbackMethods);

    /**
     *  初始化 aisdk
     *  @param pLibDir 输入[String],资源文件夹路径
     *  @param pTmpDir 输入[String],临时文件夹路径
     *  @param pAppKey 输入[String]
     *  @param pToken 输入[String]
     *  @return：错误返回码. 0：正确无错误.
     */
    private native int aisdkInit(String pLibDir,String pTmpDir,String pAppKey,String pToken);


    /**
     * 设置版本信息
     * @param platform 平台名
     * @param vendor 厂商名
     * @param product 产品型号
     * @param versionNum 版本号
     * @param packageName APP 包名
     * @param device 设备
     * @param appVersionNum APP 版本号
     */
    private native void aisdkSetQUA(String platform,String vendor,String product,String versionNum,String packageName,
                                      String device, String appVersionNum);

    /**
     * 渠道信息
     * @param pChannel  pChannel
     * @return 错误返回码. 0：正确无错误.
     */
    private native int aisdkSetChannel(String pChannel);


    /**
     *
     *  返回值为富文本
     *  @param nVersion  nVersion
     *  @return  AISDKConstant::AISDK_SUCCESS：正确无错误
     */
    private native int aisdkSetRspVersion(int nVersion);



    /**
     *
     * @param key 输入[int] #AISDKConfigType.CONFIG...(自行补充）
     * @param value 输入[String],#AISDKConfigValue.VALUE...(自行补充）
     * @return 错误返回码. 0：正确无错误.
     */
    private native int aisdkSetConfig(int key, String value);

    /**
     * 获取aisdk的相关配置 与aisdkSetConfig对应.
     * @param key key
     * @return 配置值
     */
    private native String aisdkGetConfig(int key);


    /**
     * 清理内存，必须在不用的时候调用，否则内存、网络资源会内存泄露
     * @return 错误返回码. 0：正确无错误.
     */
    private native int aisdkRelease();

    /**
     * 获取aisdk版本号
     * @return  版本号
     */
    private native String aisdkGetVersion();

    /**
     * 插件是否可用
     */
    private native static boolean aisdkPluginAvailable(int type);

    private native static boolean aisdkCDefines(int nValue);

    private native int aisdkRecvSendDeviceInfo(String serialNumber, String productID, String APName,
                                              String netCard, String uGUID);


    private native static void aisdkWakeupBufferStartUpload();

    private native static void aisdkWakeupBufferCancelUpload();

    private native static int aisdkWakeupBufferCheckBuffer();

    private native static boolean aisdkWakeupBufferIsUploading();

    /**
     * Matches exact decimal text for keys 0 through 8 and 10, for example "10" is true, "9" is
     * false and " 1" is false. A null key gives false because String.equals(null) is false.
     */
    public static boolean isAiConfig(String key) {

        return   String.valueOf(CommonInterface.AISDK_CONFIG_COMMON_BEGIN).equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_ENV_TYPE) .equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_TTS_TYPE)  .equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_AUDIO_FORMAT) .equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_REQ_TIMEOUT) .equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_VAD_RATION) .equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_LOG_LEVEL).equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_VOICE_ENGINE) .equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_TTS_ENGINE) .equals(key)
                ||String.valueOf(CommonInterface.AISDK_CONFIG_ASR_DOMAIN).equals(key);

    }

    /**
     * Accepts keys 0 through 8 only. For example, 10 (ASR domain) gives false here even though the
     * String overload accepts "10".
     */
    public static boolean isAiConfig(int key) {

        return  CommonInterface.AISDK_CONFIG_COMMON_BEGIN == key
                ||CommonInterface.AISDK_CONFIG_ENV_TYPE == key
                ||CommonInterface.AISDK_CONFIG_TTS_TYPE  == key
                ||CommonInterface.AISDK_CONFIG_AUDIO_FORMAT  == key
                ||CommonInterface.AISDK_CONFIG_REQ_TIMEOUT == key
                ||CommonInterface.AISDK_CONFIG_VAD_RATION == key
                ||CommonInterface.AISDK_CONFIG_LOG_LEVEL == key
                ||CommonInterface.AISDK_CONFIG_VOICE_ENGINE  == key
                ||CommonInterface.AISDK_CONFIG_TTS_ENGINE  == key ;

    }

    /**
     * Calling this from another class triggers this class's static initializer first, so the
     * libraries have always been tried before the value is returned.
     */
    public static boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * plugin should be invoked AFTER init.
     * @param index
     */
    public static boolean isPluginAvailable(int index) {
        // The load check comes first so the native method is never called when the libraries
        // failed. false therefore covers both that case and a plugin the native side reports as
        // unavailable.
        if(!isLoadSuccess())
            return false;
        return aisdkPluginAvailable(index);
    }
    public static boolean isCDefined(int nValue) {
        if(!isLoadSuccess())
            return false;
        // An Exception from the native call is logged and reported as false, the same answer as an
        // undefined value.
        try {
            return aisdkCDefines(nValue);

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return false;
    }

    /**
     * 设置加载完成的回调.
     * after setLoadingCallback,
     * method {@link #aisdkPluginAvailable(int)} should be invoked to ensure the plugins
     * are already downloaded and unzipped.
     *
     * @param loadingCallback
     */
    public static void setLoadingCallback(@NonNull LoadingCallback loadingCallback) {
        // If loading is already finished, the callback runs right away on the caller's thread
        // while the class lock is held. Otherwise it replaces any callback stored before.
        synchronized (CommonInterface.class) {
            if (loaded.get()) {
                //已经加载完毕.
                loadingCallback.onLoadFinished(isLoadSuccess);
            } else {
                CommonInterface.loadingCallback = loadingCallback;
            }
        }
    }

    //================== public 方法集合 ====================
    public int setCallback(@NonNull TVSCallBack callbackMethods) {
        // Every instance wrapper follows this pattern. It returns 10000 when the libraries did not
        // load or the native call throws an Exception, and the native result otherwise.
        if(!isLoadSuccess())
            return 10000;
        try {
            return aisdkSetCallback(callbackMethods);

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }

    /**
     * aisdk_Init.
     *
     * @param pLibDir iLibDir -> 资源文件夹 （注意读写权限）
     * @param pTmpDir    iTmpDir -> 临时文件夹
     * @param pAppKey
     * @param pToken iToken -> AccessToken，建议拼接格式 "token:xxxxx"
     * @return 错误返回码. 0：正确无错误.
     */
    public int init(String pLibDir, String pTmpDir, String pAppKey, String pToken) {
        if(!isLoadSuccess())
            return 10000;
        try {
            // The paths, key and token are forwarded unchanged. Adding the "token:" prefix that
            // the documentation suggests is up to the caller.
            return aisdkInit(pLibDir, pTmpDir, pAppKey, pToken);

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }
    /**
     * 设置版本信息, 该接口需要在aisdkInit 之前调用
     *{@link #init(String, String, String, String) aisdkInit}
     *
     * @param platform tvs:平台名 example:Android or iPhone OS
     * @param vendor  tvs:厂商名 example:Apple
     * @param product tvs:产品型号 example:iPhone5
     * @param versionNum tvs:版本号 example 6.0.1
     * @param packageName tvs:APP 包名 example:com.tencent.childapp
     * @param device tvs:设备
     * @param appVersionNum tvs:APP 版本号 example:1.0.1
     * @return 0：正确无错误.
     */
    public int setQUA(String platform, String vendor,
                       String product, String versionNum, String packageName,
                       String device, String appVersionNum) {
        if (!isLoadSuccess())
            return 10000;
        try {
            // The native method returns nothing, so success is reported as a literal 0.
            aisdkSetQUA(platform, vendor, product, versionNum, packageName, device, appVersionNum);
            return 0;
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }
    public int setChannel(String channel) {
        if(!isLoadSuccess())
            return 10000;
        try {
            return aisdkSetChannel(channel);

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }
    public int setRspVersion(int nVersion) {
        if(!isLoadSuccess())
            return 10000;
        try {
            return aisdkSetRspVersion(nVersion);

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }

    public int setConfig(int key, String value) {
        if(!isLoadSuccess())
            return 10000;
        try {
            // The key is not filtered through isAiConfig, so internal keys such as the wake-up
            // buffer ones reach native code, and the native return code comes back unchanged.
            return aisdkSetConfig(key, value);

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }

    public String getConfig(int key) {
        // null means the libraries did not load, while "" means the native call threw, so callers
        // can tell the two cases apart.
        if (!isLoadSuccess()) {
            return null;
        }
        try {
            return aisdkGetConfig(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return "";
    }

    public int release() {
        if(!isLoadSuccess())
            return 10000;
        try {
            // Returns 10000 without freeing anything when the libraries never loaded.
            return aisdkRelease();
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }

    public String getVersion() {
        // The same split as getConfig: null when not loaded, "" after a thrown Exception.
        if(!isLoadSuccess())
            return null;
        try {
            return aisdkGetVersion();

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return "";
    }


    public int setAiDeviceInfo(String serialNumber, String productID, String APName, String netCard, String uGUID) {
        // ret starts at 10000, so a thrown Exception leaves that value in place. The early return
        // gives the same value when loading failed.
        int ret =  10000;
        if (!isLoadSuccess())
            return 10000;
        try {
            ret = aisdkRecvSendDeviceInfo(serialNumber, productID,
                    APName, netCard, uGUID);
        } catch (Exception ex) {
            LogUtils.e(TAG, "cannot call native method", ex);
        }
        return ret;
    }

    public void startUploadWakeupBuffer() {
        if(!isLoadSuccess())
            return;
        try {
            // The wake-up buffer natives are static but are reached through instance methods that
            // share the same guard. Since nothing is returned, a failure is only logged.
            aisdkWakeupBufferStartUpload();

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
    }

    public void cancelUploadWakeupBuffer() {
        if(!isLoadSuccess())
            return;
        try {
            aisdkWakeupBufferCancelUpload();

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
    }

    public int checkWakeupBuffer() {
        // Falls back to 4, not 10000, both when loading failed and when the native call throws.
        if(!isLoadSuccess())
            return 4;
        try {
            return aisdkWakeupBufferCheckBuffer();

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 4;
    }

    public boolean wakeupBufferIsUploading() {
        if(!isLoadSuccess())
            return false;
        try {
            // A false result cannot be told apart from a failed load or a thrown Exception, since
            // both also return false.
            return aisdkWakeupBufferIsUploading();

        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return false;
    }

}
