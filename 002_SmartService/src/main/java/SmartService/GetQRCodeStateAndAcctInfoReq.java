/*
 * Request message carrying a device's product ID, DSN, business name and an int binding-state
 * code, encoded to and from a JCE stream by tag number. writeTo and readFrom use the same tags 0
 * to 3, so a tag changed in one must be changed in the other or the field is lost between sender
 * and reader.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetQRCodeStateAndAcctInfoReq extends JceStruct
{
    public String strProductID = "";
    public String strDSN = "";
    public String strBusName = "";
    public int eBindState = 0;

    public GetQRCodeStateAndAcctInfoReq()
    {
    }

    public GetQRCodeStateAndAcctInfoReq(final String strProductID, final String strDSN, final String strBusName, final int eBindState)
    {
        this.strProductID = strProductID;
        this.strDSN = strDSN;
        this.strBusName = strBusName;
        this.eBindState = eBindState;
    }

    @Override
    public void writeTo(final JceOutputStream jceOutputStream)
    {
        // A null string is skipped, so its tag is absent from the stream, while the int at tag 3
        // is always written.
        if (null != strProductID)
        {
            jceOutputStream.write(strProductID, 0);
        }
        if (null != strDSN)
        {
            jceOutputStream.write(strDSN, 1);
        }
        if (null != strBusName)
        {
            jceOutputStream.write(strBusName, 2);
        }
        jceOutputStream.write(eBindState, 3);
    }

    static int cache_eBindState = 0;

    @Override
    public void readFrom(final JceInputStream jceInputStream)
    {
        strProductID = jceInputStream.readString(0, false);
        strDSN = jceInputStream.readString(1, false);
        strBusName = jceInputStream.readString(2, false);
        eBindState = jceInputStream.read(eBindState, 3, false);
    }
}
