/*
 * Access credentials as a JCE struct: id, app id, open id and token strings at tags 0 to 3. The id
 * is the only field written without a null check and the only one required on read; the other
 * three are skipped when null and read as optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 接入信息
 */
public final class AccessInfo extends JceStruct {
    /** ID */
    public String strId = "";
    /** appid */
    public String strAppId = "";
    /** openid */
    public String strOpenId = "";
    /** token */
    public String strToken = "";

    public AccessInfo() {

    }

    public AccessInfo(String strId, String strAppId, String strOpenId, String strToken) {
        this.strId = strId;
        this.strAppId = strAppId;
        this.strOpenId = strOpenId;
        this.strToken = strToken;
    }

    public void writeTo(JceOutputStream _os) {
        // Because the other three tags are optional, a struct carrying only an id is a complete
        // encoding.
        _os.write(strId, 0);
        if (null != this.strAppId) {
            _os.write(strAppId, 1);
        }
        if (null != this.strOpenId) {
            _os.write(strOpenId, 2);
        }
        if (null != this.strToken) {
            _os.write(strToken, 3);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.strId = _is.readString(0, true);
        this.strAppId = _is.readString(1, false);
        this.strOpenId = _is.readString(2, false);
        this.strToken = _is.readString(3, false);
    }
}
