package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the QBId of an account, used by both getQBId and retrieveQBId.
 */
public final class QBIdRequest extends JceStruct {
    /** ID */
    public IDCenterIdStruct stId = null;
    /** Tokens related to 'stId' */
    public Map<Integer, IDCenterTokenStruct> mapTokens = null;
    /** signature over the other data */
    public String sSignature = null;
    /** push id */
    public String strPushId = null;
    /** extra push id */
    public String strPushIdExtra = null;

    public QBIdRequest() {

    }

    /**
     * Keeps the references passed in, so later changes to the caller's map show up in the encoded
     * request.
     */
    public QBIdRequest(IDCenterIdStruct stId, Map<Integer, IDCenterTokenStruct> mapTokens, String sSignature, String strPushId, String strPushIdExtra) {
        this.stId = stId;
        this.mapTokens = mapTokens;
        this.sSignature = sSignature;
        this.strPushId = strPushId;
        this.strPushIdExtra = strPushIdExtra;
    }

    /**
     * The id and the token map are always written. The signature and push ids start null on the
     * platform managers, so each is written only when set.
     */
    public void writeTo(JceOutputStream _os) {
        // stId and mapTokens have no null check and must be set; an empty map is still written.
        _os.write(stId, 0);
        _os.write(mapTokens, 1);
        if (null != this.sSignature) {
            _os.write(sSignature, 2);
        }
        if (null != this.strPushId) {
            _os.write(strPushId, 3);
        }
        if (null != this.strPushIdExtra) {
            _os.write(strPushIdExtra, 4);
        }
    }

    static IDCenterIdStruct cache_stId = new IDCenterIdStruct();
    /**
     * One sample entry gives the stream the key and value types for tag 1.
     */
    static Map<Integer, IDCenterTokenStruct> cache_mapTokens = new HashMap<Integer, IDCenterTokenStruct>();

    static {
        // Key 0 is only a template entry and need not be one of the real token types.
        Integer key = (Integer) 0;
        IDCenterTokenStruct value = new IDCenterTokenStruct();
        cache_mapTokens.put(key, value);
    }

    /**
     * Tags 0 and 1 are required, tags 2 to 4 optional.
     */
    public void readFrom(JceInputStream _is) {
        this.stId = (IDCenterIdStruct) _is.read(cache_stId, 0, true);
        this.mapTokens = (Map<Integer, IDCenterTokenStruct>) _is.read(cache_mapTokens, 1, true);
        this.sSignature = _is.readString(2, false);
        this.strPushId = _is.readString(3, false);
        // Optional strings read back as null when the writer skipped them, so a null field
        // round-trips as null.
        this.strPushIdExtra = _is.readString(4, false);
    }
}
