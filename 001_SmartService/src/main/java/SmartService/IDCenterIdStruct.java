package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Account id sent to the IDCenter: the open id and the platform it belongs to.
 */
public final class IDCenterIdStruct extends JceStruct {
    /** open id of the account */
    public String sId = "";
    /** id type: 2 for WeChat, 4 for QQ Connect */
    public int eType = 0;

    public IDCenterIdStruct() {

    }

    /**
     * eType is not validated, and any int is encoded as given.
     */
    public IDCenterIdStruct(String sId, int eType) {
        this.sId = sId;
        this.eType = eType;
    }

    /**
     * Both tags are written unguarded, so sId must be set.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(sId, 0);
        _os.write(eType, 1);
    }

    static int cache_eType = 0;

    /**
     * Both tags are required.
     */
    public void readFrom(JceInputStream _is) {
        this.sId = _is.readString(0, true);
        // The current eType is passed only to pick the int overload; being required, the decoded
        // value replaces it.
        this.eType = _is.read(eType, 1, true);
    }
}
