/*
 * Holds one process-wide controller around the native CommonInterface. startUp parses a JSON info
 * string and loads the native layer on a worker thread. Once loading reports success, it
 * initialises that layer with the app key and token, applies QUA, channel and response-version
 * settings, and then lets TsrConfigManager read its debug file. Most setters pass a key and a
 * string value through aisdkSetConfig to the native setConfig, and getters read back through
 * aisdkGetConfig, so both rely on startUp having created mControl. A background HandlerThread runs
 * doWakeupUploadTick, which polls the native wakeup-buffer uploader and reschedules itself on its
 * own handler.
 */
package com.tencent.ai.sdk.control;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.ai.sdk.common.AiConfig;
import com.tencent.ai.sdk.content.AIConfigParser;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.VoiceOnlineInterface;
import com.tencent.ai.sdk.log.LogHelper;
import com.tencent.ai.sdk.utils.DeviceUtils;
import com.tencent.ai.sdk.utils.FileUtils;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;
import com.tencent.ai.sdk.utils.NetworkUtil;

import java.io.File;

import org.json.JSONObject;

public class SpeechManager {

    /**
     * Created lazily by getInstance with a check, lock, check on the class monitor; startUp and
     * destory lock the same monitor.
     */
    private static SpeechManager sInstance;
    private static final String TAG = "SpeechManager";
    /**
     * This flag and isFullMode are only stored and read back in this class; nothing here acts on
     * them.
     */
    private boolean isManualMode = false;
    private boolean isFullMode = false;
    /**
     * Created inside startUp's worker thread, and the config methods below dereference it, so they
     * depend on startUp having reached that point.
     */
    private CommonInterface mControl;

    private Context mContext;
    private String packageName;
    private String productName;
    private String channel;
    private String vendor;
    private boolean savePcm;
    private boolean isPcm;
    private String extraLib;
    /**
     * Defaults to 1 and is sent to the native layer by setAiConfig during load;
     * setRespSpeakVersion updates the field and the native value together.
     */
    private int rspVersion = 1;


    /**
     * The one TVSCallBack registered with the native layer by updateSemanticConfig; addCallback
     * and removeCallback key per-request handlers by request id on this object.
     */
    private TVSCallBack mCallback = new TVSCallBack();

