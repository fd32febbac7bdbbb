package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A time span from start to end. TrSemantic puts both ends into its JSON as they are, not through
 * its Datetime parser, so they are held as text.
 */
public final class IntervalDatetime extends JceStruct {
    /** start of the span */
    public String start = "";
    /** end of the span */
    public String end = "";

    public IntervalDatetime() {

    }

    /**
     * Both ends are kept as the given strings; no format is checked here.
     */
    public IntervalDatetime(String start, String end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Each end is written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        // A null end is left out of the stream rather than written as empty.
        if (null != this.start) {
            _os.write(start, 0);
        }
        if (null != this.end) {
            _os.write(end, 1);
        }
    }

    /**
     * Both tags are optional.
     */
    public void readFrom(JceInputStream _is) {
        this.start = _is.readString(0, false);
        this.end = _is.readString(1, false);
    }
}
