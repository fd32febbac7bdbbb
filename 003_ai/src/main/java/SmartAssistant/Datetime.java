package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A point in time, field by field, with its date and time also as text.
 */
public final class Datetime extends JceStruct {
    /** text as it appears in the query */
    public String original_text = "";
    /** year */
    public int year = 0;
    /** month */
    public int mon = 0;
    /** day of the month */
    public int day = 0;
    /** day of the week */
    public int week = 0;
    /** hour */
    public int hour = 0;
    /** minute */
    public int min = 0;
    /** second */
    public int sec = 0;
    /** date as text */
    public String date = "";
    /** time as text */
    public String time = "";
    /** period of the day, e.g. morning */
    public int period_of_day = 0;
    /** calendar the text uses, e.g. lunar */
    public int calendar_type_of_text = 0;
    /** how the time was expressed */
    public int express_type = 0;

    public Datetime() {

    }

    /**
     * Stores each argument as given; null strings are allowed, and writeTo then leaves their tags
     * out.
     */
    public Datetime(String original_text, int year, int mon, int day, int week, int hour, int min, int sec, String date, String time, int period_of_day, int calendar_type_of_text, int express_type) {
        this.original_text = original_text;
        this.year = year;
        this.mon = mon;
        this.day = day;
        this.week = week;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.date = date;
        this.time = time;
        this.period_of_day = period_of_day;
        this.calendar_type_of_text = calendar_type_of_text;
        this.express_type = express_type;
    }

    /**
     * Strings are written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        // Tag numbers 0 to 12 must stay the same in writeTo and readFrom. Data encoded with one
        // numbering decodes into the wrong fields under another.
        if (null != this.original_text) {
            _os.write(original_text, 0);
        }
        _os.write(year, 1);
        _os.write(mon, 2);
        _os.write(day, 3);
        _os.write(week, 4);
        _os.write(hour, 5);
        _os.write(min, 6);
        _os.write(sec, 7);
        if (null != this.date) {
            _os.write(date, 8);
        }
        if (null != this.time) {
            _os.write(time, 9);
        }
        // period_of_day, calendar_type_of_text and express_type are always written, so a 0 on the
        // wire cannot be told from unset.
        _os.write(period_of_day, 10);
        _os.write(calendar_type_of_text, 11);
        _os.write(express_type, 12);
    }

    static int cache_period_of_day = 0;
    static int cache_calendar_type_of_text = 0;
    static int cache_express_type = 0;

    /**
     * All tags are optional. A missing number keeps its current value.
     */
    public void readFrom(JceInputStream _is) {
        // Reads go in ascending tag order, the same order writeTo emits them.
        this.original_text = _is.readString(0, false);
        // Each number passes its current value as the default, so a reused object keeps old
        // numbers for absent tags. Strings get no such default.
        this.year = _is.read(year, 1, false);
        this.mon = _is.read(mon, 2, false);
        this.day = _is.read(day, 3, false);
        this.week = _is.read(week, 4, false);
        this.hour = _is.read(hour, 5, false);
        this.min = _is.read(min, 6, false);
        this.sec = _is.read(sec, 7, false);
        this.date = _is.readString(8, false);
        this.time = _is.readString(9, false);
        this.period_of_day = _is.read(period_of_day, 10, false);
        this.calendar_type_of_text = _is.read(calendar_type_of_text, 11, false);
        this.express_type = _is.read(express_type, 12, false);
    }
}
