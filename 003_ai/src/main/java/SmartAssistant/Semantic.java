package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * A semantic result: domain and intent of a query, and its slots. TrSemantic maps domain to service
 * and intent to operation.
 */
public final class Semantic extends JceStruct {
    /** domain, e.g. music */
    public String domain = "";
    /** intent within the domain */
    public String intent = "";
    /** the user's query */
    public String query = "";
    /** slots of the query */
    public ArrayList<SemanticSlot> slots = null;
    /** whether this is the last turn of the session */
    public boolean session_complete = false;

    public Semantic() {

    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show up in what writeTo
     * encodes.
     */
    public Semantic(String domain, String intent, String query, ArrayList<SemanticSlot> slots, boolean session_complete) {
        this.domain = domain;
        this.intent = intent;
        this.query = query;
        this.slots = slots;
        this.session_complete = session_complete;
    }

    /**
     * Strings and the slot list are written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.domain) {
            _os.write(domain, 0);
        }
        if (null != this.intent) {
            _os.write(intent, 1);
        }
        if (null != this.query) {
            _os.write(query, 2);
        }
        // A null list is left out, while an empty list is still written as tag 3 with no elements.
        if (null != this.slots) {
            _os.write(slots, 3);
        }
        _os.write(session_complete, 4);
    }

    /**
     * The list needs one sample element so the stream knows the element type when decoding tag 3.
     */
    static ArrayList<SemanticSlot> cache_slots = new ArrayList<SemanticSlot>();

    static {
        // Runs once at class load, before any readFrom can use cache_slots.
        SemanticSlot element = new SemanticSlot();
        cache_slots.add(element);
    }

    /**
     * All tags are optional.
     */
    public void readFrom(JceInputStream _is) {
        this.domain = _is.readString(0, false);
        this.intent = _is.readString(1, false);
        this.query = _is.readString(2, false);
        this.slots = (ArrayList<SemanticSlot>) _is.read(cache_slots, 3, false);
        // session_complete passes its current value as the default when tag 4 is absent.
        this.session_complete = _is.read(session_complete, 4, false);
    }
}
