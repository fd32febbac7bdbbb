/*
 * Push device record: id type, id, extra id and a nested AIDeviceInfo under tags 0 to 3. writeTo
 * always writes the id type and skips each null string and a null device. readFrom reads all four
 * tags as optional, decoding the device through a shared prototype.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 设备信息
 */
public final class AIPushDeviceInfo extends JceStruct {
    /** ID类型 */
    public int eIdType = 0;
    /** ID */
    public String strId = "";
    /** 附加ID */
    public String strIdExtra = "";
    /** 设备信息 */
    public AIDeviceInfo devInfo = null;

    public AIPushDeviceInfo() {

    }

    public AIPushDeviceInfo(int eIdType, String strId, String strIdExtra, AIDeviceInfo devInfo) {
        this.eIdType = eIdType;
        this.strId = strId;
        this.strIdExtra = strIdExtra;
        this.devInfo = devInfo;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(eIdType, 0);
        if (null != this.strId) {
            _os.write(strId, 1);
        }
        if (null != this.strIdExtra) {
            _os.write(strIdExtra, 2);
        }
        if (null != this.devInfo) {
            _os.write(devInfo, 3);
        }
    }

    static int cache_eIdType = 0;
    /**
     * Template for the nested device struct; because it is static, one instance serves every
     * decode of this class.
     */
    static AIDeviceInfo cache_devInfo = new AIDeviceInfo();

    public void readFrom(JceInputStream _is) {
        this.eIdType = _is.read(eIdType, 0, false);
        this.strId = _is.readString(1, false);
        this.strIdExtra = _is.readString(2, false);
        this.devInfo = (AIDeviceInfo) _is.read(cache_devInfo, 3, false);
    }
}
