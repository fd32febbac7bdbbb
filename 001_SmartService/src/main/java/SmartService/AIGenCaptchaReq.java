/*
 * Captcha-generation request wrapping one ticket struct under tag 0, which readFrom treats as
 * required.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AIGenCaptchaReq extends JceStruct {
    /** 票据信息 */
    public AITicketInfo ticketInfo = null;

    public AIGenCaptchaReq() {

    }

    public AIGenCaptchaReq(AITicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(ticketInfo, 0);
    }

    /**
     * Shared prototype passed to read so the stream knows which struct type to decode for tag 0.
     */
    static AITicketInfo cache_ticketInfo = new AITicketInfo();

    public void readFrom(JceInputStream _is) {
        this.ticketInfo = (AITicketInfo) _is.read(cache_ticketInfo, 0, true);
    }
}
