/*
 * Request to bind a phone number: an id struct at tag 0, a map from integer keys to token structs
 * at tag 1, the phone number at tag 2 and the captcha at tag 3. writeTo writes all four without
 * null checks, and readFrom requires all four.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class BindPhoneNumberReq extends JceStruct {
    /** ID */
    public IDCenterIdStruct stId = null;
    /** Tokens related to 'stId' */
    public Map<Integer, IDCenterTokenStruct> mapTokens = null;
    /** phone number to bind */
    public String sPhoneNumber = "";
    /** captcha */
    public String sCaptcha = "";

    public BindPhoneNumberReq() {

    }

    public BindPhoneNumberReq(IDCenterIdStruct stId, Map<Integer, IDCenterTokenStruct> mapTokens, String sPhoneNumber, String sCaptcha) {
        this.stId = stId;
        this.mapTokens = mapTokens;
        this.sPhoneNumber = sPhoneNumber;
        this.sCaptcha = sCaptcha;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(stId, 0);
        _os.write(mapTokens, 1);
        _os.write(sPhoneNumber, 2);
        _os.write(sCaptcha, 3);
    }

    static IDCenterIdStruct cache_stId = new IDCenterIdStruct();
    /**
     * The static block seeds this map with one entry, key 0 with an empty token struct. The stream
     * uses that entry to learn the key and value types for tag 1, which erasure hides at run time.
     */
    static Map<Integer, IDCenterTokenStruct> cache_mapTokens = new HashMap<Integer, IDCenterTokenStruct>();

    static {
        Integer key = (Integer) 0;
        IDCenterTokenStruct value = new IDCenterTokenStruct();
        cache_mapTokens.put(key, value);
    }

    public void readFrom(JceInputStream _is) {
        this.stId = (IDCenterIdStruct) _is.read(cache_stId, 0, true);
        this.mapTokens = (Map<Integer, IDCenterTokenStruct>) _is.read(cache_mapTokens, 1, true);
        this.sPhoneNumber = _is.readString(2, true);
        this.sCaptcha = _is.readString(3, true);
    }
}
