/*
 * Reply to a phone-binding request: a response header struct at tag 0 and the integer bind result
 * at tag 1. Both are written without null checks and both are required on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindPhoneNumberRsp extends JceStruct {
    /** 响应头 */
    public IDCenterResponseHeader stRspHeader = null;
    /** 绑定结果 */
    public int iBindOK = 0;

    public BindPhoneNumberRsp() {

    }

    public BindPhoneNumberRsp(IDCenterResponseHeader stRspHeader, int iBindOK) {
        this.stRspHeader = stRspHeader;
        this.iBindOK = iBindOK;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(stRspHeader, 0);
        _os.write(iBindOK, 1);
    }

    /**
     * Static template that tells read which header struct type to decode for tag 0.
     */
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();

    public void readFrom(JceInputStream _is) {
        this.stRspHeader = (IDCenterResponseHeader) _is.read(cache_stRspHeader, 0, true);
        this.iBindOK = _is.read(iBindOK, 1, true);
    }
}
