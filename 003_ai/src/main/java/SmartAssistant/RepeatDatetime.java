package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A repeating time: how it repeats and the span it repeats over. Its name is ours; TrSemantic only
 * reaches it through SlotDatetime.repeat.
 */
public final class RepeatDatetime extends JceStruct {
    /** how the time repeats, e.g. daily or weekly */
    public int repeat_datetime_type = 0;
    /** span of each repeat */
    public IntervalDatetime interval = null;

    public RepeatDatetime() {

    }

    public RepeatDatetime(int repeat_datetime_type, IntervalDatetime interval) {
        this.repeat_datetime_type = repeat_datetime_type;
        this.interval = interval;
    }

    /**
     * The interval is written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        // The type is always written, so 0 is sent even when unset.
        _os.write(repeat_datetime_type, 0);
        if (null != this.interval) {
            _os.write(interval, 1);
        }
    }

    static int cache_repeat_datetime_type = 0;
    /**
     * Type prototype for tag 1; readFrom passes it so the stream knows which struct to decode.
     */
    static IntervalDatetime cache_interval = new IntervalDatetime();

    /**
     * Both tags are optional.
     */
    public void readFrom(JceInputStream _is) {
        this.repeat_datetime_type = _is.read(repeat_datetime_type, 0, false);
        // The cast holds because the prototype is an IntervalDatetime.
        this.interval = (IntervalDatetime) _is.read(cache_interval, 1, false);
    }
}
