package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the IDCenter to send a captcha to a phone number.
 */
public final class CaptchaReq extends JceStruct {
    /** ID */
    public IDCenterIdStruct stId = null;
    /** Tokens related to 'stId' */
    public Map<Integer, IDCenterTokenStruct> mapTokens = null;
    /** phone number to send the captcha to */
    public String sPhoneNumber = "";

    public CaptchaReq() {

    }

    /**
     * Stores the given references as they are; the id and map stay shared with the caller.
     */
    public CaptchaReq(IDCenterIdStruct stId, Map<Integer, IDCenterTokenStruct> mapTokens, String sPhoneNumber) {
        this.stId = stId;
        this.mapTokens = mapTokens;
        this.sPhoneNumber = sPhoneNumber;
    }

    /**
     * All three tags are written without null checks. Every field must be set, including the phone
     * number.
     */
    public void writeTo(JceOutputStream _os) {
        // Tags 0, 1 and 2 must match readFrom, and renumbering a tag breaks decoding on the peer.
        _os.write(stId, 0);
        _os.write(mapTokens, 1);
        _os.write(sPhoneNumber, 2);
    }

    /**
     * Template handed to read for tag 0 so the stream knows which struct type to build.
     */
    static IDCenterIdStruct cache_stId = new IDCenterIdStruct();
    /**
     * One sample entry gives the stream the key and value types for tag 1.
     */
    static Map<Integer, IDCenterTokenStruct> cache_mapTokens = new HashMap<Integer, IDCenterTokenStruct>();

    static {
        Integer key = (Integer) 0;
        IDCenterTokenStruct value = new IDCenterTokenStruct();
        cache_mapTokens.put(key, value);
    }

    /**
     * Every tag is required, so a request without a phone number fails to decode.
     */
    public void readFrom(JceInputStream _is) {
        this.stId = (IDCenterIdStruct) _is.read(cache_stId, 0, true);
        this.mapTokens = (Map<Integer, IDCenterTokenStruct>) _is.read(cache_mapTokens, 1, true);
        this.sPhoneNumber = _is.readString(2, true);
    }
}
