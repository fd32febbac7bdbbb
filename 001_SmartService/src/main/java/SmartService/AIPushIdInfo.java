/*
 * Push id as a JCE struct. The id type at tag 0 is always written and is the only tag required on
 * read. The id and extra id at tags 1 and 2 are each omitted when null and read as optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 推送ID信息
 */
public final class AIPushIdInfo extends JceStruct {
    /** ID类型 */
    public int eIdType = 0;
    /** ID */
    public String strId = "";
    /** 附加ID */
    public String strIdExtra = "";

    public AIPushIdInfo() {

    }

    public AIPushIdInfo(int eIdType, String strId, String strIdExtra) {
        this.eIdType = eIdType;
        this.strId = strId;
        this.strIdExtra = strIdExtra;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(eIdType, 0);
        if (null != this.strId) {
            _os.write(strId, 1);
        }
        if (null != this.strIdExtra) {
            _os.write(strIdExtra, 2);
        }
    }

    static int cache_eIdType = 0;

    public void readFrom(JceInputStream _is) {
        // The same three tags appear in AIPushDeviceInfo, but there the id type is read as
        // optional.
        this.eIdType = _is.read(eIdType, 0, true);
        this.strId = _is.readString(1, false);
        this.strIdExtra = _is.readString(2, false);
    }
}
