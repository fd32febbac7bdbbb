/*
 * Collects the contact names, song names, singers and keywords that VoiceOfflineInterface passes
 * to its native dictionary and keyword calls. Lists come either straight from a constructor or
 * from setUserInfo, which parses a JSON array per dictionary name and merges the result through
 * the private setters. Getters return the stored lists themselves, and null for a category that
 * was never filled.
 */
package com.tencent.ai.sdk.jni;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Desc userinfo
 */
public class UserInfo {

    private List<String> contacts;
    private List<String> musics;
    private List<String> singers;
    private List<String> keywords;

    public UserInfo() {

    }

    public UserInfo(final List<String> voiceKeyWordsList) {
        keywords = voiceKeyWordsList;
    }

    public UserInfo(final List<String> contactsList, final List<String> musicsList,
                    final List<String> singersList, final List<String> keywordsList) {
        contacts = contactsList;
        musics = musicsList;
        singers = singersList;
        keywords = keywordsList;
    }

    /**
     * Merge rule shared by all four setters: null or empty input is ignored, the first non-empty
     * list is stored as the same reference, and later lists are appended to it, so the list first
     * passed in grows too.
     */
    private void setContacts(final List<String> contactList) {
        if (contactList == null || contactList.size() == 0) {
            return;
        }
        if (contacts == null) {
            contacts = contactList;
        } else {
            contacts.addAll(contactList);
        }
    }

    public List<String> getContacts() {
        return contacts;
    }

    private void setMusics(final List<String> musicsList) {
        if (musicsList == null || musicsList.size() == 0) {
            return;
        }
        if (musics == null) {
            musics = musicsList;
        } else {
            musics.addAll(musicsList);
        }
    }

    public List<String> getMusics() {
        return musics;
    }

    private void setSingers(final List<String> singersList) {
        if (singersList == null || singersList.size() == 0) {
            return;
        }
        if (singers == null) {
            singers = singersList;
        } else {
            singers.addAll(singersList);
        }
    }

    public List<String> getSingers() {
        return singers;
    }

    private void setKeywords(final List<String> voiceKeyWordsList) {
        if (voiceKeyWordsList == null || voiceKeyWordsList.size() == 0) {
            return;
        }
        if (keywords == null) {
            keywords = voiceKeyWordsList;
        } else {
            keywords.addAll(voiceKeyWordsList);
        }
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * set user info
     * @param dictname name of dictionary
     * @param dictcontant content of dictionary
     */
    public void setUserInfo(final String dictname, final JSONArray dictcontant) {
        // Other dictionary names are ignored, and repeated calls accumulate rather than replace.
        if ("contact".equals(dictname)) {
            List<String> contactList = parseString(dictcontant);
            setContacts(contactList);
        } else if ("music".equals(dictname)) {
            parseStringMusic(dictcontant);
        } else if ("keyword".equals(dictname)) {
            List<String> keywordList = parseString(dictcontant);
            setKeywords(keywordList);
        }
    }

    /**
     * collect song names and singers
     * @param dictcontant content of dictionary
     */
    private void parseStringMusic(final JSONArray dictcontant) {
        // Example: [{"name":" A ","singer":["X","X "]},{"name":"A","singer":["Y"]}] yields songs
        // [A, A] and singers [X, Y]; names are trimmed, song names keep duplicates, and singers
        // are deduplicated within this call only.
        List<String> songs_info = new ArrayList<>();
        List<String> singers_info = new ArrayList<>();
        for (int i = 0; i < dictcontant.length(); i++) {
            JSONObject object = dictcontant.optJSONObject(i);
            // Elements that are not JSON objects are skipped.
            if (object == null) {
                continue;
            }
            String name = object.optString("name");
            if (!TextUtils.isEmpty(name)) {
                songs_info.add(name.trim());
            }
            JSONArray singesArr = object.optJSONArray("singer");
            // A missing or non-array singer field counts as no singers.
            int singsize = singesArr == null ? 0 : singesArr.length();
            for (int j = 0; j < singsize; j++) {
                String singerName = singesArr.optString(j);
                if (!TextUtils.isEmpty(singerName) && !singers_info.contains(singerName.trim())) {
                    singers_info.add(singerName.trim());
                }
            }
        }
        setMusics(songs_info);
        setSingers(singers_info);
    }

    /**
     * Returns null for an empty array, and otherwise a list of trimmed, distinct names that may
     * still be empty; the setters ignore both null and empty results.
     */
    private List<String> parseString(final JSONArray dictcontant) {
        List<String> contacts_name = null;
        if (dictcontant.length() > 0) {
            contacts_name = new ArrayList<>();
        }
        for (int i = 0; i < dictcontant.length(); i++) {
            JSONObject obj = dictcontant.optJSONObject(i);
            if (obj != null) {
                String name = obj.optString("name");
                // optString gives an empty string for a missing name, so such entries are skipped.
                if (!TextUtils.isEmpty(name) && !contacts_name.contains(name.trim())) {
                    contacts_name.add(name.trim());
                }
            }
        }
        return contacts_name;
    }
}
