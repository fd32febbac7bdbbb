package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Header of every IDCenter reply. The callers store iCode as idCenterCode; 200 means success.
 */
public final class IDCenterResponseHeader extends JceStruct {
    /** result code, 200 on success */
    public int iCode = 0;
    /** error message */
    public String sErrMessage = "";

    public IDCenterResponseHeader() {

    }

    public IDCenterResponseHeader(int iCode, String sErrMessage) {
        this.iCode = iCode;
        this.sErrMessage = sErrMessage;
    }

    /**
     * sErrMessage is written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        // iCode is always written, so a header left at the default 0 reads back as a failure, not
        // success.
        _os.write(iCode, 0);
        if (null != this.sErrMessage) {
            _os.write(sErrMessage, 1);
        }
    }

    /**
     * iCode is required; the message is optional.
     */
    public void readFrom(JceInputStream _is) {
        this.iCode = _is.read(iCode, 0, true);
        // Comes back null when tag 1 is absent, so readers must handle null as well as empty.
        this.sErrMessage = _is.readString(1, false);
    }
}
