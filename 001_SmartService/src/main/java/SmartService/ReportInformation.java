package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Report of an account to the IDCenter: the id and its tokens.
 */
public final class ReportInformation extends JceStruct {
    /** ID */
    public IDCenterIdStruct stId = null;
    /** Tokens related to 'stId' */
    public Map<Integer, IDCenterTokenStruct> mapTokens = null;

    public ReportInformation() {

    }

    public ReportInformation(IDCenterIdStruct stId, Map<Integer, IDCenterTokenStruct> mapTokens) {
        this.stId = stId;
        this.mapTokens = mapTokens;
    }

    /**
     * Both tags are written without null checks.
     */
    public void writeTo(JceOutputStream _os) {
        // Uses the same tags 0 and 1 as QBIdRequest and CaptchaReq, so the id and token map encode
        // identically in all three.
        _os.write(stId, 0);
        _os.write(mapTokens, 1);
    }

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
     * Both tags are required.
     */
    public void readFrom(JceInputStream _is) {
        this.stId = (IDCenterIdStruct) _is.read(cache_stId, 0, true);
        // Both fields are replaced on every read, so decoding into a reused instance keeps nothing
        // from before.
        this.mapTokens = (Map<Integer, IDCenterTokenStruct>) _is.read(cache_mapTokens, 1, true);
    }
}
