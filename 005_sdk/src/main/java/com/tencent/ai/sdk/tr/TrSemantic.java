/*
 * Holds one semantic request or result, made of service, operation, query, a slot list and the
 * session_complete flag, and serializes it to a JSON string. It is filled from a Semantic, where
 * domain maps to service and intent to operation, or field by field. buildMusicSemantic builds one
 * with an optional songid entity slot. toJson writes the plain fields and passes the slots to
 * parseSlots, which decodes each slot's byte values with JceCodec according to slot_struct. Each
 * decoded object then goes to a matching converter, and the datetime converter nests the Datetime
 * and interval converters.
 */
package com.tencent.ai.sdk.tr;

import SmartAssistant.Datetime;
import SmartAssistant.IntervalDatetime;
import SmartAssistant.Semantic;
import SmartAssistant.SemanticSlot;
import SmartAssistant.SlotDatetime;
import SmartAssistant.SlotEntity;
import SmartAssistant.SlotLocation;
import SmartAssistant.SlotNumber;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constructors store the given slots list itself, not a copy, so later changes to that list show
 * up in toJson.
 */
public class TrSemantic {
    /** 使用场景,必须指定 如 tv/room/buddy等*/
    public String service;
    /** 执行动作,必须指定(如果没有专家知识库,该域为空) */
    public String operation;
    /** 用户问句 */
    public String query;
    /** 槽位值，需要将槽位组装成以一定格式规则的字符串 */
    public ArrayList<SemanticSlot> slots;
    /** 是否为最后一次交互（用于扩展技能，需要告知该条语义是否为这次扩展交互的最后一次交互），默认false */
    public boolean session_complete = false;

    /**
     * Leaves service, operation, query and slots null; toJson then omits those keys, because
     * JSONObject.put with a null value removes the key.
     */
    public TrSemantic() { }
    /**
     * smt must be non-null.
     */
    public TrSemantic(Semantic smt) {
        service = smt.domain;
        query = smt.query;
        slots = smt.slots;
        operation = smt.intent;
        session_complete = smt.session_complete;
    }
    /**
     * session_complete keeps its default of false.
     */
    public TrSemantic(String service, String operation, String query, ArrayList<SemanticSlot> slots) {
        this.service = service;
        this.operation = operation;
        this.query = query;
        this.slots = slots;
    }

    public TrSemantic(String service, String operation, String query, ArrayList<SemanticSlot> slots, boolean sessionComplete) {
        this.service = service;
        this.operation = operation;
        this.query = query;
        this.slots = slots;
        this.session_complete = sessionComplete;
    }

    /**
     * 组装音乐的语义结构
     * @param operation 执行动作
     * @param songID 歌曲id，为空时不添加槽位
     * @return 音乐语义
     */
    public static TrSemantic buildMusicSemantic(String operation, String songID) {
        // query is set to an empty string rather than null, so it still appears in the JSON.
        TrSemantic songSemantic = new TrSemantic();
        songSemantic.operation = operation;
        songSemantic.query = "";
        songSemantic.service = "music";
        songSemantic.slots = new ArrayList<>();

        // A null or empty songID leaves an empty slot list, which serializes as [].
        if (!TextUtils.isEmpty(songID)) {
            SemanticSlot songIDSlot = new SemanticSlot();
            songIDSlot.name = "songid";
            // Struct 1 makes parseSlots decode these values as SlotEntity.
            songIDSlot.slot_struct = 1; // slot_struct，0是datetime，1: entity，2: location，3:number
            songIDSlot.values = new ArrayList<byte[]>();
            // The song ID is passed as both constructor arguments, and the entity is stored as
            // JceCodec-encoded bytes.
            songIDSlot.values.add(JceCodec.encode(new SlotEntity(songID, songID)));
            songSemantic.slots.add(songIDSlot);
        }

        return songSemantic;
    }

    /**
     * Exceptions are printed and swallowed, and the keys put so far are still returned. For
     * example, buildMusicSemantic("play", null).toJson() holds service "music", operation "play",
     * query "", session_complete false and slots [].
     */
    public String toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("service", service);
            jsonObj.put("operation", operation);
            jsonObj.put("query", query);
            jsonObj.put("session_complete", session_complete);
            // A null slot list yields null here, so the slots key is omitted.
            jsonObj.put("slots", parseSlots(slots));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Each slot becomes an object with name, type, slot_struct and a values array of converted
     * entries.
     */
    private JSONArray parseSlots(ArrayList<SemanticSlot> slots) throws JSONException {
        if (null == slots) {
            return null;
        }

        JSONArray slotsArr = new JSONArray();
        for (SemanticSlot slot : slots) {
            JSONObject slotObj = new JSONObject();
            slotObj.put("name", slot.name);
            slotObj.put("type", slot.type);
            slotObj.put("slot_struct", slot.slot_struct);
            JSONArray valuesArr = new JSONArray();
            // The empty array is attached before it is filled; the object keeps that same array,
            // so later puts appear in the output.
            slotObj.put("values", valuesArr);
            // Each slot's values list must be non-null, and every entry is decoded with the class
            // chosen by slot_struct.
            for (byte[] value : slot.values) {
                switch (slot.slot_struct) {
                    case 0: // slot_datetime = 0
                        SlotDatetime SlotDatetime = JceCodec.decode(SlotDatetime.class, value);
                        valuesArr.put(parseSlotDatetime(SlotDatetime));
                        break;
                    case 1: // slot_entity = 1
                        SlotEntity SlotEntity = JceCodec.decode(SlotEntity.class, value);
                        valuesArr.put(parseSlotEntity(SlotEntity));
                        break;
                    case 2: // slot_location = 2
                        SlotLocation SlotLocation = JceCodec.decode(SlotLocation.class, value);
                        valuesArr.put(parseSlotLocation(SlotLocation));
                        break;
                    case 3: // slot_number = 3
                        SlotNumber SlotNumber = JceCodec.decode(SlotNumber.class, value);
                        valuesArr.put(parseSlotNumber(SlotNumber));
                        break;
                    // Entries whose slot_struct is outside 0 to 3 are dropped, leaving that slot
                    // with an empty values array.
                    default:
                        break;
                }
            }
            slotsArr.put(slotObj);
        }
        return slotsArr;
    }

