/*
 * JCE reply struct for the code exchange. writeTo emits the header and six token fields at tags 0
 * through 6 in declaration order, and readFrom reads the same tags back, every one required.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXAuthResponse extends JceStruct
{
    public IDCenterResponseHeader stRspHeader = null;
    public String sOpenID = "";
    public String sRefreshToken = "";
    public String sAccessToken = "";
    public int iExpire = 0;
    public String sScope = "";
    public String sUnionID = "";

    public WXAuthResponse()
    {
    }

    public WXAuthResponse(IDCenterResponseHeader stRspHeader, String sOpenID, String sRefreshToken, String sAccessToken, int iExpire, String sScope, String sUnionID)
    {
        this.stRspHeader = stRspHeader;
        this.sOpenID = sOpenID;
        this.sRefreshToken = sRefreshToken;
        this.sAccessToken = sAccessToken;
        this.iExpire = iExpire;
        this.sScope = sScope;
        this.sUnionID = sUnionID;
    }

    /**
     * Tag numbers here must match readFrom one for one; renumbering either side breaks decoding of
     * data written by the other.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(stRspHeader, 0);
        _os.write(sOpenID, 1);
        _os.write(sRefreshToken, 2);
        _os.write(sAccessToken, 3);
        _os.write(iExpire, 4);
        _os.write(sScope, 5);
        _os.write(sUnionID, 6);
    }

    /**
     * Static template the reader uses to decode the tag 0 header; one object is shared by all
     * instances of this class.
     */
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();

    public void readFrom(JceInputStream _is)
    {
        stRspHeader = (IDCenterResponseHeader) _is.read(cache_stRspHeader, 0, true);
        sOpenID = _is.readString(1, true);
        sRefreshToken = _is.readString(2, true);
        sAccessToken = _is.readString(3, true);
        iExpire = _is.read(iExpire, 4, true);
        sScope = _is.readString(5, true);
        sUnionID = _is.readString(6, true);
    }
}
