/*
 * Delivery request wrapping a single ticket struct at tag 0. The ticket is written without a null
 * check and is required on read; readFrom decodes it through the static prototype below.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AITicketInfoDeliverReq extends JceStruct {
    /** 票据信息 */
    public AITicketInfo ticketInfo = null;

    public AITicketInfoDeliverReq() {

    }

    public AITicketInfoDeliverReq(AITicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(ticketInfo, 0);
    }

    /**
     * AIGenCaptchaReq has this same single-tag layout and the same prototype pattern.
     */
    static AITicketInfo cache_ticketInfo = new AITicketInfo();

    public void readFrom(JceInputStream _is) {
        this.ticketInfo = (AITicketInfo) _is.read(cache_ticketInfo, 0, true);
    }
}
