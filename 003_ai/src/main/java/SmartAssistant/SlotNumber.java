package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Number slot value (slot_struct 3).
 */
public final class SlotNumber extends JceStruct {
    /** text as it appears in the query */
    public String original_text = "";
    /** integer value */
    public int integer = 0;
    /** decimal value */
    public double decimal = 0;
    /** fraction, as text */
    public String fraction = "";
    /** kind of number */
    public int number_type = 0;
    /** ordinal value */
    public int ordinal = 0;

    public SlotNumber() {

    }

    /**
     * Either string may be null; writeTo then leaves out tag 0 or tag 3.
     */
    public SlotNumber(String original_text, int integer, double decimal, String fraction, int number_type, int ordinal) {
        this.original_text = original_text;
        this.integer = integer;
        this.decimal = decimal;
        this.fraction = fraction;
        this.number_type = number_type;
        this.ordinal = ordinal;
    }

    /**
     * Strings are written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.original_text) {
            _os.write(original_text, 0);
        }
        // integer, decimal, number_type and ordinal are always written, so a 0 on the wire cannot
        // be told from unset.
        _os.write(integer, 1);
        _os.write(decimal, 2);
        if (null != this.fraction) {
            _os.write(fraction, 3);
        }
        _os.write(number_type, 4);
        _os.write(ordinal, 5);
    }

    static int cache_number_type = 0;

    /**
     * All tags are optional. A missing number keeps its current value.
     */
    public void readFrom(JceInputStream _is) {
        this.original_text = _is.readString(0, false);
        // Passing the current value as the default means a reused object keeps old numbers when a
        // tag is absent.
        this.integer = _is.read(integer, 1, false);
        this.decimal = _is.read(decimal, 2, false);
        this.fraction = _is.readString(3, false);
        this.number_type = _is.read(number_type, 4, false);
        this.ordinal = _is.read(ordinal, 5, false);
    }
}