    private SpeechManager() {
    }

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
     * 初始化Aisdk
     * info为JSON，其中"info"对象包含productName、CHID、appkey、token、deviceName、vendor、extra_lib
     * deviceName由开发者根据不同设备自己填入
     * productName 由开发者根据实际情况定义，会写入QUA信息
     *
     * @param context
     */
    public void startUp(@NonNull final Context context, @NonNull final String info,
                        @NonNull final LoadingCallback callback) {
        // All work runs on a new thread, so startUp returns at once and the result reaches the
        // caller only through callback.
        new Thread(new Runnable() {
            public void run() {
                // A non-null mContext marks "started". It is set before the native load ends and
                // reset to null when loading or semantic setup fails, so a later startUp call can
                // try again.
                if (mContext == null) {
                    synchronized (SpeechManager.class) {
                        if (mContext == null) {
                            LogHelper.getInstance().initLogger(context);
                            mContext = context.getApplicationContext();
                            packageName = mContext.getPackageName();
                            // Must precede the load callback: setAiConfig reads productName,
                            // vendor and channel, and updateSemanticConfig reads the key and token
                            // that parseAppInfo stores in AIConfigParser.
                            parseAppInfo(info);
                            mControl = new CommonInterface();
                            // All native-dependent setup waits for this loading result. A failed
                            // load resets mContext, so a later startUp call tries again.
                            CommonInterface.setLoadingCallback(new LoadingCallback() {
                                @Override
                                public void onLoadFinished(boolean isSuccess) {
                                    if (!isSuccess) {
                                        mContext = null;
                                        callback.onLoadFinished(isSuccess);
                                        return;
                                    }
                                    // Each successful load sets EnvironmentManager back to
                                    // non-test before initEnv runs.
                                    EnvironmentManager.setTestEnvironment(false);
                                    EnvironmentManager.getEnvManager().initEnv();
                                    // setAiConfig runs even when updateSemanticConfig fails, but
                                    // TsrConfigManager setup and a true result follow only a
                                    // return of 0; any other code clears mContext so startUp can
                                    // run again.
                                    int ret = updateSemanticConfig();
                                    setAiConfig();
                                    if (ret != 0) {
                                        mContext = null;
                                        if (callback != null) {
                                            callback.onLoadFinished(false);
                                        }
                                    } else {
                                        // initManager sends its settings through aisdkSetConfig,
                                        // so it has to come after native init.
                                        TsrConfigManager.getInstance().initManager();
                                        if (callback != null) {
                                            callback.onLoadFinished(true);
                                        }
                                    }
                                }
                            });
                        } else {
                            // mContext is set as soon as a first startUp begins loading, so this
                            // branch reports true without waiting for that load's result.
                            if (callback != null) {
                                callback.onLoadFinished(true);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadFinished(true);
                    }
                }

                // Runs whether or not loading succeeded, and starts the poller only while the
                // thread field is null. doWakeupUploadTick nulls that field when polling stops, so
                // a later startUp creates a new thread. The first tick comes 60 s after start.
                if (mWakeupBufferHandleThread == null) {
                    mWakeupBufferHandleThread = new HandlerThread("wakeupUpload", 1);
                    mWakeupBufferHandleThread.start();
                    mWakeupBufferHandler = new Handler(mWakeupBufferHandleThread.getLooper());
                    mWakeupBufferHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doWakeupUploadTick();
                        }
                    }, 60 * 1000L);
                }

            }
        }).start();
    }

    /**
     * 更新本地语义配置，主要为token和appKey
     */
    private int updateSemanticConfig() {
        // Returns 0 when native init and callback registration both succeed. Otherwise it returns
        // the first non-zero code from init or setCallback, the SD-card error, 20002 when
        // isLoadSuccess is false, or -2 when the app key was not loaded.
        int err = 0;
        if (AIConfigParser.isLoadAppSuccess()) {
            String appKey = AIConfigParser.getAppKey();
            String appToken = AIConfigParser.getAppToken();
            LogUtils.d(TAG, "AppKey = " + appKey);
            if (mControl.isLoadSuccess()) {
                File sdCardFile = FileUtils.getSDcardDir();
                if(null == sdCardFile)
                {
                    return ISSErrors.ISS_ERROR_INIT_SDCARD_UNAVAILABLE;
                }
                String sdCardPath = sdCardFile.getAbsolutePath();
                // Example: with the card at /storage/emulated/0 and package com.example.app,
                // resDir is /storage/emulated/0/Android/data/com.example.app/files, while the
                // shared path /storage/emulated/0/dobby/aiguid does not include the package name.
                String resDir = sdCardPath + "/Android/data/" + mContext.getPackageName()
                        + "/files";
                String sharedFilePath = sdCardPath + "/dobby/aiguid";
                err = mControl.init(resDir, sharedFilePath, appKey, appToken);
                if (err != 0) {
                    return err;
                }
                LogUtils.d(TAG, "aisdkInit success!");
                err = mControl.setCallback(mCallback);
                if (err != 0) {
                    return err;
                }
                return 0;
            } else {
                return 20002;
            }

        } else {
            LogUtils.d(TAG, "Load AppKey failed!");
        }
        return -2;
    }


    public String getGuidStr() {
        // Before mContext is set this returns a fixed string without touching mControl.
        return mContext == null ? "00000000000000000000000000000000" : aisdkGetConfig(CommonInterface.AISDK_CONFIG_GUID);
    }

    public String getExtraLib() {
        return extraLib;
    }

    public String getQua() {
        return mContext == null ? "" : aisdkGetConfig(CommonInterface.AISDK_CONFIG_QUA);
    }

    public TVSCallBack getTVSCallback() {
        return mCallback;
    }

    /**
     * Pushes the fields parsed by parseAppInfo to the native layer after load; it returns 0
     * regardless of the native calls.
     */
    private int setAiConfig() {
        // 设置QUA日志所需的信息
        LogUtils.d(TAG,
                "QUA message: productName = " + productName
                + " - version = " + DeviceUtils.getVersionName()
                + " - versionNum = " + DeviceUtils.getVersionNumber()
                + " - packageName = " + packageName
                + " - device = " + AIConfigParser.getDeviceName());
        // The app version number fills both the product-version and company-version slots, the
        // same values setAiQua uses when those arguments are null.
        mControl.setQUA("ADR", vendor, productName,
                DeviceUtils.getVersionNumber(), packageName, AIConfigParser.getDeviceName(),
                DeviceUtils.getVersionNumber());
        mControl.setRspVersion(rspVersion);
        // An empty CHID leaves the native channel unset.
        if (!TextUtils.isEmpty(channel)) {
            mControl.setChannel(channel);
        }

        aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_ENABLE_CALCULATE_VOLUME, "1");


        return 0;
    }

    /**
     * Both log managers get the same level and format, but only LogManager's result is returned.
     */
    public int setOfflineLogLevel(int level, int time_format) {
        OfflineLogManager.getInstance().setLogLevel(mContext, level, time_format);
        return LogManager.getInstance().setOfflineLogLevel(mContext, level, time_format);
    }

    /**
     * The pair is stored in AIConfigParser before the native call, so it stays there even if that
     * call fails. The semantic config is rewritten with the current device name only on success,
     * and any non-zero native result is reported as 10106 rather than passed through.
     */
    public int setAppKeyAndAccessToken(String appkey, String accessToken) {
        if (appkey == null || accessToken == null) {
            return  ISSErrors.ISS_ERROR_INVALID_PARA;
        }
        AIConfigParser.setAppkeyToken(appkey, accessToken);
        // Key and token travel as one value joined by '|'; for example, key abc and token xyz
        // become abc|xyz.
        int ret = aisdkSetConfig(CommonInterface.AISDK_CONFIG_APP_KEY_AND_TOKEN,
                appkey + "|" + accessToken);
        if (ret == 0)
        {
            AIConfigParser.setSemanticConfig(appkey, accessToken, AIConfigParser.getDeviceName());
            return 0;
        }
        return 10106;

    }

    /**
     * 设置设备、产品、厂商对应字段信息
     * @param vendor
     * @param productName
     * @param deviceName
     * @return
     */
    public int setAiQua(String vendor, String productName, String deviceName) {

        return setAiQua(vendor, productName, deviceName, null, null);
    }

    /**
     * 设置设备、产品、厂商对应字段信息
     * @param vendor
     * @param productName
     * @param deviceName
     * @param productVersion
     * @param companyVerion
     * @return
     */
    public int setAiQua(String vendor, String productName, String deviceName, String productVersion, String companyVerion) {
        // Null vendor and product become empty strings and are stored, so getProductName reflects
        // them; unlike parseAppInfo, an empty vendor gets no default. Null versions fall back to
        // DeviceUtils.getVersionNumber().
        this.productName = productName == null ? "" : productName;
        this.vendor = vendor == null ? "" : vendor;
        AIConfigParser.setDeviceName(deviceName);
        mControl.setQUA("ADR", this.vendor, this.productName,
                productVersion == null ? DeviceUtils.getVersionNumber() : productVersion, packageName, AIConfigParser.getDeviceName(),
                companyVerion == null ? DeviceUtils.getVersionNumber() : companyVerion);
        return 0;
    }

    public void setRespSpeakVersion(int rspVersion) {
        this.rspVersion = rspVersion;
        mControl.setRspVersion(rspVersion);
    }

    public int setReqTimeout(int timeout) {

        return aisdkSetConfig(CommonInterface.AISDK_CONFIG_REQ_TIMEOUT, String.valueOf(timeout));
    }


    public void setManualMode(boolean setBoolean) {
        isManualMode = setBoolean;
    }

    public boolean getIsManualMode() {
        return isManualMode;
    }

    public void setFullMode(boolean isFull) {
        isFullMode = isFull;
    }

    public boolean getIsFullMode() {
        return isFullMode;
    }

    /**
     * 从info中解析演示app相关的信息，勿集成解析操作
     *
     * @param info
     */
    private void parseAppInfo(String info) {
        try {
            // Invalid JSON, or a missing "info" object (infos is then null), throws into the empty
            // catch. Parsing then stops, fields assigned before the throw keep their new values,
            // and AIConfigParser and AiConfig are not updated.
            JSONObject object = new JSONObject(info);
            JSONObject infos = object.optJSONObject("info");
            productName = infos.optString("productName");
            channel = infos.optString("CHID");
            String appkey = infos.optString("appkey");
            String token = infos.optString("token");
            String deviceName = infos.optString("deviceName");
            vendor = infos.optString("vendor");
            // Only vendor gets a default. optString returns an empty string for absent keys, so
            // {"info":{"productName":"p"}} yields vendor "tencent" and channel "", and setAiConfig
            // then skips setChannel.
            vendor = TextUtils.isEmpty(vendor) ? "tencent" : vendor;
            extraLib = infos.optString("extra_lib");
            // Key, token and device name go to AIConfigParser, which updateSemanticConfig and
            // setAiConfig read, and to AiConfig together with deviceSerialNum.
            AIConfigParser.setSemanticConfig(appkey, token, deviceName);
            AiConfig.setConfig(appkey, token, deviceName, infos.optString("deviceSerialNum"));
        } catch (Exception e) {
        }
    }

    /**
     * 设置domain信息
     *
     * @param asrDomain
     * @return
     */
    public int setAsrDomain(int asrDomain) {
        return aisdkSetConfig(CommonInterface.AISDK_CONFIG_ASR_DOMAIN, String.valueOf(asrDomain));
    }

    /**
     * 设置当前定位信息
     *
     * @param location
     */
    public void setCurrentLocation(Location location) {
        // Longitude comes first; longitude 113.9 and latitude 22.5 are sent as 113.9|22.5.
        String locationInfo = location.getLongitude() + "|"
                + location.getLatitude();
        aisdkSetConfig(CommonInterface.AISDK_CONFIG_LBS_DATA, locationInfo);
    }

    public void setSilenceTimeout(int silTimeout) {
        // Values of 5000 or less are ignored with no error, leaving the TsrConfigManager value and
        // the native setting unchanged. For example, 3000 does nothing, while 8000 is stored and
        // sent as "8000".
        if (silTimeout > 5000) {
            TsrConfigManager.getInstance().setSilentTimeout(silTimeout);
            aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_SIL_TIMEOUT, String.valueOf(TsrConfigManager.getInstance().getSilentTimeout()));
        }
    }

    public void setIfIgnoreWakeupWhenReco(boolean ignore) {
        TsrConfigManager.getInstance().setIfIgnoreWakeupWhenReco(ignore);
        // The flag is sent as "1" or "0", not as true or false.
        aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_IGNORE_WAKEUP_WHEN_RECO, String.valueOf(TsrConfigManager.getInstance().getIfIgnoreWakeupWhenReco() ? 1 : 0));
    }

    public void setSilenceTime(int silTime) {
        // Only values above 500 take effect, so 500, the TsrConfigManager default, cannot be set
        // again through here.
        if (silTime > 500) {
            TsrConfigManager.getInstance().setSilentTime(silTime);
            aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_SIL_TIME, String.valueOf(TsrConfigManager.getInstance().getSilentTime()));
        }
    }

    public void setDisplayLog(boolean isDisplayLog) {
        LogUtils.setDisplayLog(isDisplayLog);
    }

    /**
     * The native result is only logged; the caller gets no indication of failure.
     */
    public void setTestEnvironment(boolean isTestEnvironment) {
        EnvironmentManager.setTestEnvironment(isTestEnvironment);
        int ret = aisdkSetConfig(CommonInterface.AISDK_CONFIG_ENV_TYPE, isTestEnvironment ? "1" : "0");
        LogUtils.d(TAG, "setTestEnvironment ret is " + ret);
    }

    private Handler mWakeupBufferHandler;
    private HandlerThread mWakeupBufferHandleThread;
    /**
     * Bitmask of allowed network types. It starts at 0, so canUpload returns false until the
     * upload-network key is set through aisdkSetConfig.
     */
    private int mWakeupUploadingNet = 0;

    public int aisdkSetConfig(int key, String value) {
        // key 24 sets which network types may be used for wakeup buffer uploading
        if (key == CommonInterface.AISDK_CONFIG_WAKEUP_BUFFER_UPLOAD_NETWORK_TYPE) {
            // The value must parse as an int, or NumberFormatException is thrown before the native
            // call; the native result is discarded and 0 returned.
            mWakeupUploadingNet = Integer.parseInt(value);
            mControl.setConfig(key, value);
            return 0;
        }

        int ret = mControl.setConfig(key, value);
        // The app key and token value is logged as *** so the token stays out of the log.
        LogUtils.d(TAG, "aisdkSetConfig key is " + key + "-- value is " + (key == CommonInterface.AISDK_CONFIG_APP_KEY_AND_TOKEN ? "***" : value) + " -- ret is " + ret);
        return ret;
    }

    public String aisdkGetConfig(int key) {
        return mControl.getConfig(key);
    }

    public void addCallback(int requestID, Handler.Callback callback) {
        mCallback.addCallback(requestID, callback);
    }

    public void removeCallback(int requestID) {
        mCallback.removeCallback(requestID);
    }

    /**
     * Returns null before startUp begins, after destory, or after a failed load.
     */
    public static Context getApplication()
    {
        return getInstance().getContext();
    }

    public String getVersion() {
        return mControl.getVersion();
    }

    /**
     * Null or empty strings become "" before the native call, and an empty guid is replaced by
     * getGuidStr().
     */
    public int setAiDeviceInfo(@NonNull String deviceSerialNum, @NonNull String productId, String apName, String netCard, String guid) {
        deviceSerialNum = TextUtils.isEmpty(deviceSerialNum) ? "" : deviceSerialNum;
        productId = TextUtils.isEmpty(productId) ? "" : productId;
        apName = TextUtils.isEmpty(apName) ? "" : apName;
        netCard = TextUtils.isEmpty(netCard) ? "" : netCard;
        guid = TextUtils.isEmpty(guid) ? getGuidStr() : guid;
        return mControl.setAiDeviceInfo(deviceSerialNum, productId, apName, netCard, guid);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductName() {
        return productName == null ? "" : productName;
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Clears only mContext, which makes the next startUp run full initialisation again. mControl,
     * registered callbacks and the upload thread are left as they are.
     */
    public void destory() {
        synchronized (SpeechManager.class) {
            mContext = null;
        }
    }



    public boolean isSavePcm() {
        return savePcm;
    }

    public void setSavePcm(boolean savePcm) {
        this.savePcm = savePcm;
    }

    public boolean isPcm() {
        return isPcm;
    }

    public void setPcm(boolean pcm) {
        isPcm = pcm;
    }

    private boolean canUpload() {
        // current_type is a bitmask matched against mWakeupUploadingNet
        int current_type = 0;
        if (!NetworkUtil.isNetworkAvailable(mContext))
        {
            current_type = 0;
        }
        else
        {
            int networkState = NetworkUtil.getNetworkState(mContext);
            if (networkState == 1)
            {
                current_type = 1;
            }
            else if (networkState == 3
                    || networkState == 4)
            {
                current_type = 2;
            }
        }

        // Example: state 3 gives current_type 2. With mWakeupUploadingNet 1 the AND is 0 and the
        // result is false; with 3 it is true. No network, or any other state, gives 0 and so
        // false.
        if ((current_type & mWakeupUploadingNet) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the wakeupUpload thread. Each call either stops that thread or posts exactly one
     * next tick.
     */
    private void doWakeupUploadTick() {
        String enable_upload_str = aisdkGetConfig(CommonInterface.AISDK_CONFIG_WAKEUP_BUFFER_ENABLED);
        // Stopping clears both fields so that startUp's null check can create a fresh thread.
        if (enable_upload_str == null || enable_upload_str.equals("0")) {
            mWakeupBufferHandler = null;
            mWakeupBufferHandleThread.quit();
            mWakeupBufferHandleThread = null;
            return;
        }
        boolean hasUploading = mControl.wakeupBufferIsUploading();
        if (!hasUploading) {
            int ret = mControl.checkWakeupBuffer();
            // After an upload starts, the next tick waits 2 s for results 2 or 4, and 0 ms for any
            // other result except 1 and 3. Result 3 falls to the 10-minute wait below.
            long delay_time = 0;

            if (ret == 1) {
                //destroy with the uploader
                mWakeupBufferHandler = null;
                mWakeupBufferHandleThread.quit();
                mWakeupBufferHandleThread = null;
                return;
            } else if (ret == 4) {
                delay_time = 2 * 1000;
            } else if (ret == 3) {
                delay_time = 10 * 60 * 1000;
            } else if (ret == 2) {
                delay_time = 2 * 1000;
            }

            // uploading immediately
            if (canUpload() && ret != 3) {
                mControl.startUploadWakeupBuffer();
                mWakeupBufferHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doWakeupUploadTick();
                    }
                }, delay_time);
            } else {
                // Reached when the current network type is not allowed or the check returned 3; no
                // upload starts.
                mWakeupBufferHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doWakeupUploadTick();
                    }
                }, 10 * 60 * 1000);
            }
        } else {
            // An upload in progress is cancelled once the network type stops matching, and the
            // next check then waits an hour; otherwise progress is polled every 2 s.
            if (!canUpload()) {
                mControl.cancelUploadWakeupBuffer();
                mWakeupBufferHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doWakeupUploadTick();
                    }
                }, 60 * 60 * 1000);
            } else {
                mWakeupBufferHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doWakeupUploadTick();
                    }
                }, 2 * 1000);
            }
        }
    }

    public static final int VOICE_OFFLINE_LOG_LEVEL_NONE = 1;         /* 不写log */
    public static final int VOICE_OFFLINE_LOG_LEVEL_ERROR = 2;         /* 只写error级别的log */
    public static final int VOICE_OFFLINE_LOG_LEVEL_WARN = 3;          /* 只写warn级别以上的log */
    public static final int VOICE_OFFLINE_LOG_LEVEL_INFO = 4;          /* 只写info级别以上的log */
    public static final int VOICE_OFFLINE_LOG_LEVEL_DEBUG = 5;          /* 只写debug级别以上的log */
    /**
     * TsrConfigManager.initManager sends _MM as the log time format when the config file asks for
     * it, and _NOMAL otherwise.
     */
    public static final int VOICE_OFFLINE_TIME_FOMAT_NOMAL = 1;
    public static final int VOICE_OFFLINE_TIME_FOMAT_MM = 2;
}
