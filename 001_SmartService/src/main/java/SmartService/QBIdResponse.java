package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reply to a QBIdRequest. The caller reads the QBId before the header code, so the QBId struct is
 * sent on failure too.
 */
public final class QBIdResponse extends JceStruct {
    /** 响应头 */
    public IDCenterResponseHeader stRspHeader = null;
    /** 服务器返回的QBID */
    public IDCenterQBIdStruct stQBId = null;
    /** 账号状态 */
    public int iIdState = 0;
    /** 绑定的手机号 */
    public String sPhoneNumber = "";

    public QBIdResponse() {

    }

    public QBIdResponse(IDCenterResponseHeader stRspHeader, IDCenterQBIdStruct stQBId, int iIdState, String sPhoneNumber) {
        this.stRspHeader = stRspHeader;
        this.stQBId = stQBId;
        this.iIdState = iIdState;
        this.sPhoneNumber = sPhoneNumber;
    }

    /**
     * The header and the QBId are written unguarded and must be non-null. The phone number is
     * written only when set.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(stRspHeader, 0);
        _os.write(stQBId, 1);
        _os.write(iIdState, 2);
        // sPhoneNumber defaults to empty, not null, so it is written unless a caller sets it to
        // null.
        if (null != this.sPhoneNumber) {
            _os.write(sPhoneNumber, 3);
        }
    }

    /**
     * Templates telling the stream which struct types to decode at tags 0 and 1.
     */
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();
    static IDCenterQBIdStruct cache_stQBId = new IDCenterQBIdStruct();

    /**
     * Tags 0 to 2 are required; the phone number is optional.
     */
    public void readFrom(JceInputStream _is) {
        this.stRspHeader = (IDCenterResponseHeader) _is.read(cache_stRspHeader, 0, true);
        this.stQBId = (IDCenterQBIdStruct) _is.read(cache_stQBId, 1, true);
        // A reply without tag 2 fails to decode even when the header reports success.
        this.iIdState = _is.read(iIdState, 2, true);
        this.sPhoneNumber = _is.readString(3, false);
    }
}
