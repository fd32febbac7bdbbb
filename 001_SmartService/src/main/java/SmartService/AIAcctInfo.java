/*
 * Account info as a JCE struct. writeTo puts the account type, account id and app id under tags 0,
 * 1 and 2, and readFrom reads the same tags back in the same order, each marked required.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 账号信息
 */
public final class AIAcctInfo extends JceStruct {
    /** 账号类型 */
    public int eAcctType = 3;
    /** 账号id */
    public String strAcctId = "";
    /** 账号appid */
    public String strAcctAppId = "";

    public AIAcctInfo() {

    }

    public AIAcctInfo(int eAcctType, String strAcctId, String strAcctAppId) {
        this.eAcctType = eAcctType;
        this.strAcctId = strAcctId;
        this.strAcctAppId = strAcctAppId;
    }

    /**
     * No field is null-checked before writing, unlike the optional string tags in other structs of
     * this package.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(eAcctType, 0);
        _os.write(strAcctId, 1);
        _os.write(strAcctAppId, 2);
    }

    static int cache_eAcctType = 0;

    public void readFrom(JceInputStream _is) {
        this.eAcctType = _is.read(eAcctType, 0, true);
        this.strAcctId = _is.readString(1, true);
        this.strAcctAppId = _is.readString(2, true);
    }
}
