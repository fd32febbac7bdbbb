/*
 * Wraps a semantic parse result (service, operation, query, completion flag and slots) and renders
 * it as JSON text. Instances come from a Semantic, from explicit values, or from
 * buildMusicSemantic, which adds one song-id entity slot. toJson writes the scalar fields, then
 * parseSlots walks each slot and decodes every raw value with JceStructUtils according to
 * slot_struct. Each decoded struct goes to a per-type converter, and the datetime converter nests
 * further into datetime, interval and repeat objects. Null inputs at any level become null, so
 * org.json drops those keys rather than writing them.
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrSemantic {
    public String query;
    public String service;
    public boolean session_complete = false;
    /**
     * Each slot's values are raw JCE-encoded bytes; the struct they decode to is chosen by the
     * slot's slot_struct, not stored with the bytes.
     */
    public ArrayList<SemanticSlot> slots;
    public String operation;
    /**
     * Maps domain to service and intent to operation; the slot list is shared by reference with
     * the source Semantic, not copied.
     */
    public TrSemantic(Semantic semantic) {
        this.service = semantic.domain;
        this.query = semantic.query;
        this.slots = semantic.slots;
        this.operation = semantic.intent;
        this.session_complete = semantic.session_complete;
    }

    /**
     * session_complete stays at its default false here; use the five-argument form to set it.
     */
    public TrSemantic(String service, String operation, String query, ArrayList<SemanticSlot> slots) {
        this.service = service;
        this.operation = operation;
        this.query = query;
        this.slots = slots;
    }

    public TrSemantic(String service, String operation, String query, ArrayList<SemanticSlot> slots, boolean session_complete) {
        this.service = service;
        this.operation = operation;
        this.query = query;
        this.slots = slots;
        this.session_complete = session_complete;
    }

    /**
     * Leaves every String and slots null; toJson then omits those keys and writes only
     * session_complete.
     */
    public TrSemantic() {
    }

    public static TrSemantic buildMusicSemantic(String op, String mediaId) {
        TrSemantic semantic = new TrSemantic();
        semantic.operation = op;
        semantic.query = "";
        semantic.service = "music";
        semantic.slots = new ArrayList<SemanticSlot>();
        // A null or empty mediaId adds no slot, so toJson writes an empty slots array.
        if (!TextUtils.isEmpty(mediaId)) {
            SemanticSlot slot = new SemanticSlot();
            slot.name = "songid";
            // 1 selects the entity branch in parseSlots, so the value round-trips as an entity;
            // both constructor arguments are mediaId, so "123" comes out as original_text "123"
            // and text "123".
            slot.slot_struct = 1;
            slot.values = new ArrayList<byte[]>();
            SlotEntity entity = new SlotEntity(mediaId, mediaId);
            slot.values.add(JceStructUtils.jce2Bytes(entity));
            semantic.slots.add(slot);
        }
        return semantic;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        // A failure part way through is only printed; the keys already put are still returned, so
        // callers can receive partial JSON.
        try {
            object.put("service", this.service);
            object.put("operation", this.operation);
            object.put("query", this.query);
            object.put("session_complete", this.session_complete);
            object.put("slots", this.parseSlots(this.slots));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private JSONArray parseSlots(ArrayList<SemanticSlot> slotList) throws JSONException {
        // Returning null makes the put in toJson remove the slots key instead of writing an empty
        // array.
        if (slotList == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        Iterator<SemanticSlot> iterator = slotList.iterator();
        while (iterator.hasNext()) {
            SemanticSlot slot = iterator.next();
            JSONObject object = new JSONObject();
            object.put("name", slot.name);
            object.put("type", slot.type);
            object.put("slot_struct", slot.slot_struct);
            JSONArray valueArray = new JSONArray();
            // The array is attached before it is filled; the object keeps the reference, so values
            // put later still appear in the output.
            object.put("values", valueArray);
            Iterator<byte[]> valueIterator = slot.values.iterator();
            while (valueIterator.hasNext()) {
                byte[] value = valueIterator.next();
                // slot_struct selects the JCE type encoded in each value
                switch (slot.slot_struct) {
                    // Unknown slot_struct values are skipped, leaving values empty while name,
                    // type and slot_struct are still written.
                    default: {
                        break;
                    }
                    case 3: {
                        SlotNumber slotNumber = JceStructUtils.parseRawData(SlotNumber.class, value);
                        valueArray.put(this.parseSlotNumber(slotNumber));
                        break;
                    }
                    case 2: {
                        SlotLocation slotLocation = JceStructUtils.parseRawData(SlotLocation.class, value);
                        valueArray.put(this.parseSlotLocation(slotLocation));
                        break;
                    }
                    case 1: {
                        SlotEntity slotEntity = JceStructUtils.parseRawData(SlotEntity.class, value);
                        valueArray.put(this.parseSlotEntity(slotEntity));
                        break;
                    }
                    // Last case in the switch, so the missing break changes nothing.
                    case 0: {
                        SlotDatetime slotDatetime = JceStructUtils.parseRawData(SlotDatetime.class, value);
                        valueArray.put(this.parseSlotDatetime(slotDatetime));
                    }
                }
            }
            array.put(object);
        }
        return array;
    }

    private JSONObject parseSlotEntity(SlotEntity slotEntity) throws JSONException {
        // A null struct from parseRawData is appended to valueArray as a null element rather than
        // dropped.
        if (slotEntity == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put("original_text", slotEntity.original_text);
        result.put("text", slotEntity.text);
        return result;
    }

    private JSONObject parseSlotNumber(SlotNumber slotNumber) throws JSONException {
        if (slotNumber == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put("decimal", slotNumber.decimal);
        result.put("original_text", slotNumber.original_text);
        result.put("fraction", slotNumber.fraction);
        result.put("integer", slotNumber.integer);
        result.put("number_type", slotNumber.number_type);
        result.put("ordinal", slotNumber.ordinal);
        return result;
    }

    /**
     * Copies every Datetime field unchanged, with no normalisation; null fields are left out by
     * put.
     */
    private JSONObject parseDatetime(Datetime datetime) throws JSONException {
        if (datetime == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put("calendar_type_of_text", datetime.calendar_type_of_text);
        result.put("date", datetime.date);
        result.put("day", datetime.day);
        result.put("express_type", datetime.express_type);
        result.put("hour", datetime.hour);
        result.put("min", datetime.min);
        result.put("mon", datetime.mon);
        result.put("original_text", datetime.original_text);
        result.put("period_of_day", datetime.period_of_day);
        result.put("sec", datetime.sec);
        result.put("time", datetime.time);
        result.put("week", datetime.week);
        result.put("year", datetime.year);
        return result;
    }

    private JSONObject parseIntervalDatetime(IntervalDatetime intervalDatetime) throws JSONException {
        if (intervalDatetime == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        // start and end are passed to put unchanged, unlike the datetime field of a slot, which
        // goes through parseDatetime.
        result.put("start", intervalDatetime.start);
        result.put("end", intervalDatetime.end);
        return result;
    }

    private JSONObject parseSlotDatetime(SlotDatetime slotDatetime) throws JSONException {
        if (slotDatetime == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put("is_valid", slotDatetime.is_valid);
        result.put("old_json", slotDatetime.old_json);
        result.put("original_text", slotDatetime.original_text);
        result.put("type", slotDatetime.type);
        // Both nested results are null when their source is null, which removes the datetime or
        // interval key.
        result.put("datetime", this.parseDatetime(slotDatetime.datetime));
        result.put("interval", this.parseIntervalDatetime(slotDatetime.interval));
        // Unlike datetime and interval, repeat is always written, as an empty object when the slot
        // has no repeat, so readers can rely on the key.
        JSONObject repeatObj = new JSONObject();
        if (slotDatetime.repeat != null) {
            repeatObj.put("repeat_datetime_type", slotDatetime.repeat.repeat_datetime_type);
            repeatObj.put("interval", this.parseIntervalDatetime(slotDatetime.repeat.interval));
        }
        result.put("repeat", repeatObj);
        return result;
    }

    private JSONObject parseSlotLocation(SlotLocation slotLocation) throws JSONException {
        if (slotLocation == null) {
            return null;
        }
        // Every SlotLocation field is copied under its own name with no conversion.
        JSONObject result = new JSONObject();
        result.put("city", slotLocation.city);
        result.put("country", slotLocation.country);
        result.put("district", slotLocation.district);
        result.put("latitude", slotLocation.latitude);
        result.put("longitude", slotLocation.longitude);
        result.put("original_text", slotLocation.original_text);
        result.put("province", slotLocation.province);
        result.put("street", slotLocation.street);
        result.put("title", slotLocation.title);
        result.put("town", slotLocation.town);
        result.put("vLBSKeyData", slotLocation.vLBSKeyData);
        return result;
    }
}
