/*
 * Keeps keyword lists for a fixed set of voice scenes and finds which scene's keyword occurs
 * inside a recognized text. Construction seeds four preset scenes and then overlays any scenes
 * saved in scence.info under the resource directory. The keyword setters take a scene out of
 * mScence, build its replacement and hand both scenes plus the combined keyword list to the
 * ScenceListener. That listener is expected to put a scene back through addAkeywords, which also
 * rewrites the combined list and saves every scene on a background thread, or through
 * addAkeywordsFailed. mScence and mAllKeywords are shared across threads and guarded by their own
 * monitors.
 */
package com.tencent.ai.sdk.tvw;

import android.text.TextUtils;

import com.tencent.ai.sdk.utils.FileUtils;
import com.tencent.ai.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvwScenceManager {

    /**
     * Directory holding scence.info; it must be set before initTvwScence runs, which the
     * constructor ensures by assigning it first.
     */
    private String mResDir;

    /**
     * Only changed by addStartTvwScene and stopTvwScene; keyword matching in containScence does
     * not consult it.
     */
    private int mCurSceneId = TvwSession.ISS_TVW_SCENE_GLOBAL;

    /**
     * Combined keyword list of all scenes, handed to the listener; loadScenceInfo appends and
     * addAkeywords replaces it wholesale.
     */
    private final ArrayList<String> mAllKeywords = new ArrayList<>();
    /**
     * Scene id to scene; a scene being updated is absent from this map until it is put back.
     */
    private final HashMap<Integer,Scence> mScence = new HashMap<>();
    private final ScenceListener mListener;

    interface ScenceListener{

        /**
         * Receives the scene id, the complete keyword list after the change, the replacement and
         * previous scenes, and whether the change came from a keyword setter (true) or a reset to
         * defaults (false).
         */
        public void onKeywordsChange(int nScenceId,List<String> kws,Scence newScene,Scence oldScene,boolean notify);

        void onSetKeywordCallback(long nSessionId, String retMessage);
    }

    TvwScenceManager(String szResDir,ScenceListener l){
        mResDir = szResDir;
        mListener = l;
        initTvwScence();
    }

    /**
     * Match found by containScence: the owning scene id and the matched keyword entry.
     */
    class KeywordResult{
        public final int scenceId;
        public final KeyWords keyWords;

        public KeywordResult(int id,KeyWords k){
            scenceId = id;
            keyWords = k;
        }
    }
    /**
     * Holds the stored keyword that matched; containsKey returns null instead of a false result.
     */
    class ContainsKeyResult{
        public final String key;
        public final boolean contain;
        public ContainsKeyResult(String k,boolean c){
            key = k;
            contain = c;
        }
    }

    class Scence {

        private int SceneId;

        private String SceneName;

        private String keyWordType;

        /**
         * Keyword text to entry; filled only by restore from the saved file, and searched before
         * the user map.
         */
        private HashMap<String,KeyWords> kWordsADThresholds = new HashMap<>();

        /**
         * Keyword text to entry for words supplied through parse; setters merge into it rather
         * than replacing it.
         */
        private HashMap<String,KeyWords> uKWordsADThresholds = new HashMap<>();

        public Scence(){

        }

        /**
         * Copies id, name, type and both maps; the maps get new HashMaps but share the same
         * KeyWords objects with p.
         */
        public Scence(Scence p){
            if (p != null){
                this.SceneId = p.SceneId;
                this.SceneName = p.SceneName;
                this.keyWordType = p.keyWordType;
                synchronized (kWordsADThresholds) {
                    this.kWordsADThresholds.putAll(p.kWordsADThresholds);
                }
                synchronized (uKWordsADThresholds){
                    this.uKWordsADThresholds.putAll(p.uKWordsADThresholds);
                }
            }
        }

        public int getSceneId() {
            return SceneId;
        }

        public void setSceneId(int sceneId) {
            SceneId = sceneId;
        }

        public String getSceneName() {
            return SceneName;
        }

        public void setSceneName(String sceneName) {
            SceneName = sceneName;
        }

        public String getKeyWordType() {
            return keyWordType;
        }

        public void setKeyWordType(String keyWordType) {
            this.keyWordType = keyWordType;
        }

        /**
         * Returns the live map, so callers' changes affect this scene.
         */
        public HashMap<String, KeyWords> getkWordsADThresholds() {
            return kWordsADThresholds;
        }

        /**
         * Merges with putAll, so existing entries with other keys stay and equal keys are
         * overwritten.
         */
        public void setkWordsADThresholds(HashMap<String, KeyWords> kWordsADThresholds) {
            synchronized (kWordsADThresholds) {
                this.kWordsADThresholds.putAll(kWordsADThresholds);
            }
        }

        public HashMap<String, KeyWords> getUKWordsADThresholds() {
            return uKWordsADThresholds;
        }

        public void setUKWordsADThresholds(HashMap<String, KeyWords> uKWordsADThresholds) {
            synchronized (uKWordsADThresholds) {
                this.uKWordsADThresholds.putAll(uKWordsADThresholds);
            }
        }

        /**
         * Looks in the restored map first and only then in the user map, so a word present in both
         * is reported from the restored map.
         */
        public KeyWords getKeyWords(String key){
            KeyWords retValue = null;
            ContainsKeyResult r = containsKey(key,kWordsADThresholds);
            if (r != null && r.contain){
                synchronized (kWordsADThresholds){
                    retValue = kWordsADThresholds.get(r.key);
                }
                return retValue;
            }
            r = containsKey(key,uKWordsADThresholds);
            if (r != null && r.contain){
                synchronized (uKWordsADThresholds){
                    retValue = uKWordsADThresholds.get(r.key);
                }
                return retValue;
            }
            return null;
        }
        /**
         * Matches when the input contains a stored keyword as a substring, e.g. key "please
         * confirm now" matches stored "confirm"; the first hit in HashMap iteration order wins
         * when several keywords occur.
         */
        private ContainsKeyResult containsKey(String key,HashMap<String,KeyWords> h){
            if (h == null || TextUtils.isEmpty(key)){
                return null;
            }
            synchronized (h) {
                for (String s:h.keySet()) {
                    boolean c = key.contains(s);
                    if (c){
                        return new ContainsKeyResult(s, true);
                    }
                }
            }
            return null;
        }

        /**
         * Reads the layout written by toJSonString, where each array element is a keyword's JSON
         * text. If the text is invalid or kArr or uArr is missing, the exception is swallowed
         * after some header fields may already be set, and neither map is filled.
         */
        public void restore(String szJson){
            try {
                JSONObject data = new JSONObject(szJson);
                SceneId = data.optInt("SceneId");
                SceneName = data.optString("SceneName");
                keyWordType = data.optString("keyWordType");
                JSONArray krr = data.optJSONArray("kArr");
                HashMap<String,KeyWords> kw = new HashMap<>();
                for (int i=0;i<krr.length();i++){
                    String jsRet = krr.optString(i);
                    KeyWords k = new KeyWords();
                    k.restore(jsRet);
                    kw.put(k.KeyWord, k);
                }
                JSONArray krr2 = data.optJSONArray("uArr");
                HashMap<String,KeyWords> ukw = new HashMap<>();
                for (int i=0;i<krr2.length();i++){
                    String jsRet = krr2.optString(i);
                    KeyWords k = new KeyWords();
                    k.restore(jsRet);
                    ukw.put(k.KeyWord, k);
                }
                setkWordsADThresholds(kw);
                setUKWordsADThresholds(ukw);
            }catch (Exception e){

            }
        }
        /**
         * Expects an object whose "Keywords" array holds one JSON text per keyword; entries whose
         * own JSON fails are skipped. A missing array or invalid outer JSON returns -1 and leaves
         * the scene unchanged. Equal keyword texts collapse to the last one.
         */
        public int parse(String szWords){
            try {
                HashMap<String,KeyWords> kW = new HashMap<>();
                JSONObject data = new JSONObject(szWords);
                JSONArray arr = data.optJSONArray("Keywords");
                for (int i = 0; i < arr.length(); i++) {
                    KeyWords k = new KeyWords();
                    int ret = k.parse(arr.getString(i));
                    if (ret == 0) {
                        kW.put(k.KeyWord, k);
                    }
                }
                setUKWordsADThresholds(kW);
                return 0;
            } catch (Exception e) {
            }
            return -1;
        }

        /**
         * Restored words first, then user words; a word in both maps appears twice.
         */
        public ArrayList<String> getKeywords(){
            ArrayList<String> keywords = new ArrayList<>();
            Set<String> s1 = kWordsADThresholds.keySet();
            Set<String> s2 = uKWordsADThresholds.keySet();
            keywords.addAll(s1);
            keywords.addAll(s2);
            return keywords;
        }

        /**
         * Lists only id and text for each keyword, without the two threshold values, for
         * getSceneContent.
         */
        public JSONArray parseArr(){
            JSONArray jsArr = new JSONArray();
            try {
                Collection<KeyWords> ks = kWordsADThresholds.values();
                for (KeyWords k: ks) {
                    if (k != null){
                        JSONObject obj = new JSONObject();
                        obj.put("KeyWordId",k.getKeyWordId());
                        obj.put("KeyWord",k.getKeyWord());
                        jsArr.put(obj);
                    }
                }
                Collection<KeyWords> uks = uKWordsADThresholds.values();
                for (KeyWords k: uks) {
                    if (k != null){
                        JSONObject obj = new JSONObject();
                        obj.put("KeyWordId",k.getKeyWordId());
                        obj.put("KeyWord",k.getKeyWord());
                        jsArr.put(obj);
                    }
                }
            }catch (Exception e){

            }
            return jsArr;
        }

        /**
         * Each keyword is stored as a JSON string inside the arrays rather than as a nested
         * object, matching what restore reads back with optString.
         */
        public String toJSonString(){
            JSONObject obj = new JSONObject();
            try {
                JSONArray kk = new JSONArray();
                for (KeyWords k:kWordsADThresholds.values()) {
                    String s = k.toString();
                    kk.put(s);
                }
                obj.put("kArr",kk);
                JSONArray uk = new JSONArray();
                for (KeyWords k:uKWordsADThresholds.values()) {
                    String s = k.toString();
                    uk.put(s);
                }
                obj.put("uArr",uk);
                obj.put("SceneId", SceneId);
                obj.put("SceneName", SceneName);
                obj.put("keyWordType", keyWordType);
            }catch (Exception e){

            }
            return obj.toString();
        }
    }

    /**
     * Saves every scene as a JSON array of scene JSON strings to scence.info; started on its own
     * thread by addAkeywords, and write errors are swallowed.
     */
    Runnable writeScence = new Runnable() {
        @Override
        public void run() {
            Iterator<Scence> values;
            synchronized (mScence){
                values = mScence.values().iterator();
            }
            try {
                JSONArray arr = new JSONArray();
                while (values.hasNext()){
                    Scence s = values.next();
                    String str = s.toJSonString();
                    arr.put(str);
                }
                FileUtils.writeStringToFile(arr.toString(),mResDir+"/scence.info");
            }catch (Exception e){

            }
        }
    };

    /**
     * One keyword with its id and the two values read from DefaultThreshold36 and
     * DefaultThreshold40; missing fields default to 0 and "".
     */
    class KeyWords {
        private int KeyWordId;

        private String KeyWord;

        private int dt36;

        private int dt40;

        public KeyWords(){

        }

        public KeyWords(int kwId,String kw,int dt36,int dt40){
            this.KeyWordId = kwId;
            this.KeyWord = kw;
            this.dt36 = dt36;
            this.dt40 = dt40;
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
            return dt36;
        }

        public void setDt36(int dt36) {
            this.dt36 = dt36;
        }

        public int getDt40() {
            return dt40;
        }

        public void setDt40(int dt40) {
            this.dt40 = dt40;
        }

        /**
         * Same fields as restore, but reports failure: -1 only when the text is not valid JSON, 0
         * otherwise.
         */
        public  int parse(String szWords){
            try {
                JSONObject obj = new JSONObject(szWords);
                int kwid = obj.optInt("KeyWordId");
                String kw = obj.optString("KeyWord");
                int t36 = obj.optInt("DefaultThreshold36");
                int t40 = obj.optInt("DefaultThreshold40");
                setKeyWord(kw);
                setKeyWordId(kwid);
                setDt36(t36);
                setDt40(t40);
                return 0;
            }catch (Exception e){

            }
            return -1;
        }

        /**
         * Produces the JSON text that parse and restore accept, so it doubles as the save format.
         */
        public String toString(){
            JSONObject obj = new JSONObject();
            try {
                obj.put("KeyWordId",KeyWordId);
                obj.put("KeyWord",KeyWord);
                obj.put("DefaultThreshold36",dt36);
                obj.put("DefaultThreshold40",dt40);
            }catch (Exception e){

            }
            return obj.toString();
        }

        public void restore(String kk){
            try{
                JSONObject obj = new JSONObject(kk);
                KeyWordId = obj.optInt("KeyWordId");
                KeyWord = obj.optString("KeyWord");
                dt36 = obj.optInt("DefaultThreshold36");
                dt40 = obj.optInt("DefaultThreshold40");
            }catch (Exception e){

            }
        }
    }

    /**
     * A saved scene with the same id replaces the preset entry. Keywords are appended to
     * mAllKeywords without removing duplicates, and a scene without SceneId is stored under 0.
     */
    private void loadScenceInfo(){
        String ssv = FileUtils.readStringFromFile(mResDir + "/scence.info");
        if(!TextUtils.isEmpty(ssv)){
            try {
                JSONArray arr = new JSONArray(ssv);
                for(int i=0;i<arr.length();i++){
                    String s = arr.optString(i);
                    Scence s1 = new Scence();
                    s1.restore(s);
                    synchronized (mScence){
                        mScence.put(s1.SceneId,s1);
                    }
                    synchronized (mAllKeywords){
                        mAllKeywords.addAll(s1.getKeywords());
                    }
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Presets go in before loading so that saved scenes override them while scenes absent from the
     * file still exist.
     */
    private int initTvwScence(){
        Scence s1 = newPresetScene(TvwSession.ISS_TVW_SCENE_GLOBAL);
        Scence s2 = newPresetScene(TvwSession.ISS_TVW_SCENE_CONFIRM);
        Scence s4 = newPresetScene(TvwSession.ISS_TVW_SCENE_SELECT);
        Scence s8 = newPresetScene(TvwSession.ISS_TVW_SCENE_ANSWER_CALL);
        synchronized (mScence){
            mScence.put(TvwSession.ISS_TVW_SCENE_GLOBAL,s1);
            mScence.put(TvwSession.ISS_TVW_SCENE_CONFIRM,s2);
            mScence.put(TvwSession.ISS_TVW_SCENE_SELECT,s4);
            mScence.put(TvwSession.ISS_TVW_SCENE_ANSWER_CALL,s8);
        }
        loadScenceInfo();
        return 0;
    }

    int addStartTvwScene(int nTvwScene){
        mCurSceneId = nTvwScene;
        return 0;
    }

    /**
     * The argument is not checked; any call returns the current scene to global.
     */
    int stopTvwScene(int nTvwScene){
        mCurSceneId = TvwSession.ISS_TVW_SCENE_GLOBAL;
        return 0;
    }

    int getCurScence(){
        return mCurSceneId;
    }

    /**
     * Adds words to an existing scene. Returns -1 for an unknown id, -2 when parsing fails or no
     * listener is set (the backup is restored), and 0 once the listener has been called.
     */
    int setTvwKeyWords(int nTvwScene, String szTvwKeyWords)
    {
        Scence updatedScene = null;
        synchronized (mScence){
            if (!mScence.containsKey(nTvwScene)){
                return -1;
            }
            updatedScene = mScence.remove(Integer.valueOf(nTvwScene));
        }
        if (updatedScene == null){
            return -1;
        }
        Scence backupScene = new Scence(updatedScene);
        // Parse merges the new words into updatedScene's user map, which is the scene the listener
        // receives, while backupScene keeps the pre-parse state. Both scenes stay out of mScence until
        // the listener puts one back through addAkeywords or addAkeywordsFailed.
        int result = updatedScene.parse(szTvwKeyWords);
        // The scene's words are removed from the combined list and appended again to avoid
        // duplicates, e.g. all [a,b,c] with scene words [b,d] gives [a,c,b,d].
        ArrayList<String> kws = new ArrayList<>();
        boolean  iListenerResult = false;
        if (result == 0){
            synchronized (mAllKeywords){
                kws.addAll(mAllKeywords);
            }
            ArrayList<String> keywords = updatedScene.getKeywords();
            kws.removeAll(keywords);
            kws.addAll(keywords);
            iListenerResult = onKeywordsChange(nTvwScene,kws,updatedScene,backupScene);
        }
        if (!iListenerResult){
            synchronized (mScence){
                mScence.put(nTvwScene,backupScene);
                result = -2;
            }
        }

        return result;
    }

    /**
     * Listener callback path for success: installs the scene, replaces the combined list and saves
     * all scenes asynchronously.
     */
    void addAkeywords(int nTvwScene, List<String> kws,Scence s){
        synchronized (mScence){
            mScence.put(nTvwScene,s);
        }
        synchronized (mAllKeywords){
            mAllKeywords.clear();
            mAllKeywords.addAll(kws);
        }
        Thread t = new Thread(writeScence,"WriteScenceConfig");
        t.start();
    }

    /**
     * Listener callback path for failure: restores the given scene only, with no change to the
     * combined list and no save.
     */
    void addAkeywordsFailed(int nTvwScene,Scence s){
        synchronized (mScence){
            mScence.put(nTvwScene,s);
        }
    }

    /**
     * Reports true whenever a listener is set, regardless of what the listener then does.
     */
    private boolean onKeywordsChange(int nScenceId,ArrayList<String> kws,Scence newScene,Scence oldScene){
        if (mListener != null){
            mListener.onKeywordsChange(nScenceId,kws,newScene,oldScene,true);
            return true;
        }
        return false;
    }

    /**
     * Scans every scene while holding the mScence lock and returns the first scene, in HashMap
     * order, whose keyword occurs in the response; null for empty input or no match.
     */
    KeywordResult containScence(String response) {
        long time = System.currentTimeMillis();
        if (TextUtils.isEmpty(response) || ignoreDingDang(response)) {
            LogUtils.d("TvwScenceKeyWords", "time = " + (System.currentTimeMillis() - time));
            return null;
        }
        Scence s = null;
        Collection<Scence> values = null;
        synchronized (mScence){
            values = mScence.values();
            Iterator<Scence> it = values.iterator();
            while (it.hasNext()){
                s = it.next();
                if (s != null){
                    KeyWords k = s.getKeyWords(response);
                    if (k != null){
                        return new KeywordResult(s.SceneId,k);
                    }
                }
            }
        }
        LogUtils.d("TvwScenceKeyWords", "time = " + (System.currentTimeMillis() - time));
        return null;
    }

    private boolean ignoreDingDang(String response) {
        return false;
    }

    /**
     * Returns -1 when the scene id is not registered and 0 otherwise.
     */
    int setThreshold(int nTvwScene, int nTvwId, int nTvwThreshold)
    {
        Scence s = null;
        synchronized (mScence){
            if (!mScence.containsKey(nTvwScene)){
                return -1;
            }
            s= mScence.get(nTvwScene);
        }
        if (s == null){
            return -1;
        }
        return 0;
    }

    /**
     * Produces {"ScenceId":id,"KeyList":[...]} or just "{}" when the scene is not registered.
     */
    String getSceneContent(int nTvwScene)
    {
        JSONObject obj = new JSONObject();
        try {
            Scence s = null;
            synchronized (mScence){
                s = mScence.get(nTvwScene);
            }
            if (s != null){
                obj.put("ScenceId",nTvwScene);
                obj.put("KeyList",s.parseArr());
            }
        }catch (Exception e){

        }
        return obj.toString();
    }


    /**
     * Replaces a scene's words instead of merging: the new scene starts from the preset with empty
     * maps. The combined list drops the old scene's words and appends the new ones, e.g. all
     * [a,b,c], old [b,c], new [d] gives [a,d].
     */
    int setTvwCoverKeyWords(int nTvwScene, String szTvwKeyWords){
        Scence newScene = newPresetScene(nTvwScene);
        if (newScene == null){
            return -1;
        }
        Scence oldScene = null;
        boolean iListener = false;
        ArrayList<String> oldKeywords = null;
        synchronized (mScence){
            if(mScence.containsKey(nTvwScene)){
                oldScene = mScence.remove(Integer.valueOf(nTvwScene));
                oldKeywords = new ArrayList<>(oldScene.getKeywords());
            }
        }
        int result = newScene.parse(szTvwKeyWords);
        ArrayList<String> kws = new ArrayList<>();
        if (result == 0){
            synchronized (mAllKeywords){
                kws.addAll(mAllKeywords);
            }
            if (oldKeywords != null){
                kws.removeAll(oldKeywords);
            }
            ArrayList<String> keywords = newScene.getKeywords();
            kws.removeAll(keywords);
            kws.addAll(keywords);
            iListener = onKeywordsChange(nTvwScene,kws,newScene,oldScene);
        }
        // When the scene id was not registered, oldScene is null, so nothing is restored here. A
        // failed parse on such an id then returns -1 and leaves mScence unchanged.
        if (!iListener && oldScene != null){
            synchronized (mScence){
                mScence.put(nTvwScene,oldScene);
                result = -2;
            }
        }
        return result;
    }

    /**
     * Resets a scene to its preset with no keywords. Returns 10000 when no listener is set or the
     * id is unknown, otherwise 0. Unlike the other setters it puts the preset into mScence itself
     * before calling the listener with notify false.
     */
    int setTvwDefaultKeyWords(int nTvwScene) {
        if (mListener == null) {
            return 10000;
        }
        Scence newScene = newPresetScene(nTvwScene);
        Scence oldScene = null;
        ArrayList<String> kws = null;
        ArrayList<String> oldKeywords = null;
        synchronized (mScence) {
            if (!mScence.containsKey(nTvwScene)) {
                return 10000;
            }
            oldScene = mScence.remove(Integer.valueOf(nTvwScene));
            oldKeywords = new ArrayList<>(oldScene.getKeywords());
            mScence.put(nTvwScene, newScene);//修改为默认
        }
        // The combined list only loses the old scene's words, since the preset adds none.
        kws = new ArrayList<>();
        synchronized (mAllKeywords) {
            kws.addAll(mAllKeywords);
        }
        if (oldKeywords != null) {
            kws.removeAll(oldKeywords);
        }
        int result = 0;
        if (mListener != null) {
            mListener.onKeywordsChange(nTvwScene, kws, newScene, oldScene, false);
        } else {
            synchronized (mScence) {
                mScence.put(nTvwScene, oldScene);
                result = -2;
            }
        }
        return result;
    }

    /**
     * Known ids get a fixed name; any other id gets a scene with a null name. All maps start
     * empty.
     */
    private Scence newPresetScene(int nTvwScene){
        Scence s = new Scence();
        s.setSceneId(nTvwScene);
        switch (nTvwScene){
            case TvwSession.ISS_TVW_SCENE_GLOBAL:
                s.setSceneName("Global");
                break;
            case TvwSession.ISS_TVW_SCENE_CONFIRM:
                s.setSceneName("Confirm");
                break;
            case TvwSession.ISS_TVW_SCENE_SELECT:
                s.setSceneName("Select");
                break;
            case TvwSession.ISS_TVW_SCENE_ANSWER_CALL:
                s.setSceneName("AnswerCall");
                break;
            default:
                break;
        }
        return s;
    }
}
