/*
 * Response message for a QR-code state query: a result code and error text, an int QR-code state,
 * and the account and user details tied to the code. All sixteen fields travel as JCE tags 0 to 15
 * in declaration order, and writeTo and readFrom must keep the same tag for each field. Both ints
 * are always written, and each string is written only when it is non-null.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetQRCodeStateAndAcctInfoResp extends JceStruct
{
    public int retCode = 0;
    public String errMsg = "";
    /**
     * Int state code: QRCodeState.fromInternalEnum maps 1 to 4 onto its constants and returns null
     * for anything else, including the default 0.
     */
    public int eQRCodeState = 0;
    public String strBusName = "";
    public String strClientID = "";
    public String strAcctType = "";
    public String strAppId = "";
    public String strOpenID = "";
    public String strAccessToken = "";
    public String strRefreshToken = "";
    public String strTVSId = "";
    public String strExpiredTime = "";
    public String strProductId = "";
    public String strDSN = "";
    public String strNickName = "";
    public String strHeadImageURL = "";

    public GetQRCodeStateAndAcctInfoResp()
    {
    }

    /**
     * Arguments follow the tag order they are later written under. All fourteen string parameters
     * share the String type, so two swapped positional arguments still compile and land under the
     * wrong tags.
     */
    public GetQRCodeStateAndAcctInfoResp(final int retCode, final String errMsg, final int eQRCodeState, final String strBusName, final String strClientID, final String strAcctType, final String strAppId,
                                         final String strOpenID, final String strAccessToken, final String strRefreshToken, final String strTVSId, final String strExpiredTime, final String strProductId,
                                         final String strDSN, final String strNickName, final String strHeadImageURL)
    {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.eQRCodeState = eQRCodeState;
        this.strBusName = strBusName;
        this.strClientID = strClientID;
        this.strAcctType = strAcctType;
        this.strAppId = strAppId;
        this.strOpenID = strOpenID;
        this.strAccessToken = strAccessToken;
        this.strRefreshToken = strRefreshToken;
        this.strTVSId = strTVSId;
        this.strExpiredTime = strExpiredTime;
        this.strProductId = strProductId;
        this.strDSN = strDSN;
        this.strNickName = strNickName;
        this.strHeadImageURL = strHeadImageURL;
    }

    @Override
    public void writeTo(final JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(retCode, 0);
        // A null string leaves its tag out of the stream entirely, so a reader sees the field as
        // absent rather than empty.
        if (null != errMsg)
        {
            jceOutputStream.write(errMsg, 1);
        }
        // eQRCodeState sits at tag 2, between the error text and the block of strings, and is
        // written even when it is 0.
        jceOutputStream.write(eQRCodeState, 2);
        if (null != strBusName)
        {
            jceOutputStream.write(strBusName, 3);
        }
        if (null != strClientID)
        {
            jceOutputStream.write(strClientID, 4);
        }
        if (null != strAcctType)
        {
            jceOutputStream.write(strAcctType, 5);
        }
        if (null != strAppId)
        {
            jceOutputStream.write(strAppId, 6);
        }
        if (null != strOpenID)
        {
            jceOutputStream.write(strOpenID, 7);
        }
        if (null != strAccessToken)
        {
            jceOutputStream.write(strAccessToken, 8);
        }
        if (null != strRefreshToken)
        {
            jceOutputStream.write(strRefreshToken, 9);
        }
        if (null != strTVSId)
        {
            jceOutputStream.write(strTVSId, 10);
        }
        if (null != strExpiredTime)
        {
            jceOutputStream.write(strExpiredTime, 11);
        }
        if (null != strProductId)
        {
            jceOutputStream.write(strProductId, 12);
        }
        if (null != strDSN)
        {
            jceOutputStream.write(strDSN, 13);
        }
        if (null != strNickName)
        {
            jceOutputStream.write(strNickName, 14);
        }
        if (null != strHeadImageURL)
        {
            jceOutputStream.write(strHeadImageURL, 15);
        }
    }

    static int cache_eQRCodeState = 0;


    /**
     * Each tag is read with false as its required flag, so a missing tag is not demanded. The two
     * int reads pass the current field value as their first argument.
     */
    @Override
    public void readFrom(final JceInputStream jceInputStream)
    {
        retCode = jceInputStream.read(retCode, 0, false);
        errMsg = jceInputStream.readString(1, false);
        eQRCodeState = jceInputStream.read(eQRCodeState, 2, false);
        strBusName = jceInputStream.readString(3, false);
        strClientID = jceInputStream.readString(4, false);
        strAcctType = jceInputStream.readString(5, false);
        strAppId = jceInputStream.readString(6, false);
        strOpenID = jceInputStream.readString(7, false);
        strAccessToken = jceInputStream.readString(8, false);
        strRefreshToken = jceInputStream.readString(9, false);
        strTVSId = jceInputStream.readString(10, false);
        // The expiry time is carried as a String at tag 11, not a number, so any time arithmetic
        // must parse it first.
        strExpiredTime = jceInputStream.readString(11, false);
        strProductId = jceInputStream.readString(12, false);
        strDSN = jceInputStream.readString(13, false);
        strNickName = jceInputStream.readString(14, false);
        strHeadImageURL = jceInputStream.readString(15, false);
    }
}