    /**
     * Each converter returns null for null input and otherwise copies the object's fields under
     * keys of the same names.
     */
    private JSONObject parseSlotEntity(SlotEntity entity) throws JSONException {
        if (null == entity) {
            return null;
        }

        JSONObject entityObj = new JSONObject();
        entityObj.put("original_text", entity.original_text);
        entityObj.put("text", entity.text);
        return entityObj;
    }

    private JSONObject parseSlotNumber(SlotNumber number) throws JSONException {
        if (null == number) {
            return null;
        }

        JSONObject numberObj = new JSONObject();
        numberObj.put("decimal", number.decimal);
        numberObj.put("original_text", number.original_text);
        numberObj.put("fraction", number.fraction);
        numberObj.put("integer", number.integer);
        numberObj.put("number_type", number.number_type);
        numberObj.put("ordinal", number.ordinal);
        return numberObj;
    }

    /**
     * Copies thirteen Datetime fields one to one.
     */
    private JSONObject parseDatetime(Datetime datetime) throws JSONException {
        if (null == datetime) {
            return null;
        }

        JSONObject datetimeObj = new JSONObject();
        datetimeObj.put("calendar_type_of_text", datetime.calendar_type_of_text);
        datetimeObj.put("date", datetime.date);
        datetimeObj.put("day", datetime.day);
        datetimeObj.put("express_type", datetime.express_type);
        datetimeObj.put("hour", datetime.hour);
        datetimeObj.put("min", datetime.min);
        datetimeObj.put("mon", datetime.mon);
        datetimeObj.put("original_text", datetime.original_text);
        datetimeObj.put("period_of_day", datetime.period_of_day);
        datetimeObj.put("sec", datetime.sec);
        datetimeObj.put("time", datetime.time);
        datetimeObj.put("week", datetime.week);
        datetimeObj.put("year", datetime.year);
        return datetimeObj;
    }

    private JSONObject parseIntervalDatetime(IntervalDatetime intervalTime) throws JSONException {
        if (null == intervalTime) {
            return null;
        }

        JSONObject serviceObj = new JSONObject();
        serviceObj.put("start", intervalTime.start);
        serviceObj.put("end", intervalTime.end);
        return serviceObj;
    }

    private JSONObject parseSlotDatetime(SlotDatetime slotDatetime) throws JSONException {
        if (null == slotDatetime) {
            return null;
        }

        JSONObject slotDatetimeObj = new JSONObject();
        slotDatetimeObj.put("is_valid", slotDatetime.is_valid);
        slotDatetimeObj.put("old_json", slotDatetime.old_json);
        slotDatetimeObj.put("original_text", slotDatetime.original_text);
        slotDatetimeObj.put("type", slotDatetime.type);
        // A null datetime or interval drops that key, because put removes a key when given null.
        slotDatetimeObj.put("datetime", parseDatetime(slotDatetime.datetime));
        slotDatetimeObj.put("interval", parseIntervalDatetime(slotDatetime.interval));

        // Unlike datetime and interval, repeat is always present, as an empty object when the slot
        // has no repeat.
        JSONObject repeatObj = new JSONObject();
        if (null != slotDatetime.repeat) {
            repeatObj.put("repeat_datetime_type", slotDatetime.repeat.repeat_datetime_type);
            repeatObj.put("interval", parseIntervalDatetime(slotDatetime.repeat.interval));
        }

        slotDatetimeObj.put("repeat", repeatObj);
        return slotDatetimeObj;
    }

    private JSONObject parseSlotLocation(SlotLocation location) throws JSONException {
        if (null == location) {
            return null;
        }

        JSONObject locationObj = new JSONObject();
        locationObj.put("city", location.city);
        locationObj.put("country", location.country);
        locationObj.put("district", location.district);
        locationObj.put("latitude", location.latitude);
        locationObj.put("longitude", location.longitude);
        locationObj.put("original_text", location.original_text);
        locationObj.put("province", location.province);
        locationObj.put("street", location.street);
        locationObj.put("title", location.title);
        locationObj.put("town", location.town);
        locationObj.put("vLBSKeyData", location.vLBSKeyData);
        return locationObj;
    }
}
