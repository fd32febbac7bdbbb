package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * One slot of a Semantic. Each value is an encoded struct whose type slot_struct names.
 */
public final class SemanticSlot extends JceStruct {
    /** slot name, e.g. songid */
    public String name = "";
    /** slot type */
    public String type = "";
    /** type of each value: 0 SlotDatetime, 1 SlotEntity, 2 SlotLocation, 3 SlotNumber */
    public int slot_struct = 0;
    /** encoded values */
    public ArrayList<byte[]> values = null;

    public SemanticSlot() {

    }

    /**
     * slot_struct has to match the struct encoded in every entry of values, as the field comment
     * lists. Nothing here checks it.
     */
    public SemanticSlot(String name, String type, int slot_struct, ArrayList<byte[]> values) {
        this.name = name;
        this.type = type;
        this.slot_struct = slot_struct;
        this.values = values;
    }

    /**
     * Strings and the value list are written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.name) {
            _os.write(name, 0);
        }
        if (null != this.type) {
            _os.write(type, 1);
        }
        // slot_struct is always written, so an unset 0 reads back as SlotDatetime.
        _os.write(slot_struct, 2);
        if (null != this.values) {
            _os.write(values, 3);
        }
    }

    /**
     * One sample byte[] element tells the stream that tag 3 is a list of byte arrays.
     */
    static ArrayList<byte[]> cache_values = new ArrayList<byte[]>();

    static {
        // The sample's length and content play no part; only its type does.
        byte[] element = new byte[1];
        cache_values.add(element);
    }

    /**
     * All tags are optional.
     */
    public void readFrom(JceInputStream _is) {
        this.name = _is.readString(0, false);
        this.type = _is.readString(1, false);
        this.slot_struct = _is.read(slot_struct, 2, false);
        this.values = (ArrayList<byte[]>) _is.read(cache_values, 3, false);
    }
}
