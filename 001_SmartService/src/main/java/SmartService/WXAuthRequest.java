/*
 * JCE request struct holding sCode at tag 0 and sAppID at tag 1.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXAuthRequest extends JceStruct
{
    public String sCode = "";
    public String sAppID = "";

    public WXAuthRequest()
    {
    }

    public WXAuthRequest(String sCode, String sAppID)
    {
        this.sCode = sCode;
        this.sAppID = sAppID;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(sCode, 0);
        // A null sAppID is left out of the stream; readFrom reads tag 1 as optional, so writer and
        // reader still agree when it is missing.
        if (null != sAppID)
        {
            _os.write(sAppID, 1);
        }
    }

    public void readFrom(JceInputStream _is)
    {
        sCode = _is.readString(0, true);
        sAppID = _is.readString(1, false);
    }
}
