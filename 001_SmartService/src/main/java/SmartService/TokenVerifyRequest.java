package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Asks the IDCenter whether a token is still valid. iTokenType is 2 for WeChat and 7 for QQ Connect,
 * the same keys as the token maps of the other requests.
 */
public final class TokenVerifyRequest extends JceStruct
{
    public String sId = "";
    public String sToken = "";
    public int iTokenType = 0;
    public String sAppID = "";

    public TokenVerifyRequest()
    {
    }

    /**
     * Arguments are stored unchecked; pass null for sAppID to leave tag 3 out of the encoding.
     */
    public TokenVerifyRequest(String sId, String sToken, int iTokenType, String sAppID)
    {
        this.sId = sId;
        this.sToken = sToken;
        this.iTokenType = iTokenType;
        this.sAppID = sAppID;
    }

    public void writeTo(JceOutputStream _os)
    {
        // sId and sToken have no null check and must be set, and readFrom requires tags 0 to 2.
        _os.write(sId, 0);
        _os.write(sToken, 1);
        _os.write(iTokenType, 2);
        // sAppID is optional on the wire: tag 3 is skipped when null, and readFrom reads it as not
        // required.
        if (null != sAppID)
        {
            _os.write(sAppID, 3);
        }
    }

    public void readFrom(JceInputStream _is)
    {
        sId = _is.readString(0, true);
        sToken = _is.readString(1, true);
        iTokenType = _is.read(iTokenType, 2, true);
        sAppID = _is.readString(3, false);
    }
}
