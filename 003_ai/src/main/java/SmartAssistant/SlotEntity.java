package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Entity slot value (slot_struct 1): the text as said and its normalized form.
 */
public final class SlotEntity extends JceStruct {
    /** text as it appears in the query */
    public String original_text = "";
    /** normalized text */
    public String text = "";

    public SlotEntity() {

    }

    /**
     * Either string may be null; writeTo then leaves its tag out.
     */
    public SlotEntity(String original_text, String text) {
        this.original_text = original_text;
        this.text = text;
    }

    /**
     * Each string is written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.original_text) {
            _os.write(original_text, 0);
        }
        if (null != this.text) {
            _os.write(text, 1);
        }
    }

    /**
     * Both tags are optional.
     */
    public void readFrom(JceInputStream _is) {
        // Tags are read in the order writeTo writes them.
        this.original_text = _is.readString(0, false);
        this.text = _is.readString(1, false);
    }
}
