/*
 * JCE reply struct holding the response header at tag 0, the iState integer at tag 1 and the sQQ
 * string at tag 2. writeTo and readFrom use the same tags, and all three are required when
 * reading.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXCombineCheckResponse extends JceStruct
{
    public IDCenterResponseHeader stRspHeader = null;
    public int iState = 0;
    public String sQQ = "";

    public WXCombineCheckResponse()
    {
    }

    public WXCombineCheckResponse(IDCenterResponseHeader stRspHeader, int iState, String sQQ)
    {
        this.stRspHeader = stRspHeader;
        this.iState = iState;
        this.sQQ = sQQ;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(stRspHeader, 0);
        _os.write(iState, 1);
        _os.write(sQQ, 2);
    }

    /**
     * Template object telling the reader which struct type to build for tag 0.
     */
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();

    public void readFrom(JceInputStream _is)
    {
        stRspHeader = (IDCenterResponseHeader) _is.read(cache_stRspHeader, 0, true);
        iState = _is.read(iState, 1, true);
        sQQ = _is.readString(2, true);
    }
}
