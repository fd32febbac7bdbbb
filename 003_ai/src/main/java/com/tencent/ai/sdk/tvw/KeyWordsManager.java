/*
 * Keeps wake-word lists per scene id in one map, filled from JSON and read back in several forms.
 * setTvwCoverKeyWords parses a string with a Keywords array into KeyWord objects and replaces that
 * scene's list, and removeKeywords drops a scene. getKeyWordInfo searches all scenes for an exact
 * text match, getAllKeyWords flattens and logs every list, and getSceneContent writes one scene
 * back as JSON under different key names.
 */
package com.tencent.ai.sdk.tvw;

import android.text.TextUtils;

import com.tencent.ai.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyWordsManager {
    private static final String TAG = "KeyWordsManager";
    /**
     * Scene id to its keyword list; HashMap order is unspecified, so loops over scenes visit them
     * in no fixed order.
     */
    private Map<Integer, ArrayList<KeyWord>> mKeyWords = new HashMap<>();

    /**
     * Returns 0 after storing, or -1 if the outer JSON or its Keywords array can't be parsed, in
     * which case the scene's previous list is kept.
     */
    public int setTvwCoverKeyWords(int nTvwScene, String szWords) {
        JSONObject value = null;
        ArrayList<KeyWord>  keywords = new ArrayList<>();
        try {
            value = new JSONObject(szWords);
            JSONArray arr = value.getJSONArray("Keywords");
            for (int i = 0; i< arr.length(); i++) {
                KeyWord keyWord = new KeyWord();
                int retCode = keyWord.parse(arr.getString(i));
                // Entries that KeyWord.parse rejects are skipped, so the stored list can be
                // shorter than the array, or empty.
                if (retCode == 0) {
                    keywords.add(keyWord);
                }
            }
            // Replaces any earlier list for this scene rather than merging with it.
            mKeyWords.put(nTvwScene, keywords);
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns 0 if the scene was present and removed, -1 if it was not present.
     */
    public int removeKeywords(int nTvwScene)
    {
        int ret = -1;
        if (mKeyWords.containsKey(nTvwScene)) {
            mKeyWords.remove(nTvwScene);
            ret = 0;
        }
        return ret;
    }

    /**
     * Duplicates across scenes are kept; each scene is also logged as one line of its keywords.
     */
    public ArrayList<String> getAllKeyWords(){
        ArrayList<String> allKeyWords = new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<KeyWord>> entry : mKeyWords.entrySet()) {
            StringBuffer sb = new StringBuffer();
            sb.append("scene:"+ entry.getKey()+", keywords:");
            for (KeyWord k : entry.getValue()) {
                allKeyWords.add(k.getKeyWord());
                sb.append(k.getKeyWord()+",");
            }
            LogUtils.d(TAG,sb.toString());
        }
        return allKeyWords;
    }

    /**
     * Returns null for empty input, the phrase ignoreDingDang filters, or no match; if two scenes
     * hold the same text, which scene is returned depends on HashMap order.
     */
    public KeywordResult getKeyWordInfo( String keyword) {
        if (TextUtils.isEmpty(keyword)||ignoreDingDang(keyword)) {
            return null;
        }
        for (Map.Entry<Integer, ArrayList<KeyWord>> entry : mKeyWords.entrySet()) {
            for (KeyWord k : entry.getValue()) {
                if (keyword.equals(k.getKeyWord())) {
                    return new KeywordResult(entry.getKey(),k);
                }
            }
        }
        return null;
    }

    /**
     * Always returns a JSON string: "{}" for an unknown scene, otherwise ScenceId plus KeyList
     * entries with only KeyWordId and KeyWord, leaving out the thresholds.
     */
    public String getSceneContent( int nTvwScene) {

        JSONObject object = new JSONObject();
        ArrayList<KeyWord> keywords = mKeyWords.get(nTvwScene);
        if (keywords != null)
        {
            try {
                object.put("ScenceId", nTvwScene);
                JSONArray arr = new JSONArray();
                for (KeyWord keyWord : keywords)
                {
                    JSONObject keywordJson = new JSONObject();
                    keywordJson.put("KeyWordId", keyWord.getKeyWordId());
                    keywordJson.put("KeyWord", keyWord.getKeyWord());
                    arr.put(keywordJson);
                }
                object.put("KeyList", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    /**
     * True for exactly one phrase, so getKeyWordInfo never reports it even when a scene lists it.
     */
    private boolean ignoreDingDang(String res){
        if("叮当叮当".equals(res))
            return true;
        return false;
    }

    /**
     * Pairs a matched KeyWord with the scene id it was found under.
     */
    class KeywordResult{
        public final int sceneId;
        public final KeyWord keyWord;

        public KeywordResult(int sceneId, KeyWord keyWord){
            this.sceneId = sceneId;
            this.keyWord = keyWord;
        }
    }

    /**
     * One keyword entry whose field names match the JSON keys that parse reads and toString
     * writes.
     */
    class KeyWord{
        private int KeyWordId;
        private String KeyWord;
        private int DefaultThreshold36;
        private int DefaultThreshold40;

        public KeyWord(int keyWordId, String keyWord, int dt36, int dt40) {
            KeyWordId = keyWordId;
            KeyWord = keyWord;
            DefaultThreshold36 = dt36;
            DefaultThreshold40= dt40;
        }

        public KeyWord() {
        }

        public int getKeyWordId() {
            return KeyWordId;
        }

        public void setKeyWordId(int keyWordId) {
            KeyWordId = keyWordId;
        }

        public String getKeyWord() {
            return KeyWord;
        }

        public void setKeyWord(String keyWord) {
            KeyWord = keyWord;
        }

        public int getDt36() {
            return DefaultThreshold36;
        }

        public void setDt36(int dt36) {
            DefaultThreshold36 = dt36;
        }

        public int getDt40() {
            return DefaultThreshold40;
        }

        public void setDt40(int dt40) {
            DefaultThreshold40 = dt40;
        }

        /**
         * Returns 0, or -1 only if szWords is not valid JSON; missing keys do not fail but fall
         * back to the optInt and optString defaults, so the numbers become 0.
         */
        public int parse(String szWords) {
            int ret = 0;
            int keyWordId;
            String keyword;
            int threshold36;
            int threshold40;
            JSONObject value;
            try {
                value = new JSONObject(szWords);
                keyWordId = value.optInt("KeyWordId");
                keyword = value.optString("KeyWord");
                threshold36 = value.optInt("DefaultThreshold36");
                threshold40 = value.optInt("DefaultThreshold40");
                // Fields are set only after the JSON parsed, so on failure this object keeps its
                // old values.
                setKeyWord(keyword);
                setKeyWordId(keyWordId);
                setDt36(threshold36);
                setDt40(threshold40);
            } catch (Exception e) {
                ret = -1;
            }

            return ret;
        }

        /**
         * Writes all four fields under the same keys that parse reads.
         */
        @Override
        public String toString() {
            JSONObject value = new JSONObject();
            try {
                value.put("KeyWordId", KeyWordId);
                value.put("KeyWord", KeyWord);
                value.put("DefaultThreshold36", DefaultThreshold36);
                value.put("DefaultThreshold40", DefaultThreshold40);
            } catch (Exception e) {

            }
            return value.toString();
        }
    }
}
