/*
 * Result of a guid report: a required return code at tag 0 and an optional error message at tag 1,
 * in the JCE tagged format.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportQBGUIDResp extends JceStruct {
    /** 返回码 */
    public int retCode = 0;
    /** 错误信息 */
    public String errMsg = "";

    public ReportQBGUIDResp() {

    }

    public ReportQBGUIDResp(int retCode, String errMsg) {
        this.retCode = retCode;
        this.errMsg = errMsg;
    }

    /**
     * errMsg is written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        // Tag 0 is written on every call, since an int field cannot be null.
        _os.write(retCode, 0);
        if (null != this.errMsg) {
            _os.write(errMsg, 1);
        }
    }

    /**
     * retCode is required; the message is optional.
     */
    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(retCode, 0, true);
        this.errMsg = _is.readString(1, false);
    }
}
