/*
 * JCE request struct with a single string, sOpenid, written and read at tag 0, where readFrom
 * treats it as required.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXCombineCheckRequest extends JceStruct
{
    public String sOpenid = "";

    public WXCombineCheckRequest()
    {
    }

    public WXCombineCheckRequest(String sOpenid)
    {
        this.sOpenid = sOpenid;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(sOpenid, 0);
    }

    public void readFrom(JceInputStream _is)
    {
        sOpenid = _is.readString(0, true);
    }
}
