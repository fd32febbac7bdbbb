package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Token proving an IDCenter id. It is sent as a map value keyed by token type: 2 for WeChat, 7 for
 * QQ Connect.
 */
public final class IDCenterTokenStruct extends JceStruct {
    /** access token */
    public String sToken = "";
    /** app id the token was issued to */
    public String sAppID = "";
    /** open id the token belongs to */
    public String sOpenID = "";

    public IDCenterTokenStruct() {

    }

    public IDCenterTokenStruct(String sToken, String sAppID, String sOpenID) {
        this.sToken = sToken;
        this.sAppID = sAppID;
        this.sOpenID = sOpenID;
    }

    /**
     * sAppID is skipped when null, since the platform manager's appId stays null until a platform
     * is picked.
     */
    public void writeTo(JceOutputStream _os) {
        // sToken and sOpenID have no null check and must be set; only the app id may be left out.
        _os.write(sToken, 0);
        if (null != this.sAppID) {
            _os.write(sAppID, 1);
        }
        _os.write(sOpenID, 2);
    }

    /**
     * The token and open id are required; the app id is optional.
     */
    public void readFrom(JceInputStream _is) {
        this.sToken = _is.readString(0, true);
        this.sAppID = _is.readString(1, false);
        // Read in the same order as written; a missing tag 1 leaves sAppID unset instead of
        // failing.
        this.sOpenID = _is.readString(2, true);
    }
}
