/*
 * Central singleton that drives the native CommonInterface: settings are written and read by
 * integer keys through aisdkSetConfig and aisdkGetConfig, and most public setters only format a
 * value and call one of them. startUp parses the JSON app info on the caller's thread, then on a
 * new thread sets up SdkContext and mContext and registers a library-loading callback. On success,
 * that callback starts EnvironmentManager, initializes the native SDK, applies QUA data, reports
 * the result and starts a timer thread for wakeup-buffer upload. A non-null mContext marks the
 * manager as started; load failures and destory set it back to null.
 */
package com.tencent.ai.sdk.control;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.ai.sdk.common.AiConfig;
import com.tencent.ai.sdk.core.SdkContext;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.utils.Logger;
import com.tencent.ai.sdk.utils.NetworkUtils;
import com.tencent.ai.sdk.utils.SdkUtils;
import com.tencent.ai.sdk.utils.StorageUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class SpeechManager{

    private static final String TAG = "SpeechManager";

    /* log level Nothing with log */
    public static final int VOICE_OFFLINE_LOG_LEVEL_NONE = 0x0001;
    /* log level Dump the error log */
    public static final int VOICE_OFFLINE_LOG_LEVEL_ERROR = 0x0002;
    /* log level Dump the important logs */
    public static final int VOICE_OFFLINE_LOG_LEVEL_WARN = 0x0003;
    /* log level Dump the Info and error and warning logs */
    public static final int VOICE_OFFLINE_LOG_LEVEL_INFO = 0x0004;
    /* log level Dump all log include debug log */
    public static final int VOICE_OFFLINE_LOG_LEVEL_DEBUG = 0x0005;

    /* time format is normally*/
    public static final int VOICE_OFFLINE_TIME_FOMAT_NOMAL = 0x0001;
    /* time format is milliseconds*/
    public static final int VOICE_OFFLINE_TIME_FOMAT_MM = 0x0002;

    // Context
    private Context mContext;

    // CommonInterface
    private CommonInterface mControl;

    // TVS接口回调
    private TVSCallBack mCallback;

    private boolean savePcm;
    private boolean isPcm;
    private boolean isManualMode = false;
    private boolean isFullMode = false;

    private boolean mStartup = false;

    // 协议版本
    private int respSpeakVersion = 1;

    // package name
    private String packageName;

    private static SpeechManager sInstance;

    private String productName;
    private String vendor;
    private String chanel;
    private String extraLib;

    /**
     * The TVS callback exists from construction, so addCallback and removeCallback work before
     * startUp.
     */
    private SpeechManager() {
        // 回调初始化
        mCallback = new TVSCallBack();
    }

    /**
     * 获取SpeechManager实例
     *
     * @return 全局SpeechManager实例
     */
    public static SpeechManager getInstance() {
        if (sInstance == null) {
            synchronized (SpeechManager.class) {
                if (sInstance == null) {
                    sInstance = new SpeechManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化启动
     *
     * @param context  上下文
     * @param aiConfig config配置字符串
     * @param callback 加载回调
     */
    public void startUp(@NonNull final Context context, @NonNull final String aiConfig,
                        @NonNull final LoadingCallback callback) {
        // Parsed before the worker starts, so productName, vendor and chanel are ready when
        // setAiConfig later reads them.
        parseAppInfo(aiConfig);
        if (mControl == null) {
            mControl = new CommonInterface();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked outside and again inside the class lock that destory also takes, so
                // concurrent startUp calls initialize the context only once.
                if (mContext == null) { // init
                    synchronized (SpeechManager.class) {
                        if (mContext == null) { // init
                            // 初始化SDK上下文
                            SdkContext.getInstance().init(context);

                            // application context
                            mContext = context.getApplicationContext();

                            // app packagename
                            packageName = mContext.getPackageName();

                            // 平台类初始化
                            getCommonControl();
                            // 设置加载库回调
                            CommonInterface.setLoadingCallback(new LoadingCallback() {
                                @Override
                                public void onLoadFinished(boolean success) {
                                    // When the native library fails to load, mContext goes back to
                                    // null so a later startUp repeats the whole initialization.
                                    if (!success) {
                                        mContext = null;
                                        callback.onLoadFinished(success);
                                        return;
                                    }

                                    // 设置环境
                                    EnvironmentManager.setTestMode(false);
                                    // If the EnvironmentManager singleton is first created here,
                                    // its constructor finds mContext already set through
                                    // getApplication.
                                    EnvironmentManager.getInstance().initEnv();
                                    // 初始化SDK
                                    int loadRet = updateSemanticConfig();
                                    // QUA, response version and channel are sent even when SDK
                                    // initialization failed.
                                    setAiConfig();
                                    // On failure mContext is cleared so startUp can retry;
                                    // SilenceConfig is loaded only after a successful init.
                                    if (loadRet != 0) {
                                        // 加载失败
                                        mContext = null;
                                        if (callback != null) {
                                            callback.onLoadFinished(false);
                                        }
                                    } else {
                                        // 加载成功
                                        SilenceConfig.getInstance().loadConfig();
                                        if (callback != null) {
                                            callback.onLoadFinished(true);
                                        }

                                    }

                                    // 上传唤醒语音
                                    if (mWakeupBufferHandleThread == null && mWakeupBufferHandler == null) {
                                        // Both fields being null means there is no upload thread
                                        // yet, so a second successful load does not start another
                                        // one.
                                        mWakeupBufferHandleThread = new HandlerThread("wakeupUpload", 1);
                                        mWakeupBufferHandleThread.start();
                                        // HandlerThread.getLooper waits until the thread's looper
                                        // is ready and returns null only if the thread is no
                                        // longer alive.
                                        if (mWakeupBufferHandleThread.getLooper() != null) {
                                            mWakeupBufferHandler = new Handler(mWakeupBufferHandleThread
                                                    .getLooper());
                                            // The first upload check runs 60000 ms after loading;
                                            // doWakeupUploadTick then schedules its own
                                            // follow-ups.
                                            mWakeupBufferHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    doWakeupUploadTick();
                                                }
                                            }, 1000 * 60 * 1);
                                        }
                                    }
                                }
                            });

                        } else if (callback != null) {
                            // mContext is set before the library finishes loading, so this reports
                            // success as soon as another startUp has passed initialization,
                            // without waiting for that load's outcome.
                            callback.onLoadFinished(true);
                        }
                    }
                } else { // 已经初始化，直接调用接口
                    if (callback != null) {
                        callback.onLoadFinished(true);
                    }
                }
            }
        });
        // startUp returns at once; its result arrives only through the callback.
        thread.start();
    }

    /**
     * Returns 0 on success; -2 when AiConfig is invalid, 20002 when the native library is not
     * loaded, 10103 without external storage, or the nonzero status of native init or setCallback.
     */
    private int updateSemanticConfig() {
        // 加载AppKey/TOKEN并设置
        boolean ret = AiConfig.isConfigValid();
        if (ret) {

            String AppKey = AiConfig.getAppKey();
            String AppToken = AiConfig.getToken();
            String DeviceSerialNum = AiConfig.getSerialNum();

            Logger.debug(TAG, "AppKey = " + AppKey + ", deviceSerialNum=" + DeviceSerialNum);
            // 初始化SDK
            if (getCommonControl() != null && CommonInterface.isLoadSuccess()) {

                File sdcardPath = StorageUtils.getExternalStoragePath();
                if (null == sdcardPath) {
                    return 10103;
                }
                String sdcardString = sdcardPath.getAbsolutePath();

                // Same layout as OfflineLogManager's log directory: the external storage root,
                // then Android/data/<package>/files.
                String iniDir = sdcardString + "/Android/data/" + mContext.getPackageName() + "/files";
                String persistentDir = sdcardString + "/dobby/aiguid";
                int status = getCommonControl().init(iniDir, persistentDir, AppKey, AppToken, DeviceSerialNum);
                if (status != 0) {
                    return status;
                }

                Logger.debug(TAG, "aisdkInit success!");

                // The callback is registered only after init returned 0, and its status becomes
                // the overall result.
                status = getCommonControl().setCallback(mCallback);
                return status;
            }
            return 20002;
        }

        Logger.debug(TAG, "Load AppKey failed!");
        return -2;
    }

    public String getGuidStr() {
        String guid;
        // Before startup, or after a failed load, this returns a fixed 32-character default
        // instead of a native lookup.
        if (mContext == null) {
            guid = "00000000000000000000000000000000";
        } else {
            guid = aisdkGetConfig(15);
        }
        return guid;
    }

    public String getExtraLib() {
        return extraLib;
    }

    /**
     * 获取QUA字符串
     *
     * @return QUA字符串
     */
    public String getQua() {
        String qua = "";
        // Before startup the QUA is empty; otherwise it comes from native config key 16.
        if (mContext == null) {
            qua = "";
        } else {
            qua = aisdkGetConfig(16);
        }
        return qua;
    }

    public TVSCallBack getTVSCallback() {
        return mCallback;
    }

    /**
     * QUA信息等暂定的初始化信息
     */
    private int setAiConfig() {

        // 设置QUA等信息

        Logger.debug(TAG, "QUA message: "
                + "productName = " + productName + " - "
                + "version = " + SdkUtils.getVersion() + " - "
                + "versionNum = " + SdkUtils.getVersionNum() + " - "
                + "packageName = " + packageName + " - "
                + "device = " + AiConfig.getDeviceName());

        // Resent from fields set by parseAppInfo or setAiQua, and uses the stored
        // respSpeakVersion, so a version set before loading still reaches the SDK.
        getCommonControl().setQUA("ADR", vendor, productName, SdkUtils.getVersionNum(),
                packageName, AiConfig.getDeviceName());
        getCommonControl().setRspVersion(respSpeakVersion);
        // The channel is sent only when the app info held a non-empty CHID.
        if (!TextUtils.isEmpty(chanel)) {
            getCommonControl().setChannel(chanel);
        }
        aisdkSetConfig(6004, "1");

        // Always 0; the caller in startUp ignores it.
        return 0;
    }

    public int setOfflineLogLevel(int level, int format) {
        // Uses mContext, so before startUp this fails with 21004 from OfflineLogManager.
        return OfflineLogManager.getInstance().setLogLevel(mContext, level, format);
    }

    /**
     * 设置AppKey/Token
     *
     * @param appKey   AppKey
     * @param appToken Token Secret
     */
    public int setAppKeyAndAccessToken(String appKey, String appToken) {
        if (appKey != null && appToken != null) {
            // The key and token are stored in AiConfig before the native call, so they stay there
            // even when that call fails.
            AiConfig.setAppKeyAndToken(appKey, appToken);
            // Sent as "appKey|appToken"; aisdkSetConfig masks this key's value in its log.
            int ret = aisdkSetConfig(12, appKey + "|" + appToken);
            if (ret == 0) {
                AiConfig.setConfig(appKey, appToken, AiConfig.getDeviceName(), AiConfig.getSerialNum());
                return 0;
            }

        }
        // Null input and any nonzero native result both come back as 10106, hiding the native
        // code.
        return 10106;
    }

    /**
     * 设置QUA信息
     *
     * @param vendor   厂商
     * @param product  产品名称
     * @param deviceId 设备ID
     */
    public int setAiQua(String vendor, String product, String deviceId) {
        return setAiQua(vendor, product, deviceId, null, null);
    }

    public int setAiQua(String vendor, String product, String deviceId, String version, String sdkVer) {
        // A null vendor or product becomes an empty string; a null version or sdkVer falls back to
        // SdkUtils.getVersionNum().
        this.productName = product == null ? "" : product;
        this.vendor = vendor == null ? "" : vendor;
        AiConfig.setDeviceName(deviceId);
        // packageName is null until startUp's worker sets it, so a call before then sends a null
        // package.
        getCommonControl().setQUA(
                "ADR",
                this.vendor,
                this.productName,
                version == null ? SdkUtils.getVersionNum() : version,
                this.packageName, AiConfig.getDeviceName());
        // 客户端SDK版本号,缺省就用内部SDkVersion
        aisdkSetConfig(23, sdkVer == null ? SdkUtils.getVersionNum() : sdkVer);
        return 0;
    }

    /**
     * 设置需保存的设备耳机信息
     *
     * @param innerVer 内部版本号
     * @param mac      MAC地址
     * @param model    设备型号
     * @param brand    品牌
     * @param guid     guid字符串，由tvs分配
     */
    @Deprecated
    public int setAiDeviceInfo(String innerVer, String mac, String model,
                               String brand, String guid) {
        // 设置默认值
        if (TextUtils.isEmpty(innerVer)) {
            innerVer = "";
        }
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        if (TextUtils.isEmpty(brand)) {
            brand = "";
        }
        if (TextUtils.isEmpty(mac)) {
            mac = "";
        }
        if (TextUtils.isEmpty(guid)) {
            // A missing GUID is taken from getGuidStr, which before startup returns its fixed
            // 32-character default.
            guid = getGuidStr();
        }
        // innerVer is also stored as the AiConfig serial number, the value updateSemanticConfig
        // passes to native init.
        AiConfig.setSerialNum(innerVer);

        return getCommonControl().setAiDeviceInfo(innerVer, mac, model, brand, guid);
    }

    /**
     * 设置协议版本号
     *
     * @param version 默认为1
     */
    public void setRespSpeakVersion(int version) {
        // Stored as well as sent, so setAiConfig applies it again after a load.
        respSpeakVersion = version;
        getCommonControl().setRspVersion(respSpeakVersion);
    }

    /**
     * 设置超时时间
     *
     * @param timeout 超时时间
     */
    public int setReqTimeout(int timeout) {
        return aisdkSetConfig(4, String.valueOf(timeout));

    }

    /**
     * 是否使用手动识别模式，配合手动开始识别接口使用
     *
     * @param isManualMode 是否使用手动识别模式
     */
    public void setManualMode(boolean isManualMode) {
        this.isManualMode = isManualMode;
    }

    public boolean getIsManualMode() {
        return isManualMode;
    }

    /**
     * 是否使用全双工模式
     *
     * @param isFullMode 是否全双工
     */
    public void setFullMode(boolean isFullMode) {
        this.isFullMode = isFullMode;
    }

    public boolean getIsFullMode() {
        return isFullMode;
    }

    /**
     * 解析appinfo
     *
     * @param config Json字符串
     */
    private void parseAppInfo(String config) {
        try {
            // Expects an object with an "info" member; optString yields "" for absent fields. A
            // missing "info" or malformed JSON throws, the catch ignores it, and fields set before
            // the failure are kept while AiConfig stays unchanged.
            JSONObject dataJson = new JSONObject(config);
            JSONObject infoJson = dataJson.optJSONObject("info");
            productName = infoJson.optString("productName");
            chanel = infoJson.optString("CHID");
            String appkey = infoJson.optString("appkey");
            String token = infoJson.optString("token");
            String deviceName = infoJson.optString("deviceName");
            String deviceSerialNum = infoJson.optString("deviceSerialNum");
            vendor = infoJson.optString("vendor");
            // An empty or absent vendor falls back to a fixed default name.
            vendor = TextUtils.isEmpty(vendor) ? "examplevendor" : vendor;
            extraLib = infoJson.optString("extra_lib");
            AiConfig.setConfig(appkey, token, deviceName, deviceSerialNum);
        } catch (Exception e) {
        }
    }

    /**
     * 设置语音识别的领域
     *
     * @param domain 识别的领域
     */
    public int setAsrDomain(int domain) {
        int ret = aisdkSetConfig(10, String.valueOf(domain));
        return ret;
    }

    /**
     * 设置当前经纬度
     *
     * @param location 经纬度
     */
    public void setCurrentLocation(Location location) {
        // Longitude comes first: longitude 113.9 and latitude 22.5 give "113.9|22.5".
        String config = String.valueOf(location.getLongitude()) + "|" + String.valueOf(location.getLatitude());
        aisdkSetConfig(9, config);
    }

    /**
     * 设置静音超时时间, 启动语音识别后，如果静音时间超过该值,则后台主动停止语音识别
     *
     * @param timeout 静音时间，单位毫秒,默认为10s
     */
    public void setSilenceTimeout(int timeout) {
        // Only values above 5000 ms are accepted: 5000 is ignored silently, while 8000 is stored
        // and sent as "8000" on key 6008.
        if (timeout > 5 * 1000) {
            SilenceConfig.getInstance().setSilenceTimeout(timeout);
            aisdkSetConfig(6008, String.valueOf(SilenceConfig.getInstance().getSilenceTimeout()));
        }
    }

    /**
     * 设置收到正在识别时是否忽略本次唤醒,默认为false, 不忽略
     *
     * @param isIgnore true表示忽略, 否则不忽略
     */
    public void setIfIgnoreWakeupWhenReco(boolean isIgnore) {
        SilenceConfig.getInstance().setIgnoreWakeupWhenReco(isIgnore);
        // The sent flag is read back from SilenceConfig, so the SDK and the stored setting match.
        aisdkSetConfig(6013, SilenceConfig.getInstance().isIgnoreWakeupWhenReco() ? "1" : "0");
    }

    public void setSilenceTime(int silenceTime) {
        // Only values above 500 are taken; 500 or less leaves both the stored value and the SDK
        // unchanged.
        if (silenceTime > 500) {
            SilenceConfig.getInstance().setSilenceTime(silenceTime);
            aisdkSetConfig(6009, String.valueOf(SilenceConfig.getInstance().getSilenceTime()));
        }
    }

    /**
     * 用于控制是否打开对方的日志
     *
     * @param isDisplayLog true 打开, false 关闭
     */
    public void setDisplayLog(boolean isDisplayLog) {
        Logger.setDisplayLog(isDisplayLog);
    }

    public void setForceLog(boolean isForceLog) {
        Logger.setForceLog(isForceLog);
    }

    public void doLogReport(final Context context) {

    }

    public void doLogZip(Context context) {

    }

    public void clearReportLog(final Context context) {

    }

    public List<String[]> getLogPaths(Context context) {
        return null;
    }

    public void setTestEnvironment(boolean isTest) {
        EnvironmentManager.setTestMode(isTest);
        // Besides the static flag, config key 1 gets "1" for test and "0" otherwise, through
        // setEnvironment.
        setEnvironment(isTest ? "1" : "0");
    }

    public void setEnvironment(String type) {
        // Only "0", "1" and "2" reach the SDK; any other string, null included, is dropped without
        // a log line.
        if (TextUtils.equals(type, "0") || TextUtils.equals(type, "1") || TextUtils.equals(type, "2")) {
            int ret = aisdkSetConfig(1, type);
            Logger.debug(TAG, "setEnvironment type is " + type + ", ret is " + ret);
        }
    }

    public void setSandBox(boolean isSandBox) {
        int ret = aisdkSetConfig(24, isSandBox ? "1" : "0");
        Logger.debug(TAG, "setSandBox is " + isSandBox + ", ret is " + ret);
    }

    // 设置config
    public int aisdkSetConfig(int key, String value) {
        // Every setting goes to native code first; setWakeupConfig then sees the same key and
        // value whatever the native result was.
        int ret = getCommonControl().setConfig(key, value);
        Logger.debug(TAG, "aisdkSetConfig key is " + key + "-- value is " + (key == 12 ? "***" : value) + " -- ret is " + ret);
        setWakeupConfig(key, value);
        return ret;
    }

    // 获取config
    public String aisdkGetConfig(int key) {
        String ret = null;
        // Key 7998 is answered from the local mask and never reaches native code; after it is set
        // to "3", this returns "3".
        final int CMD_LINUX_WAKEUP_UPLOADING = 7998;
        if (key == CMD_LINUX_WAKEUP_UPLOADING) {
            return mWakeupUploadingNet + "";
        }

        ret = getCommonControl().getConfig(key);
        return ret;
    }

    public void addCallback(int cmd, Handler.Callback callback) {
        mCallback.addCallback(cmd, callback);
    }

    public void removeCallback(int cmd) {
        mCallback.removeCallback(cmd);
    }

    public static Context getApplication() {
        // Null until startUp's worker thread has run, and again after destory or a failed load.
        return SpeechManager.getInstance().getContext();
    }

    public String getLinuxVersion() {
        return getCommonControl().getVersion();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductName() {
        return productName == null ? "" : productName;
    }

    /**
     * 获取上下文
     *
     * @return context 上下文
     */
    public Context getContext() {
        return mContext;
    }

    public void destory() {
        // Clearing the context under the same lock as startUp makes the next startUp reinitialize;
        // the native control and upload thread are kept.
        synchronized (SpeechManager.class) {
            mContext = null;
        }
    }

    /**
     * 设置是否保存pcm
     *
     * @param savePcm 是否保存pcm
     */
    public void setSavePcm(boolean savePcm) {
        this.savePcm = savePcm;
    }

    /**
     * isSavePcm
     *
     * @return 是否保存pcm
     */
    public boolean isSavePcm() {
        return savePcm;
    }

    /**
     * 设置是否Pcm编码
     *
     * @param isPcm 是否Pcm编码
     */
    public void setPcm(boolean isPcm) {
        this.isPcm = isPcm;
    }

    /**
     * isPcm
     *
     * @return 是否Pcm编码
     */
    public boolean isPcm() {
        return isPcm;
    }

    private boolean canUpload() {
        int netEnable = 0;
        // Maps the current network to one bit: type 1 gives 1, types 3 and 4 give 2, and any other
        // type or no network gives 0.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            netEnable = 0; // 无网络
        } else {
            int type = NetworkUtils.getNetworkType(mContext);
            if (type == 1) {
                netEnable = 1;
            } else if (type == 3 || type == 4) {
                netEnable = 2; // 流量网络
            }
        }
        // The bit is tested against the allowed-network mask: mask 2 on type 1 gives 1 & 2 = 0, so
        // no upload; mask 3 on type 3 gives 2 & 3 = 2, so upload.
        return (netEnable & mWakeupUploadingNet) != 0;
    }

    private int mWakeupUploadingNet = 0; // 客户端唤醒buffer功能是否打开  0：关闭  1：WIFI网络  2：运营商网络 3：（1|2）
    private HandlerThread mWakeupBufferHandleThread;
    private Handler mWakeupBufferHandler;

    private void setWakeupConfig(int key, String value) {
        if (key == 7998) {
            // Caches the mask locally; a non-numeric value throws NumberFormatException out of
            // aisdkSetConfig after the native call has run.
            mWakeupUploadingNet = Integer.valueOf(value);
        } else if (key == 7003) {
            // 开启唤醒，那么将唤醒词上传
            if ("1".equals(value) && mWakeupBufferHandler != null && mWakeupBufferHandleThread != null) {
                mWakeupBufferHandler.removeCallbacksAndMessages(null);
                mWakeupBufferHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doWakeupUploadTick();
                    }
                });
            }
        }
    }

    private void doWakeupUploadTick() {
        String enableWakeupStr = aisdkGetConfig(7003);
        // With wakeup off or a null reading, the chain ends here with no reschedule until key 7003
        // is set to "1" again.
        if (enableWakeupStr == null || enableWakeupStr.equals("0")) {
            return;
        }
        Logger.info(TAG, "doWakeupUploadTick: start");
        // With no allowed network, the upload is cancelled and checked again in 600000 ms;
        // otherwise it starts and is checked again in 60000 ms.
        if (!canUpload()) {
            Logger.info(TAG, "doWakeupUploadTick: will cancel upload");
            cancelUploadWakeupBuffer();
            if (mWakeupBufferHandler != null && mWakeupBufferHandleThread != null) {
                mWakeupBufferHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doWakeupUploadTick();
                    }
                }, 1000 * 60 * 10);// 10min
            }
        } else {
            Logger.info(TAG, "doWakeupUploadTick: upload, delay to check again");
            startUploadWakeupBuffer();
            if (mWakeupBufferHandler != null && mWakeupBufferHandleThread != null) {
                mWakeupBufferHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doWakeupUploadTick();
                    }
                }, 1000 * 60 * 1);// 1 min
            }
        }
    }

    /**
     * Command values written to key 7006 to start or cancel the wakeup-buffer upload.
     */
    private static String WAKEUP_CMD_DO_UPLOAD = "1";

    private static String WAKEUP_CMD_CANCEL_UPLOAD = "2";
    private void startUploadWakeupBuffer() {
        aisdkSetConfig(7006, WAKEUP_CMD_DO_UPLOAD);
    }

    private void cancelUploadWakeupBuffer() {
        aisdkSetConfig(7006, WAKEUP_CMD_CANCEL_UPLOAD);
    }

    private CommonInterface getCommonControl() {
        // A missing control is recreated on demand, so callers before startUp still get an object
        // instead of null.
        if (null == mControl) {
            Logger.error(TAG, "CommonInterface is Null, Reinitialization!!!");
            mControl = new CommonInterface();
        }
        return mControl;
    }
}
