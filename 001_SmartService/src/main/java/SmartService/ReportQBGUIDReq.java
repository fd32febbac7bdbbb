package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reports the device guid of an account to the account map.
 */
public final class ReportQBGUIDReq extends JceStruct {
    /** 账号信息 */
    public AIAcctInfo acctInfo = null;
    /** 设备guid */
    public String qbGUID = "";

    public ReportQBGUIDReq() {

    }

    public ReportQBGUIDReq(AIAcctInfo acctInfo, String qbGUID) {
        this.acctInfo = acctInfo;
        this.qbGUID = qbGUID;
    }

    /**
     * acctInfo is written unguarded and must be set. qbGUID is written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(acctInfo, 0);
        // qbGUID defaults to empty, so it is written as an empty string unless set to null.
        if (null != this.qbGUID) {
            _os.write(qbGUID, 1);
        }
    }

    static AIAcctInfo cache_acctInfo = new AIAcctInfo();

    /**
     * The account is required; the guid is optional.
     */
    public void readFrom(JceInputStream _is) {
        this.acctInfo = (AIAcctInfo) _is.read(cache_acctInfo, 0, true);
        // An absent tag 1 gives null here, not the empty default.
        this.qbGUID = _is.readString(1, false);
    }
}
