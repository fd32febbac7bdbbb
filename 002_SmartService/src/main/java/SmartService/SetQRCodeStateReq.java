/*
 * Request message that sets a device's QR-code state, keyed by product ID, DSN and business name.
 * writeTo and readFrom both encode the fields as JCE tags 0 to 3 in the same order.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetQRCodeStateReq extends JceStruct
{
    public String strProductID = "";
    public String strDSN = "";
    public String strBusName = "";
    /**
     * Defaults to 1, the code QRCodeState.toInternalEnum gives NOT_SCANNED, so a request built
     * with the no-argument constructor reports an unscanned code.
     */
    public int eQRCodeState = 1;

    public SetQRCodeStateReq()
    {
    }

    public SetQRCodeStateReq(final String strProductID, final String strDSN, final String strBusName, final int eQRCodeState)
    {
        this.strProductID = strProductID;
        this.strDSN = strDSN;
        this.strBusName = strBusName;
        this.eQRCodeState = eQRCodeState;
    }

    @Override
    public void writeTo(final JceOutputStream jceOutputStream)
    {
        // Null strings are left out of the stream, while the state int is always written.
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
        jceOutputStream.write(eQRCodeState, 3);
    }

    static int cache_eQRCodeState = 0;

    @Override
    public void readFrom(final JceInputStream jceInputStream)
    {
        strProductID = jceInputStream.readString(0, false);
        strDSN = jceInputStream.readString(1, false);
        strBusName = jceInputStream.readString(2, false);
        eQRCodeState = jceInputStream.read(eQRCodeState, 3, false);
    }
}
