/*
 * Collects user vocabulary (contacts, music titles, singers and keywords) from constructor lists
 * or from JSON arrays passed to setUserInfo, and exposes each list through a getter.
 * VoiceOfflineInterface takes an instance in its dictionary and keyword native calls. setUserInfo
 * picks a parser by key, the parsers build trimmed string lists, and the private setters merge
 * those lists into the fields.
 */
package com.tencent.ai.sdk.jni;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {

    private List<String> contacts;
    private List<String> musics;
    private List<String> singers;
    private List<String> keywords;

    public UserInfo() {

    }

    public UserInfo(List<String> keywords) {
        this.keywords = keywords;
    }

    public UserInfo(List<String> contacts, List<String> musics, List<String> singers, List<String> keywords) {
        this.contacts = contacts;
        this.musics = musics;
        this.singers = singers;
        this.keywords = keywords;
    }

    /**
     * Null or empty input is ignored, as in the other three setters. The first non-empty list is
     * stored by reference and later ones are appended to it, so a list given to a constructor is
     * itself extended. Nothing is de-duplicated across calls.
     */
    private void setContacts(List<String> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return;
        }

        if (this.contacts == null) {
            this.contacts = contacts;
        } else {
            this.contacts.addAll(contacts);
        }
    }

    public List<String> getContacts() {
        return contacts;
    }

    private void setMusics(List<String> musics) {
        if (musics == null || musics.size() == 0) {
            return;
        }

        if (this.musics == null) {
            this.musics = musics;
        } else {
            this.musics.addAll(musics);
        }
    }

    public List<String> getMusics() {
        return musics;
    }

    private void setSingers(List<String> singers) {
        if (singers == null || singers.size() == 0) {
            return;
        }

        if (this.singers == null) {
            this.singers = singers;
        } else {
            this.singers.addAll(singers);
        }
    }

    public List<String> getSingers() {
        return singers;
    }

    private void setKeywords(List<String> keywords) {
        if (keywords == null || keywords.size() == 0) {
            return;
        }

        if (this.keywords == null) {
            this.keywords = keywords;
        } else {
            this.keywords.addAll(keywords);
        }
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Keys other than contact, music and keyword are ignored; music fills both musics and singers.
     */
    public void setUserInfo(String key, JSONArray jsonArray) {
        if ("contact".equals(key)) {
            setContacts(parseString(jsonArray));
        } else if ("music".equals(key)) {
            parseStringMusic(jsonArray);
        } else if ("keyword".equals(key)) {
            setKeywords(parseString(jsonArray));
        }
    }

    /**
     * Entries that are not objects are skipped. Titles are trimmed but not de-duplicated, while
     * singers are trimmed and de-duplicated within this call. For example, [{"name":" A
     * ","singer":["X","X "]},{"name":"A"}] gives musics [A, A] and singers [X].
     */
    private void parseStringMusic(JSONArray jsonArray) {
        ArrayList<String> musics = new ArrayList<>();
        ArrayList<String> singers = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            String music = object.optString("name");
            if (!TextUtils.isEmpty(music)) {
                musics.add(music.trim());
            }
            JSONArray array = object.optJSONArray("singer");
            if (array == null) {
                continue;
            }
            for (int j = 0; j < array.length(); ++j) {
                String singer = array.optString(j);
                if (!TextUtils.isEmpty(singer) && !singers.contains(singer.trim())) {
                    singers.add(singer.trim());
                }
            }
        }

        setMusics(musics);
        setSingers(singers);
    }

    /**
     * Returns null for an empty array, which setContacts and setKeywords then ignore. Otherwise it
     * keeps each object's trimmed name, skipping duplicates and missing or empty names (optString
     * gives "" for a missing name).
     */
    private ArrayList<String> parseString(JSONArray jsonArray) {
        ArrayList<String> contacts = null;
        if (jsonArray.length() > 0) {
            contacts = new ArrayList<>();
        }
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject info = jsonArray.optJSONObject(i);
            if (info != null) {
                String value = info.optString("name");
                if (!TextUtils.isEmpty(value) && !contacts.contains(value.trim())) {
                    contacts.add(value.trim());
                }
            }
        }

        return contacts;
    }
}
