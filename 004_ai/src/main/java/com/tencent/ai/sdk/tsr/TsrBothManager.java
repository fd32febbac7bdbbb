/*
 * Picks between a local (offline) and a cloud semantic result using two confidence thresholds and
 * lists of local and cloud services, all loaded once from tsr_conf.cfg under the model path. A
 * SemanticResult's domain field holds semantic JSON whose "service" is checked against those
 * lists, and a local match also needs semantic.confidence at or above the upper threshold.
 * checkSemanticPair tries the cloud match, then the local match, then chooseByConfidence. Results
 * are also cached by key alongside a list of pending key strings, each collection guarded by its
 * own lock.
 */
package com.tencent.ai.sdk.tsr;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ai.sdk.utils.CFGParseHelper;
import com.tencent.ai.sdk.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class TsrBothManager {
    private static final String TAG = "TsrBothManager";
    private static TsrBothManager instance;
    /**
     * Defaults apply until loadConfig succeeds. maxConfidence is both the upper bound in
     * chooseByConfidence and the bar a local semantic must reach to match a local service.
     */
    private double maxConfidence = 0.7;
    private double minConfidence = 0.3;
    private boolean loaded = false;
    private Object configLock = new Object();
    private final SparseArray<SemanticResult> results;
    private final ArrayList<String> pendingKeys;
    private final ArrayList<String> localDomains;
    private final ArrayList<String> cloudDomains;

    public static TsrBothManager getInstance() {
        if (instance == null) {
            synchronized (TsrBothManager.class) {
                if (instance == null) {
                    instance = new TsrBothManager();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so instances besides the shared one can exist, each with its own cache and config.
     */
    public TsrBothManager() {
        results = new SparseArray<SemanticResult>();
        pendingKeys = new ArrayList<>();
        localDomains = new ArrayList<String>();
        cloudDomains = new ArrayList<String>();
    }

    /**
     * Loads at most once: if the config parser returns null, loaded stays false and the next call
     * tries again. The domain lists are replaced, not merged.
     */
    public void loadConfig(String modelPath) {
        if (loaded) {
            return;
        }

        synchronized (configLock) {
            if (loaded) {
                return;
            }

            CFGParseHelper.TsrConfig config = CFGParseHelper.loadTsrConfig(modelPath + "/tsr_conf.cfg");
            if (config != null) {
                this.maxConfidence = config.m_cur_max_confidence;
                this.minConfidence = config.m_cur_min_confidence;
                synchronized (localDomains) {
                    this.localDomains.clear();
                    this.localDomains.addAll(config.mOfflineDomian);
                }
                synchronized (cloudDomains) {
                    this.cloudDomains.clear();
                    this.cloudDomains.addAll(config.mOnlineDomian);
                }
                loaded = true;
            }
        }
    }

    // 单路结果目前不返回
    public SemanticResult checkSingle(SemanticResult result) {
        return null;
    }

    /**
     * Returns the online result (localData if flagged online, else cloudData) unless the higher
     * confidence reaches maxConfidence while the lower does not exceed it; then the higher one
     * wins, and equal confidences count cloudData as higher. With 0.7 and 0.3: local 0.8 vs cloud
     * 0.5 returns local, and local 0.6 vs cloud 0.5 returns the online one.
     */
    public SemanticResult chooseByConfidence(SemanticResult localData, SemanticResult cloudData) {
        SemanticResult result = localData.online ? localData : cloudData;
        SemanticResult max = localData.confidence > cloudData.confidence ? localData : cloudData;
        SemanticResult min = localData == max ? cloudData : localData;

        if (min.confidence > this.maxConfidence) {
            Logger.d(TAG, "BothCheckDatasProcessor::onCheckBetterData()&&both data > max_confidence, choise online data");
            return result;
        }

        if (max.confidence < this.minConfidence) {
            Logger.d(TAG, "BothCheckDatasProcessor::onCheckBetterData()&&both data < min_confidence, choice cloud data");
            return result;
        }

        if (max.confidence >= this.maxConfidence) {
            Logger.d(TAG, "BothCheckDatasProcessor::onCheckBetterData()&&max data > max_confidence, choice maxData");
            return max;
        }

        Logger.d(TAG, "BothCheckDatasProcessor::onCheckBetterData()&& both data < max_confidence, no check semantic...， choice cloud data");

        return result;
    }

    // 单路语义结果：本地结果需匹配本地领域，在线结果需匹配云端领域
    public SemanticResult checkSemanticBetter(SemanticResult data) {
        SemanticResult result = null;

        try {
            String service = getServiceName(data.domain);
            Logger.d("BOTH_ANAL", "（语义）混合返回结果, 第一次返回结果，" + " 领域， " + service);

            if (!data.online && matchesLocalDomain(service, data.domain)) {
                result = data;
            } else if (data.online && isCloudDomain(service)) {
                result = data;
            }
        } catch (Exception e) {
            Logger.e(TAG, "onCheckSemanticBetterData", e);
        }

        return result;
    }

    /** 仅支持选一路返回，data1 与 data2 为本地和在线语义结构体 */
    public SemanticResult checkSemanticPair(SemanticResult data1, SemanticResult data2) {
        SemanticResult result = null;

        try {
            SemanticResult localData = data1.online ? data2 : data1;
            SemanticResult onlineData = data1.online ? data1 : data2;

            String service = getServiceName(onlineData.domain);
            if (onlineData != null && onlineData.domain != null && isCloudDomain(service)) {
                result = onlineData;
                Logger.d("BOTH_ANAL", "（语义）混合返回结果, 云端匹配domain成功，" + service);

            } else {
                service = getServiceName(localData.domain);
                if (localData != null && localData.domain != null && matchesLocalDomain(service, localData.domain)) {
                    result = localData;
                    Logger.d("BOTH_ANAL", "（语义）混合返回结果, 本地匹配domain成功，" + service);

                } else {
                    result = chooseByConfidence(data1, data2);
                    if (result != null) {
                        Logger.d("BOTH_ANAL", "（语义）混合返回结果, 根据可信度做匹配， online = " + result.online + ":可信度 = " + result.confidence);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "onCheckSemanticBetterData", e);
        }

        return result;
    }

    /**
     * Returns "" when the text is not JSON or has no service, so such a result matches only if a
     * list holds an empty entry.
     */
    private String getServiceName(String semantic) {
        String service = "";
        try {
            JSONObject jsonObject = new JSONObject(semantic);
            service = jsonObject.optString("service");
        } catch (Exception e) {
        }
        return service;
    }

    /**
     * The first parameter is the service name and the second the semantic JSON; both the
     * confidence bar and list membership must hold.
     */
    private boolean matchesLocalDomain(String domain, String semantic) {
        boolean result = false;

        if (hasHighConfidence(semantic)) {
            synchronized (this.localDomains) {
                result = this.localDomains.contains(domain);
            }
        }
        return result;
    }

    /**
     * Reads semantic.confidence. A missing semantic object or a parse failure counts as 0, and a
     * missing confidence gives NaN, which fails the comparison, so in each case the check is
     * false.
     */
    private boolean hasHighConfidence(String semantic) {
        double confidence = 0.0;

        try {
            final JSONObject obj = new JSONObject(semantic).optJSONObject("semantic");
            confidence = obj == null ? 0 : obj.optDouble("confidence");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return confidence >= this.maxConfidence;
    }

    private boolean isCloudDomain(String domain) {
        synchronized (this.cloudDomains) {
            return this.cloudDomains.contains(domain);
        }
    }

    /**
     * Keyed by result.key, so a later result with the same key replaces the earlier one; null is
     * ignored.
     */
    public void cacheResult(SemanticResult result) {
        if (result != null) {
            synchronized (this.results) {
                this.results.remove(result.key);
                this.results.put(result.key, result);
            }
        }
    }

    /**
     * Offline lookups return only entries with a non-empty domain, and online lookups only entries
     * with an empty one. E.g. an entry with domain "" is returned for online true and hidden for
     * online false. Nothing is removed here.
     */
    public SemanticResult getCachedResult(int sessionId, boolean online) {
        synchronized (this.results) {
            SemanticResult result = this.results.get(sessionId);
            if (!online && result != null && TextUtils.isEmpty(result.domain)) {
                result = null;
            }

            if (online && result != null && !TextUtils.isEmpty(result.domain)) {
                result = null;
            }
            return result;
        }
    }

    public void removeCachedResult(int sessionId) {
        synchronized (this.results) {
            this.results.remove(sessionId);
        }
    }

    /**
     * Stores key and flag as one string, e.g. "abc" with 1 becomes "abc1". Duplicates are kept,
     * and each consume or remove drops one copy.
     */
    public void addPendingKey(String key, int hasError) {
        synchronized (this.pendingKeys) {
            this.pendingKeys.add(key + hasError);
        }
    }

    /**
     * Checks and removes under one lock (the nested lock is re-entrant), so two callers cannot
     * both consume the same single entry.
     */
    public boolean consumePendingKey(String key, int hasError) {
        boolean result = false;
        synchronized (this.pendingKeys) {
            result = this.pendingKeys.contains(key + hasError);
            if (result) {
                this.removePendingKey(key, hasError);
            }
        }
        return result;
    }

    public void removePendingKey(String key, int hasError) {
        synchronized (this.pendingKeys) {
            this.pendingKeys.remove(key + hasError);
        }
    }

    /**
     * domain holds the semantic JSON read for service and confidence, and key is the cache key
     * used by cacheResult.
     */
    public static class SemanticResult {
        public int id = -1;
        public String text = "";
        public int key = -1;
        public int mode = 2;
        public String extra = "";
        public boolean online = false;
        public double confidence = 0.0D;
        public boolean domainMatched = false;
        public int priority = 0;
        public String domain = "";
    }
}
