package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 票据信息
 *
 * Only carried inside AIGenCaptchaReq, AIPushMapInfoResp2 and AITicketInfoDeliverReq; nothing here
 * reads a member of it, so it holds no fields and writes nothing.
 */
public final class AITicketInfo extends JceStruct {

    public AITicketInfo() {

    }

    public void writeTo(JceOutputStream _os) {
    }

    /**
     * Reads no tags, so every decoded instance is identical to a freshly constructed one.
     */
    public void readFrom(JceInputStream _is) {
    }
}
