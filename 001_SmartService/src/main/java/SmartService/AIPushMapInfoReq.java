/*
 * Request that maps a push account to an id and a device. The account type, id and app id sit at
 * tags 0 to 2, and the mapping id type, id, extra id and device at tags 3 to 6. writeTo always
 * writes the two int types and skips any null string or null device. readFrom reads all seven tags
 * as optional, using a static prototype for the nested device.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AIPushMapInfoReq extends JceStruct {
    /** 要推送的账号类型 */
    public int eAcctType = 0;
    /** 要推送的账号id */
    public String strAcctId = "";
    /** 要推送的账号appid */
    public String strAcctAppId = "";
    /** 映射用账号类型 */
    public int eIdType = 0;
    /** 映射用账号 */
    public String strId = "";
    /** 映射用附加ID */
    public String strIdExtra = "";
    /** 映射用设备信息 */
    public AIDeviceInfo devInfo = null;

    public AIPushMapInfoReq() {

    }

    public AIPushMapInfoReq(int eAcctType, String strAcctId, String strAcctAppId, int eIdType, String strId, String strIdExtra, AIDeviceInfo devInfo) {
        this.eAcctType = eAcctType;
        this.strAcctId = strAcctId;
        this.strAcctAppId = strAcctAppId;
        this.eIdType = eIdType;
        this.strId = strId;
        this.strIdExtra = strIdExtra;
        this.devInfo = devInfo;
    }

    /**
     * Tags 0 to 2 repeat the first three fields of AIPushAcctInfo. Tags 3 to 6 repeat the fields
     * of AIPushDeviceInfo shifted up by three, laid out flat here rather than nested.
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
        if (null != this.strId) {
            _os.write(strId, 4);
        }
        if (null != this.strIdExtra) {
            _os.write(strIdExtra, 5);
        }
        if (null != this.devInfo) {
            _os.write(devInfo, 6);
        }
    }

    static int cache_eAcctType = 0;
    static int cache_eIdType = 0;
    static AIDeviceInfo cache_devInfo = new AIDeviceInfo();

    public void readFrom(JceInputStream _is) {
        this.eAcctType = _is.read(eAcctType, 0, false);
        this.strAcctId = _is.readString(1, false);
        this.strAcctAppId = _is.readString(2, false);
        this.eIdType = _is.read(eIdType, 3, false);
        this.strId = _is.readString(4, false);
        this.strIdExtra = _is.readString(5, false);
        this.devInfo = (AIDeviceInfo) _is.read(cache_devInfo, 6, false);
    }
}
