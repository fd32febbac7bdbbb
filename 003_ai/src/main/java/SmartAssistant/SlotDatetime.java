package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Date and time slot value (slot_struct 0): a point in time, an interval, or a repeat.
 */
public final class SlotDatetime extends JceStruct {
    /** text as it appears in the query */
    public String original_text = "";
    /** which of datetime, interval and repeat is meant */
    public int type = 0;
    /** whether the value could be resolved */
    public boolean is_valid = false;
    /** point in time */
    public Datetime datetime = null;
    /** interval */
    public IntervalDatetime interval = null;
    /** repeat */
    public RepeatDatetime repeat = null;
    /** the value in its older JSON form */
    public String old_json = "";

    public SlotDatetime() {

    }

    /**
     * The three structs are independent. Nothing here ties type to which of them is non-null.
     */
    public SlotDatetime(String original_text, int type, boolean is_valid, Datetime datetime, IntervalDatetime interval, RepeatDatetime repeat, String old_json) {
        this.original_text = original_text;
        this.type = type;
        this.is_valid = is_valid;
        this.datetime = datetime;
        this.interval = interval;
        this.repeat = repeat;
        this.old_json = old_json;
    }

    /**
     * Strings and structs are written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.original_text) {
            _os.write(original_text, 0);
        }
        // type and is_valid are always written, so a reader cannot tell 0 or false from unset.
        _os.write(type, 1);
        _os.write(is_valid, 2);
        // Structs left null are left out, so a reader sees only the tags set here.
        if (null != this.datetime) {
            _os.write(datetime, 3);
        }
        if (null != this.interval) {
            _os.write(interval, 4);
        }
        if (null != this.repeat) {
            _os.write(repeat, 5);
        }
        if (null != this.old_json) {
            _os.write(old_json, 6);
        }
    }

    static int cache_type = 0;
    /**
     * Prototypes that name the struct types of tags 3, 4 and 5 for readFrom.
     */
    static Datetime cache_datetime = new Datetime();
    static IntervalDatetime cache_interval = new IntervalDatetime();
    static RepeatDatetime cache_repeat = new RepeatDatetime();

    /**
     * All tags are optional; an absent struct reads back as null.
     */
    public void readFrom(JceInputStream _is) {
        // Reads go in ascending tag order, matching writeTo.
        this.original_text = _is.readString(0, false);
        this.type = _is.read(type, 1, false);
        this.is_valid = _is.read(is_valid, 2, false);
        this.datetime = (Datetime) _is.read(cache_datetime, 3, false);
        this.interval = (IntervalDatetime) _is.read(cache_interval, 4, false);
        this.repeat = (RepeatDatetime) _is.read(cache_repeat, 5, false);
        this.old_json = _is.readString(6, false);
    }
}
