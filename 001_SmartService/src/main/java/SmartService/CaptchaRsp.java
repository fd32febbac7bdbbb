/*
 * Carries only the IDCenter response header, as required tag 0, in the JCE tagged format; the
 * header's iCode is 200 on success.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CaptchaRsp extends JceStruct {
    /** 响应头 */
    public IDCenterResponseHeader stRspHeader = null;

    public CaptchaRsp() {

    }

    public CaptchaRsp(IDCenterResponseHeader stRspHeader) {
        this.stRspHeader = stRspHeader;
    }

    public void writeTo(JceOutputStream _os) {
        // Written without a null check, so stRspHeader must be set before encoding.
        _os.write(stRspHeader, 0);
    }

    /**
     * Template instance that tells the stream which struct type to decode for tag 0.
     */
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();

    public void readFrom(JceInputStream _is) {
        this.stRspHeader = (IDCenterResponseHeader) _is.read(cache_stRspHeader, 0, true);
    }
}
