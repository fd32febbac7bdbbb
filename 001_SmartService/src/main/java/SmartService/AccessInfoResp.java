/*
 * Reply returning access info. The code and error text at tags 0 and 1 are always written and
 * required on read. The nested AccessInfo at tag 2 is written only when non-null and is optional
 * on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AccessInfoResp extends JceStruct {
    /** 返回码 */
    public int retCode = 0;
    /** 错误信息 */
    public String errMsg = "";
    /** 接入信息 */
    public AccessInfo accessInfo = null;

    public AccessInfoResp() {

    }

    public AccessInfoResp(int retCode, String errMsg, AccessInfo accessInfo) {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.accessInfo = accessInfo;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(errMsg, 1);
        if (null != this.accessInfo) {
            _os.write(accessInfo, 2);
        }
    }

    /**
     * Static template for decoding tag 2. When tag 2 is present, its own tag 0 id is still
     * required, because AccessInfo.readFrom marks it so.
     */
    static AccessInfo cache_accessInfo = new AccessInfo();

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(retCode, 0, true);
        this.errMsg = _is.readString(1, true);
        this.accessInfo = (AccessInfo) _is.read(cache_accessInfo, 2, false);
    }
}
