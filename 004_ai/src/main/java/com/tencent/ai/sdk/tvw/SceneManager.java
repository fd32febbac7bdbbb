/*
 * Keeps a table of keyword scenes keyed by scene id and matches recognized text against them. The
 * table is seeded with four built-in scenes and then overlaid from the JSON file "scence.info"
 * under the base path. A flat list of every keyword text across scenes is kept beside it. Keyword
 * updates take the scene out of the table, build a candidate scene and hand the combined keyword
 * list, the new scene and the old scene to the listener. TvwSolution, the listener shown here,
 * commits through saveScene (which also rewrites the file on a background thread) or rolls back
 * through putScene. Both collections are guarded by locking on the collection objects themselves.
 */
package com.tencent.ai.sdk.tvw;

import android.text.TextUtils;

import com.tencent.ai.sdk.utils.FileUtils;
import com.tencent.ai.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneManager {
    /**
     * Keyword texts of all scenes, used as the base when computing the list sent to the listener.
     * It is filled from the file at load, so text shared by two scenes appears twice, and
     * saveScene replaces it wholesale.
     */
    private final ArrayList<String> allKeyWords = new ArrayList<String>();
    /**
     * Iteration order here decides which scene wins in findMatch, and that order follows HashMap
     * bucketing, not insertion order.
     */
    private final HashMap<Integer, Scene> scenes = new HashMap<Integer, Scene>();
    private final SceneListener listener;
    /**
     * Only stored and returned here; TvwSolution reads it to restart sessions for the same scene.
     */
    private int currentScene = Scene.SCENE_ID_GLOBAL;
    private String basePath;

    /**
     * Reads the scene file synchronously, so construction blocks on file I/O.
     */
    SceneManager(String path, SceneListener listener) {
        this.basePath = path;
        this.listener = listener;
        initScenes();
    }

    int setCurrentScene(int sceneId) {
        this.currentScene = sceneId;
        return 0;
    }

    int getCurrentScene() {
        return this.currentScene;
    }

    /**
     * Built-in scenes are stored before loadScenes, so a file entry with the same SceneId replaces
     * the default scene; the result is always 0.
     */
    private int initScenes() {
        Scene globalScene = createScene(Scene.SCENE_ID_GLOBAL);
        Scene confirmScene = createScene(Scene.SCENE_ID_CONFIRM);
        Scene selectScene = createScene(Scene.SCENE_ID_SELECT);
        Scene answerCallsScene = createScene(Scene.SCENE_ID_ANSWER_CALL);
        synchronized (this.scenes) {
            this.scenes.put(Scene.SCENE_ID_GLOBAL, globalScene);
            this.scenes.put(Scene.SCENE_ID_CONFIRM, confirmScene);
            this.scenes.put(Scene.SCENE_ID_SELECT, selectScene);
            this.scenes.put(Scene.SCENE_ID_ANSWER_CALL, answerCallsScene);
        }
        loadScenes();
        return 0;
    }

    private void loadScenes() {
        // Same path that writeTask writes, so a saved configuration is reloaded on the next
        // construction.
        String filePath = this.basePath + "/scence.info";
        String json = FileUtils.readStringFromFile(filePath);
        // A missing or empty file leaves only the four built-in scenes and an empty keyword list.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is a scene serialized by Scene.toJson and stored as a
                    // JSON string.
                    json = jsonArray.optString(i);
                    Scene scene = new Scene();
                    // loadJson swallows parse errors, so an unreadable element gives a scene with
                    // id 0 and no keywords, which is still stored under key 0.
                    scene.loadJson(json);
                    synchronized (this.scenes) {
                        this.scenes.put(scene.sceneId, scene);
                    }
                    synchronized (this.allKeyWords) {
                        this.allKeyWords.addAll(scene.getAllKeyWords());
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only checks that the scene exists: it returns -1 when the id is absent or maps to null,
     * otherwise 0, whatever keyWordId and threshold are.
     */
    int setThreshold(int sceneId, int keyWordId, int threshold) {
        Scene scene;
        synchronized (this.scenes) {
            if (!this.scenes.containsKey(sceneId)) {
                return -1;
            }
            scene = this.scenes.get(sceneId);
        }
        if (scene == null) {
            return -1;
        }
        return 0;
    }

    /**
     * Adds user keywords to an existing scene. Returns -1 for an unknown id; -2 when parsing fails
     * or there is no listener, after the copy is restored; otherwise 0. On success the scene stays
     * out of the table until the listener calls saveScene or putScene, so findMatch does not see
     * it in the meantime.
     */
    int setMvwKeyWords(int sceneId, String json) {
        Scene scene;
        synchronized (this.scenes) {
            if (!this.scenes.containsKey(sceneId)) {
                return -1;
            }
            // The scene is removed rather than read, so it is hidden from findMatch while it is
            // being edited.
            scene = this.scenes.remove(sceneId);
        }
        if (scene == null) {
            return -1;
        }
        // The snapshot copies both maps, so merging into scene does not change it, but the KeyWord
        // objects are shared.
        SceneManager.Scene oldScene = new Scene(scene);
        // loadKeyWords merges only after the whole JSON has parsed. A result of -1 therefore
        // leaves the scene unchanged, yet it is still reported as -2 once the snapshot is
        // restored.
        int result = scene.loadKeyWords(json);
        boolean submitted = false;
        if (result == 0) {
            ArrayList<String> keyWords = new ArrayList<String>();
            synchronized (this.allKeyWords) {
                keyWords.addAll(this.allKeyWords);
            }
            ArrayList<String> sceneKeyWords = scene.getAllKeyWords();
            // Removing and then re-appending keeps each of this scene's words once at the end.
            // Example: all [a,b,c], scene now [b,d], result [a,c,b,d].
            keyWords.removeAll(sceneKeyWords);
            keyWords.addAll(sceneKeyWords);
            submitted = notifyListener(sceneId, keyWords, scene, oldScene);
        }
        if (!submitted) {
            synchronized (this.scenes) {
                this.scenes.put(sceneId, oldScene);
            }
            return -2;
        }
        return result;
    }

    /**
     * Resets a scene to a fresh empty one and sends all keywords minus the old scene's, with
     * needNotify false. Returns 10000 when there is no listener or the id is unknown. Unlike the
     * other setters, it puts the new scene in the table at once.
     */
    int setDefaultKeyWords(int sceneId) {
        if (this.listener == null) {
            return 10000;
        }
        Scene scene = createScene(sceneId);
        Scene oldScene = null;
        ArrayList<String> keyWords = null;
        synchronized (this.scenes) {
            if (!this.scenes.containsKey(sceneId)) {
                return 10000;
            }
            oldScene = this.scenes.remove(sceneId);
            keyWords = new ArrayList<String>(oldScene.getAllKeyWords());
            this.scenes.put(sceneId, scene);
        }
        ArrayList<String> allKeyWords = new ArrayList<String>();
        synchronized (this.allKeyWords) {
            allKeyWords.addAll(this.allKeyWords);
        }
        if (keyWords != null) {
            // removeAll drops every occurrence, including copies shared with other scenes.
            // Example: all [a,b,b], old scene [b], sent [a].
            allKeyWords.removeAll(keyWords);
        }
        int ret = 0;
        if (listener != null) {
            listener.onKeyWordsChanged(sceneId, allKeyWords, scene, oldScene, false);
        } else {
            synchronized (this.scenes) {
                this.scenes.put(sceneId, oldScene);
            }
            ret = -2;
        }
        return ret;
    }

    /**
     * Replaces a scene with one holding only the given keywords as user keywords, and the id need
     * not exist yet. Example: all [a,b,c], old scene [b,c], json gives [d], sent [a,d]. Returns -2
     * when not submitted and an old scene existed (it is restored); otherwise it returns the parse
     * result.
     */
    int setTvwCoverKeyWords(int sceneId, String json) {
        // createScene always returns a new object, named only for the four built-in ids.
        Scene scene = createScene(sceneId);
        if (scene == null) {
            return -1;
        }
        Scene oldScene = null;
        ArrayList<String> oldKeyWords = null;
        synchronized (this.scenes) {
            if (this.scenes.containsKey(sceneId)) {
                oldScene = this.scenes.remove(sceneId);
                oldKeyWords = new ArrayList<String>(oldScene.getAllKeyWords());
            }
        }
        int result = scene.loadKeyWords(json);
        boolean submitted = false;
        if (result == 0) {
            ArrayList<String> keyWords = new ArrayList<String>();
            synchronized (this.allKeyWords) {
                keyWords.addAll(this.allKeyWords);
            }
            if (oldKeyWords != null) {
                keyWords.removeAll(oldKeyWords);
            }
            ArrayList<String> sceneKeyWords = scene.getAllKeyWords();
            keyWords.removeAll(sceneKeyWords);
            keyWords.addAll(sceneKeyWords);
            submitted = notifyListener(sceneId, keyWords, scene, oldScene);
        }
        // Without an old scene nothing is restored, so the parse result (-1 or 0) is returned
        // as-is.
        if (!submitted && oldScene != null) {
            synchronized (this.scenes) {
                this.scenes.put(sceneId, oldScene);
            }
            return -2;
        }
        return result;
    }

    /**
     * Returns the first scene whose keyword occurs as a substring of the text, checking built-in
     * keywords before user ones. The scenes lock is held for the whole scan. The timing log runs
     * only when no match is found, because a match returns early.
     */
    MatchResult findMatch(String recognized) {
        long start = System.currentTimeMillis();
        if (!TextUtils.isEmpty(recognized) && !isBlocked(recognized)) {
            synchronized (this.scenes) {
                for (Scene scene : this.scenes.values()) {
                    if (scene == null) {
                        continue;
                    }
                    KeyWord keyWord = scene.matchKeyWord(recognized);
                    if (keyWord != null) {
                        return new MatchResult(scene.sceneId, keyWord);
                    }
                }
            }
        }
        Logger.log("TvwScenceKeyWords", "time = " + (System.currentTimeMillis() - start));
        return null;
    }

    private boolean isBlocked(String recognized) {
        return false;
    }

    /**
     * Ids other than the four built-in ones get a scene with no name.
     */
    private Scene createScene(int sceneId) {
        Scene s = new Scene();
        s.setSceneId(sceneId);
        switch (sceneId) {
            case Scene.SCENE_ID_GLOBAL:
                s.setSceneName("Global");
                break;
            case Scene.SCENE_ID_CONFIRM:
                s.setSceneName("Confirm");
                break;
            case Scene.SCENE_ID_SELECT:
                s.setSceneName("Select");
                break;
            case Scene.SCENE_ID_ANSWER_CALL:
                s.setSceneName("AnswerCall");
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * true means only that the update was handed off; whether the engine accepted it arrives later
     * through saveScene or putScene.
     */
    private boolean notifyListener(final int sceneId, final ArrayList<String> keyWords, final Scene newScene, final Scene oldScene) {
        if (this.listener != null) {
            this.listener.onKeyWordsChanged(sceneId, keyWords, newScene, oldScene, true);
            return true;
        }
        return false;
    }

    /**
     * Commit path: the scene goes back into the table and the flat list becomes exactly the list
     * given. Each call writes the whole file on a new thread.
     */
    void saveScene(final int sceneId, final List<String> keyWords, final Scene scene) {
        synchronized (this.scenes) {
            this.scenes.put(sceneId, scene);
        }
        synchronized (this.allKeyWords) {
            this.allKeyWords.clear();
            this.allKeyWords.addAll(keyWords);
        }
        new Thread(writeTask, "WriteScenceConfig").start();
    }

    /**
     * Rollback path: it restores only the table entry and does not touch the flat list or the
     * file.
     */
    void putScene(final int sceneId, final Scene scene) {
        synchronized (this.scenes) {
            this.scenes.put(sceneId, scene);
        }
    }

    /**
     * Produces {"ScenceId":id,"KeyList":[{"KeyWordId":..,"KeyWord":..}]}, or "{}" when the scene
     * is absent.
     */
    String getSceneContent(int sceneId) {
        JSONObject jsonObject = new JSONObject();
        try {
            Scene scene;
            synchronized (this.scenes) {
                scene = this.scenes.get(sceneId);
            }
            if (scene != null) {
                jsonObject.put("ScenceId", sceneId);
                JSONArray keyWordJson = scene.toKeyWordArray();
                jsonObject.put("KeyList", keyWordJson);
            }
        } catch (Exception ex) {
        }
        return jsonObject.toString();
    }

    /**
     * Serializes every scene into a JSON array of strings in the format loadScenes reads, and
     * overwrites the file; write errors are discarded.
     */
    Runnable writeTask = new Runnable() {
        @Override
        public void run() {
            Collection<Scene> sceneValues;
            synchronized (scenes) {
                sceneValues = scenes.values();
            }
            try {
                JSONArray jsonArray = new JSONArray();
                for (Scene sc : sceneValues) {
                    jsonArray.put(sc.toJson());
                }
                String filePath = basePath + "/scence.info";
                FileUtils.writeStringToFile(jsonArray.toString(), filePath);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Holds two maps keyed by keyword text. keyWords comes from the file's "kArr" array;
     * userKeyWords comes from "uArr" and from loadKeyWords. A later entry with the same text
     * replaces the earlier one.
     */
    class Scene {
        static final int SCENE_ID_ANSWER_CALL = 8;
        static final int SCENE_ID_CONFIRM = 2;
        static final int SCENE_ID_GLOBAL = 1;
        static final int SCENE_ID_SELECT = 4;
        private int sceneId;
        private String sceneName;
        private String keyWordType;
        private HashMap<String, KeyWord> keyWords;
        private HashMap<String, KeyWord> userKeyWords;

        public Scene() {
            this.keyWords = new HashMap<String, KeyWord>();
            this.userKeyWords = new HashMap<String, KeyWord>();
        }

        /**
         * The copy shares KeyWord instances, so only map membership is independent.
         */
        public Scene(Scene scene) {
            this.keyWords = new HashMap<String, KeyWord>();
            this.userKeyWords = new HashMap<String, KeyWord>();
            if (scene != null) {
                this.sceneId = scene.sceneId;
                this.sceneName = scene.sceneName;
                this.keyWordType = scene.keyWordType;
                synchronized (this.keyWords) {
                    this.keyWords.putAll(scene.keyWords);
                }
                synchronized (this.userKeyWords) {
                    this.userKeyWords.putAll(scene.userKeyWords);
                }
            }
        }

        public void setSceneId(int sceneId) {
            this.sceneId = sceneId;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        /**
         * Merges rather than replaces; an existing entry with the same text is overwritten.
         */
        public void putKeyWords(HashMap<String, KeyWord> map) {
            synchronized (map) {
                this.keyWords.putAll(map);
            }
        }

        public void putUserKeyWords(HashMap<String, KeyWord> map) {
            synchronized (map) {
                this.userKeyWords.putAll(map);
            }
        }

        /**
         * Example: with keyword "next" and content "next page", the "next" entry is returned.
         * Built-in keywords are always tried before user keywords.
         */
        public KeyWord matchKeyWord(String content) {
            KeyWord keyword = null;
            KeyMatch keyMatch = findKeyWord(content, keyWords);
            if (keyMatch != null && keyMatch.matched) {
                synchronized (keyWords) {
                    keyword = keyWords.get(keyMatch.keyWord);
                }
                return keyword;
            }
            keyMatch = findKeyWord(content, userKeyWords);
            if (keyMatch != null && keyMatch.matched) {
                synchronized (userKeyWords) {
                    keyword = userKeyWords.get(keyMatch.keyWord);
                }
                return keyword;
            }
            return null;
        }

        /**
         * Returns the first key, in HashMap order, that is a substring of the content. When both
         * "play" and "play music" occur in the text, which one wins depends on hash order.
         */
        private KeyMatch findKeyWord(String content, HashMap<String, KeyWord> map) {
            if (map == null || TextUtils.isEmpty(content)) {
                return null;
            }
            synchronized (map) {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    if (content.contains(key)) {
                        return new KeyMatch(key, true);
                    }
                }
            }
            return null;
        }

        /**
         * When kArr or uArr is absent, the null array throws and the exception is swallowed, so
         * nothing is merged while the id, name and type have already been set. Both maps merge
         * only after both arrays have parsed.
         */
        public void loadJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                this.sceneId = jsonObject.optInt("SceneId");
                this.sceneName = jsonObject.optString("SceneName");
                this.keyWordType = jsonObject.optString("keyWordType");
                JSONArray keyArr = jsonObject.optJSONArray("kArr");
                HashMap<String, KeyWord> map = new HashMap<String, KeyWord>();
                for (int i = 0; i < keyArr.length(); i++) {
                    json = keyArr.optString(i);
                    KeyWord keyWord = new KeyWord();
                    keyWord.parseJson(json);
                    map.put(keyWord.getText(), keyWord);
                }
                keyArr = jsonObject.optJSONArray("uArr");
                HashMap<String, KeyWord> userMap = new HashMap<String, KeyWord>();
                for (int i = 0; i < keyArr.length(); i++) {
                    json = keyArr.optString(i);
                    KeyWord keyWord = new KeyWord();
                    keyWord.parseJson(json);
                    userMap.put(keyWord.getText(), keyWord);
                }
                putKeyWords(map);
                putUserKeyWords(userMap);
            } catch (Exception ex) {
            }
        }



        /**
         * Expects {"Keywords":[...]} with each element a JSON string for one keyword. A missing
         * array or bad JSON returns -1 with nothing merged. Entries whose fromJson fails are
         * skipped, and the existing user keywords are kept.
         */
        public int loadKeyWords(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                HashMap<String, KeyWord> map = new HashMap<String, KeyWord>();
                JSONArray keysArr = jsonObject.optJSONArray("Keywords");
                for (int i = 0; i < keysArr.length(); i++) {
                    KeyWord keyWord = new KeyWord();
                    if (keyWord.fromJson(keysArr.getString(i)) == 0) {
                        map.put(keyWord.getText(), keyWord);
                    }
                }
                putUserKeyWords(map);
            } catch (Exception ex) {
                return -1;
            }
            return 0;
        }

        /**
         * Built-in texts come first, then user texts; text present in both maps appears twice.
         */
        public ArrayList<String> getAllKeyWords() {
            ArrayList<String> keyWords = new ArrayList<String>();
            keyWords.addAll(this.keyWords.keySet());
            keyWords.addAll(this.userKeyWords.keySet());
            return keyWords;
        }

        public JSONArray toKeyWordArray() {
            JSONArray jsonArray = new JSONArray();
            try {
                JSONObject object;
                for (KeyWord kw : this.keyWords.values()) {
                    if (kw != null) {
                        object = new JSONObject();
                        object.put("KeyWordId", kw.getKeyWordId());
                        object.put("KeyWord", kw.getText());
                        jsonArray.put(object);
                    }
                }
                for (KeyWord kw : this.userKeyWords.values()) {
                    if (kw != null) {
                        object = new JSONObject();
                        object.put("KeyWordId", kw.getKeyWordId());
                        object.put("KeyWord", kw.getText());
                        jsonArray.put(object);
                    }
                }
            } catch (Exception ex) {
            }
            return jsonArray;
        }

        /**
         * Keywords are stored as JSON strings from KeyWord.toString, which is what parseJson reads
         * back in loadJson.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray arr = new JSONArray();
                for (KeyWord kw : this.keyWords.values()) {
                    arr.put(kw.toString());
                }
                jsonObject.put("kArr", arr);
                JSONArray uarr = new JSONArray();
                for (KeyWord kw : this.userKeyWords.values()) {
                    uarr.put(kw.toString());
                }
                jsonObject.put("uArr", uarr);
                jsonObject.put("SceneId", sceneId);
                jsonObject.put("SceneName", sceneName);
                jsonObject.put("keyWordType", keyWordType);
            } catch (Exception ex) {
            }
            return jsonObject.toString();
        }
    }

    /**
     * The two thresholds are only parsed and serialized in the code shown.
     */
    class KeyWord {
        private int keyWordId;
        private String text;
        private int threshold36;
        private int threshold40;

        public KeyWord() {
        }

        public int getKeyWordId() {
            return keyWordId;
        }

        public void setKeyWordId(int keyWordId) {
            this.keyWordId = keyWordId;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setThreshold36(int threshold36) {
            this.threshold36 = threshold36;
        }

        public void setThreshold40(int threshold40) {
            this.threshold40 = threshold40;
        }

        /**
         * Returns -1 only when s is not a JSON object; missing fields take the opt defaults.
         */
        public int fromJson(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int keyWordId = jsonObject.optInt("KeyWordId");
                String word = jsonObject.optString("KeyWord");
                int threshold36 = jsonObject.optInt("DefaultThreshold36");
                int threshold40 = jsonObject.optInt("DefaultThreshold40");
                setText(word);
                setKeyWordId(keyWordId);
                setThreshold36(threshold36);
                setThreshold40(threshold40);
            } catch (Exception ex) {
                return -1;
            }
            return 0;
        }

        /**
         * This JSON form is used both for persistence and as the keyword string that TvwSolution
         * reports in results.
         */
        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("KeyWordId", keyWordId);
                jsonObject.put("KeyWord", text);
                jsonObject.put("DefaultThreshold36", threshold36);
                jsonObject.put("DefaultThreshold40", threshold40);

            } catch (Exception ex) {
            }
            return jsonObject.toString();
        }

        /**
         * Fields are assigned one by one, so a failure part-way leaves the earlier ones set, and
         * no error is reported.
         */
        public void parseJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                this.keyWordId = jsonObject.optInt("KeyWordId");
                this.text = jsonObject.optString("KeyWord");
                threshold36 = jsonObject.optInt("DefaultThreshold36");
                threshold40 = jsonObject.optInt("DefaultThreshold40");
            } catch (Exception ex) {
            }
        }
    }

    class MatchResult {
        public final int sceneId;
        public final KeyWord keyWord;

        public MatchResult(int sceneId, KeyWord keyWord) {
            this.sceneId = sceneId;
            this.keyWord = keyWord;
        }
    }

    /**
     * In this class it is only created with matched set to true.
     */
    class KeyMatch {
        public final String keyWord;
        public final boolean matched;

        public KeyMatch(String keyWord, boolean matched) {
            this.keyWord = keyWord;
            this.matched = matched;
        }
    }

    /**
     * needNotify tells the implementer whether to report the outcome through status callbacks.
     */
    interface SceneListener {
        void onKeyWordsChanged(int sceneId, List<String> keyWords, Scene scene, Scene oldScene, boolean needNotify);
    }
}
