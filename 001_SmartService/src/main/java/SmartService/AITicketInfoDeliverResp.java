/*
 * Delivery reply with a return code at tag 0 and error text at tag 1, both written without null
 * checks and both required on read. This is the same layout as AIPushMapInfoResp, but read more
 * strictly.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AITicketInfoDeliverResp extends JceStruct {
    /** 返回码 */
    public int retCode = 0;
    /** 错误信息 */
    public String errMsg = "";

    public AITicketInfoDeliverResp() {

    }

    public AITicketInfoDeliverResp(int retCode, String errMsg) {
        this.retCode = retCode;
        this.errMsg = errMsg;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(errMsg, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(retCode, 0, true);
        this.errMsg = _is.readString(1, true);
    }
}
