/*
 * Reply to a set-state request, holding only a result code at tag 0 and optional error text at tag
 * 1.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetQRCodeStateResp extends JceStruct
{
    public int retCode = 0;
    public String errMsg = "";

    public SetQRCodeStateResp()
    {
    }

    public SetQRCodeStateResp(final int retCode, final String errMsg)
    {
        this.retCode = retCode;
        this.errMsg = errMsg;
    }

    @Override
    public void writeTo(final JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(retCode, 0);
        // A null errMsg is left out, so the reply then carries only tag 0, while retCode is always
        // written.
        if (null != errMsg)
        {
            jceOutputStream.write(errMsg, 1);
        }
    }

    @Override
    public void readFrom(final JceInputStream jceInputStream)
    {
        retCode = jceInputStream.read(retCode, 0, false);
        errMsg = jceInputStream.readString(1, false);
    }
}
