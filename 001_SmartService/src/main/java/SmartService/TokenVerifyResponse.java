/*
 * Token-check reply as a JCE struct. writeTo emits the response header at tag 0 and the iTokenOk
 * integer at tag 1, and readFrom reads both tags back as required fields.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TokenVerifyResponse extends JceStruct
{
    public IDCenterResponseHeader stRspHeader = null;
    public int iTokenOk = 0;

    public TokenVerifyResponse()
    {
    }

    public TokenVerifyResponse(IDCenterResponseHeader stRspHeader, int iTokenOk)
    {
        this.stRspHeader = stRspHeader;
        this.iTokenOk = iTokenOk;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(stRspHeader, 0);
        _os.write(iTokenOk, 1);
    }

    /**
     * Shared template passed to the reader so it knows which struct type tag 0 holds.
     */
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();

    public void readFrom(JceInputStream _is)
    {
        stRspHeader = (IDCenterResponseHeader) _is.read(cache_stRspHeader, 0, true);
        iTokenOk = _is.read(iTokenOk, 1, true);
    }
}
