/*
 * Chooses between an online and an offline recognition result for the same request, and keeps
 * bookkeeping for results that arrive from both sides. A singleton is configured once from
 * tsr_conf.cfg, which supplies the two confidence thresholds and the lists of preferred online and
 * offline domains. The selection methods read each payload's service domain and semantic
 * confidence and prefer a domain match. When no domain matches, they compare the top-level
 * confidences instead. Completed results are stored by message id, and a separate list marks type
 * and message-id pairs as discarded.
 */
package com.tencent.ai.sdk.tr;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ai.sdk.utils.CFGParseHelper;
import com.tencent.ai.sdk.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TsrBothManager {
    private static final String TAG = "TsrBothManager";

    private static TsrBothManager sInstance;

    /**
     * Defaults until initManager loads the config. The maximum also serves as the bar that an
     * offline payload's semantic confidence must reach.
     */
    private double m_cur_max_confidence = 0.7;
    private double m_cur_min_confidence = 0.3;

    private boolean init = false;
    private Object lock = new Object();
    /**
     * Completed results keyed by rMsgId, so at most one result per message id is held. Every
     * access synchronizes on this map.
     */
    private final SparseArray<TsrResponseData> mCompleteTsrs = new SparseArray<>();
    /**
     * Each discard mark is the type string followed by the decimal message id; for example, type
     * voice with id 12 gives voice12.
     */
    private final ArrayList<String> mDiscardeds = new ArrayList<>();

    /**
     * Preferred domains, matched against a payload's service field. Each list is read and written
     * only while holding its own monitor.
     */
    private final ArrayList<String> m_vts_offline_pre_domain_cache = new ArrayList();
    private final ArrayList<String> m_vts_online_pre_domain_cache = new ArrayList();

    public static TsrBothManager getInstance() {
        if(sInstance == null){
            synchronized (TsrBothManager.class){
                if(sInstance == null)
                    sInstance = new TsrBothManager();
            }
        }

        return sInstance;
    }

    /**
     * If the config cannot be loaded, init stays false and the defaults remain, so a later call
     * tries again. After a successful load, further calls do nothing.
     */
    public void initManager(String cfgRootDir){
        if(init == false){
            synchronized (lock){
                if(init == false){
                    // 解析配置文件
                    String conf_file = cfgRootDir + "/tsr_conf.cfg";
                    CFGParseHelper.TsrConfig config = CFGParseHelper.loadTsrConfig(conf_file);
                    if(config != null){
                        this.m_cur_max_confidence = config.m_cur_max_confidence;
                        this.m_cur_min_confidence = config.m_cur_min_confidence;

                        synchronized (m_vts_offline_pre_domain_cache){
                            m_vts_offline_pre_domain_cache.clear();
                            m_vts_offline_pre_domain_cache.addAll(config.mOfflineDomian);
                        }

                        synchronized (m_vts_online_pre_domain_cache){
                            m_vts_online_pre_domain_cache.clear();
                            m_vts_online_pre_domain_cache.addAll(config.mOnlineDomian);
                        }
                        init = true;
                    }
                }
            }
        }
    }

    public TsrResponseData onCheckVoiceBetterData(TsrResponseData rspData){
        return null;
    }

    /**
     * Returns the online result unless one side reaches the maximum while the other does not
     * exceed it. With the 0.7 and 0.3 defaults: 0.8 and 0.75 give online, 0.2 and 0.1 give online,
     * 0.6 and 0.4 give online, and 0.9 and 0.5 give the 0.9 result whichever side it is.
     */
    public TsrResponseData onCheckVoiceBetterData(TsrResponseData ldata, TsrResponseData rdata){
        // ldata counts as online if it is flagged; otherwise rdata is used without checking its
        // flag. With equal confidences, rdata counts as the bigger one and ldata as the smaller.
        TsrResponseData online_data = (ldata.online)?ldata:rdata;
        TsrResponseData bigConfidenceData = ldata.dConfidence>rdata.dConfidence?ldata:rdata;
        TsrResponseData smallConfidenceData = ldata.dConfidence>rdata.dConfidence?rdata:ldata;

        TsrResponseData rspData = online_data;

        if (smallConfidenceData.dConfidence > m_cur_max_confidence) {
            LogUtils.d(TAG, "BothCheckDatasProcessor::onCheckBetterData()&&both data > max_confidence, choise online data");
            rspData = online_data;
        }else if(bigConfidenceData.dConfidence < m_cur_min_confidence){
            LogUtils.d(TAG, "BothCheckDatasProcessor::onCheckBetterData()&&both data < min_confidence, choice cloud data");
            rspData = online_data;
        }else if(bigConfidenceData.dConfidence >= m_cur_max_confidence){
            LogUtils.d(TAG, "BothCheckDatasProcessor::onCheckBetterData()&&max data > max_confidence, choice maxData");
            rspData = bigConfidenceData;
        }else{
            LogUtils.d(TAG, "BothCheckDatasProcessor::onCheckBetterData()&& both data < max_confidence, no check semantic...， choice cloud data");
            rspData = online_data;
        }

        return rspData;
    }

    /**
     * Accepts a lone result only if its domain is preferred for its own side, and an offline
     * result also needs semantic confidence at or above the maximum. Otherwise it returns null,
     * including when parsing or a null argument throws.
     */
    public TsrResponseData onCheckSemanticBetterData(TsrResponseData rspData){
        try {
            String domain = getScene(rspData.rspData);
            LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 第一次返回结果， 领域， " + domain);
            if ((rspData.online == false) &&
                    isDomainInOfflinePreList(domain, rspData.rspData)) {
                return rspData;
            } else if ((rspData.online == true) && isDomainInOnlinePreList(domain)) {
                return rspData;
            }
        }catch (Exception e){
            LogUtils.e(TAG, "onCheckSemanticBetterData", e);
        }

        return null;
    }

    /**
     * Prefers the online result when its domain is in the online list. Next it takes the offline
     * result when its domain is listed and its semantic confidence passes. Otherwise it defers to
     * onCheckVoiceBetterData. Any exception is logged and yields null.
     */
    public TsrResponseData onCheckSemanticBetterData(TsrResponseData ldata, TsrResponseData rdata){
        try {
            TsrResponseData online_data = (ldata.online)?ldata:rdata;
            TsrResponseData offline_data = (ldata.online)?rdata:ldata;

            String cDomain = getScene(online_data.rspData);
            if (online_data != null && online_data.rspData != null &&
                    isDomainInOnlinePreList(cDomain)) {
                LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 云端匹配domain成功， " + cDomain);
                return online_data;
            }

            String lDomain = getScene(offline_data.rspData);
            if (offline_data != null && offline_data.rspData != null &&
                    isDomainInOfflinePreList(lDomain, offline_data.rspData)) {
                LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 本地匹配domain成功， " + lDomain);
                return offline_data;
            }

            TsrResponseData rspData = onCheckVoiceBetterData(ldata, rdata);
            if (rspData != null) {
                LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 根据可信度做匹配， online = " + rspData.online + ":可信度 = " + rspData.dConfidence);
            }
            return rspData;
        }catch (Exception e){
            LogUtils.e(TAG, "onCheckSemanticBetterData", e);
        }

        return null;
    }

    //获取主要的业务场景
    private String getScene(String result){
        String scence = "";
        try{
            // A payload that is not a JSON object, or that lacks a service field, yields an empty
            // domain instead of an exception.
            JSONObject jsonObject = new JSONObject(result);
            scence = jsonObject.optString("service");
        }catch (Exception e){
            ;
        }
        return scence;
    }

    /**
     * A listed offline domain is still rejected when the payload's own semantic confidence fails
     * checkConfidence.
     */
    private boolean isDomainInOfflinePreList(String domain, String result){
        boolean isInlist = false;
        if(checkConfidence(result)){
            synchronized (m_vts_offline_pre_domain_cache) {
                isInlist = m_vts_offline_pre_domain_cache.contains(domain);
            }
        }

        return isInlist;
    }

    /**
     * A missing semantic object gives 0.0, and a missing confidence gives NaN from optDouble. Both
     * fail the comparison with the maximum, as does a parse failure.
     */
    private boolean checkConfidence(String result){
        double confidence = 0.0;
        try{
            JSONObject jsonObject = new JSONObject(result);
            JSONObject semantic = jsonObject.optJSONObject("semantic");
            confidence = (semantic == null)?0.0:semantic.optDouble("confidence");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(confidence >= m_cur_max_confidence){
            return true;
        }else{
            return false;
        }
    }

    private boolean isDomainInOnlinePreList(String domain){
        boolean isInlist = false;
        synchronized (m_vts_online_pre_domain_cache) {
            isInlist = m_vts_online_pre_domain_cache.contains(domain);
        }
        return isInlist;
    }

    /**
     * Replaces any earlier result stored for the same rMsgId; null is ignored.
     */
    public void add(TsrResponseData tsrResponseData) {
        if (tsrResponseData == null) {
            return;
        }

        synchronized (mCompleteTsrs) {
            mCompleteTsrs.remove(tsrResponseData.rMsgId);
            mCompleteTsrs.put(tsrResponseData.rMsgId, tsrResponseData);
        }
    }

    /**
     * voice asks for an entry with empty rspData, and non-voice asks for one with a payload. A
     * mismatch or an absent id gives null, and the entry stays stored either way.
     */
    public TsrResponseData peek(int msgId, boolean voice) {
        synchronized (mCompleteTsrs) {
            TsrResponseData tsrResult = mCompleteTsrs.get(msgId);

            if (!voice && tsrResult != null && TextUtils.isEmpty(tsrResult.rspData)) {
                return null;
            }

            if (voice && tsrResult != null && !TextUtils.isEmpty(tsrResult.rspData)) {
                return null;
            }

            return tsrResult;
        }
    }

    public void remove(int msgId) {
        synchronized (mCompleteTsrs) {
            mCompleteTsrs.remove(msgId);
        }
    }

    public boolean empty() {
        synchronized (mCompleteTsrs) {
            return mCompleteTsrs.size() <= 0;
        }
    }

    public void clear() {
        synchronized (mCompleteTsrs) {
            mCompleteTsrs.clear();
        }
    }

    public void addDiscardeds(String type, int msgId) {
        synchronized (mDiscardeds) {
            mDiscardeds.add(type + msgId);
        }
    }

    /**
     * Consumes the mark on a match, so each added copy reports true once. The nested
     * removeDiscardeds re-enters the same monitor, which Java allows.
     */
    public boolean equalDiscardeds(String type, int msgId) {
        synchronized (mDiscardeds) {
            boolean result = mDiscardeds.contains(type + msgId);
            if (result) {
                removeDiscardeds(type, msgId);
            }
            return result;
        }
    }

    public void removeDiscardeds(String type, int msgId) {
        synchronized (mDiscardeds) {
            mDiscardeds.remove(type + msgId);
        }
    }

    public void cleanDiscardeds() {
        synchronized (mDiscardeds) {
            mDiscardeds.clear();
        }
    }

    /**
     * Clears only the discard marks; stored results remain until clear or remove.
     */
    public void release() {
        cleanDiscardeds();
    }

    /**
     * rMsgId is the storage key, and online and dConfidence drive onCheckVoiceBetterData. rspData
     * holds the JSON read by getScene and checkConfidence; when it is empty, peek treats the entry
     * as voice-only.
     */
    public static class TsrResponseData{
        public int cmd = -1;
        public String requestId = "";
        public int rMsgId = -1;
        public int iMode = 2;
        public String rspText = "";
        public boolean online = false;
        public double dConfidence = 0.0;
        public boolean success = false;

        public int errCode = 0;

        public String rspData = "";
    }
}
