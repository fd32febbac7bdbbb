/*
 * Push account info as a JCE struct: account type, account id, app id and id type under tags 0 to
 * 3. Both ints are always written and the two strings are skipped when null; readFrom treats all
 * four tags as optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 账户信息
 */
public final class AIPushAcctInfo extends JceStruct {
    /** 账号类型 */
    public int eAcctType = 0;
    /** 账号id */
    public String strAcctId = "";
    /** appid */
    public String strAcctAppId = "";
    /** ID类型 */
    public int eIdType = 0;

    public AIPushAcctInfo() {

    }

    public AIPushAcctInfo(int eAcctType, String strAcctId, String strAcctAppId, int eIdType) {
        this.eAcctType = eAcctType;
        this.strAcctId = strAcctId;
        this.strAcctAppId = strAcctAppId;
        this.eIdType = eIdType;
    }

    /**
     * The first three tags match AIAcctInfo, but here the account type defaults to 0 rather than
     * 3, and nothing is required on read.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(eAcctType, 0);
        if (null != this.strAcctId) {
            _os.write(strAcctId, 1);
        }
        if (null != this.strAcctAppId) {
            _os.write(strAcctAppId, 2);
        }
        _os.write(eIdType, 3);
    }

    static int cache_eAcctType = 0;
    static int cache_eIdType = 0;

    public void readFrom(JceInputStream _is) {
        this.eAcctType = _is.read(eAcctType, 0, false);
        this.strAcctId = _is.readString(1, false);
        this.strAcctAppId = _is.readString(2, false);
        this.eIdType = _is.read(eIdType, 3, false);
    }
}
