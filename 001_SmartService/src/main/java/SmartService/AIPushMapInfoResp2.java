/*
 * Mapping reply that adds a ticket struct at tag 2 to the return code at tag 0 and error text at
 * tag 1. Only the code is written unconditionally; the text and ticket are skipped when null, and
 * all three tags are optional on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AIPushMapInfoResp2 extends JceStruct {
    /** 返回码 */
    public int retCode = 0;
    /** 错误信息 */
    public String errMsg = "";
    /** 票据信息 */
    public AITicketInfo ticketInfo = null;

    public AIPushMapInfoResp2() {

    }

    public AIPushMapInfoResp2(int retCode, String errMsg, AITicketInfo ticketInfo) {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.ticketInfo = ticketInfo;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (null != this.errMsg) {
            _os.write(errMsg, 1);
        }
        if (null != this.ticketInfo) {
            _os.write(ticketInfo, 2);
        }
    }

    /**
     * Static template that tells read which struct type to decode for tag 2.
     */
    static AITicketInfo cache_ticketInfo = new AITicketInfo();

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(retCode, 0, false);
        this.errMsg = _is.readString(1, false);
        this.ticketInfo = (AITicketInfo) _is.read(cache_ticketInfo, 2, false);
    }
}
