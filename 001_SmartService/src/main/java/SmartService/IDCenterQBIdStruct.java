package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * QBId returned by the IDCenter. The caller stores it as the tvsID.
 */
public final class IDCenterQBIdStruct extends JceStruct {
    /** QBId */
    public String sQBId = "";

    public IDCenterQBIdStruct() {

    }

    public IDCenterQBIdStruct(String sQBId) {
        this.sQBId = sQBId;
    }

    public void writeTo(JceOutputStream _os) {
        // Written without a null check, so sQBId must be non-null; an empty string is still
        // encoded.
        _os.write(sQBId, 0);
    }

    /**
     * Tag 0 is required.
     */
    public void readFrom(JceInputStream _is) {
        this.sQBId = _is.readString(0, true);
    }
}
