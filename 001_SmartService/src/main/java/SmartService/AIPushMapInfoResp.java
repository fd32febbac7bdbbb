/*
 * Mapping reply holding only a return code at tag 0 and error text at tag 1. The text is skipped
 * when null, and both tags are optional on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AIPushMapInfoResp extends JceStruct {
    /** 返回码 */
    public int retCode = 0;
    /** 错误信息 */
    public String errMsg = "";

    public AIPushMapInfoResp() {

    }

    public AIPushMapInfoResp(int retCode, String errMsg) {
        this.retCode = retCode;
        this.errMsg = errMsg;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (null != this.errMsg) {
            _os.write(errMsg, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(retCode, 0, false);
        this.errMsg = _is.readString(1, false);
    }
}
