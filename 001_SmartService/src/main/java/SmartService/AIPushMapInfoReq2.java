/*
 * Captcha-based form of the push mapping request. A captcha string at tag 0 takes the place of the
 * account fields, followed by id type, id, extra id and device at tags 1 to 4. writeTo always
 * writes the id type and skips null strings or a null device; readFrom treats all five tags as
 * optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AIPushMapInfoReq2 extends JceStruct {
    /** 验证码 */
    public String strCaptcha = "";
    /** 映射用账号类型 */
    public int eIdType = 0;
    /** 映射用账号 */
    public String strId = "";
    /** 映射用附加ID */
    public String strIdExtra = "";
    /** 映射用设备信息 */
    public AIDeviceInfo devInfo = null;

    public AIPushMapInfoReq2() {

    }

    public AIPushMapInfoReq2(String strCaptcha, int eIdType, String strId, String strIdExtra, AIDeviceInfo devInfo) {
        this.strCaptcha = strCaptcha;
        this.eIdType = eIdType;
        this.strId = strId;
        this.strIdExtra = strIdExtra;
        this.devInfo = devInfo;
    }

    /**
     * Compared with AIPushMapInfoReq, the mapping fields keep their order but sit at tags 1 to 4
     * instead of 3 to 6, so the two layouts are distinct on the wire.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.strCaptcha) {
            _os.write(strCaptcha, 0);
        }
        _os.write(eIdType, 1);
        if (null != this.strId) {
            _os.write(strId, 2);
        }
        if (null != this.strIdExtra) {
            _os.write(strIdExtra, 3);
        }
        if (null != this.devInfo) {
            _os.write(devInfo, 4);
        }
    }

    static int cache_eIdType = 0;
    static AIDeviceInfo cache_devInfo = new AIDeviceInfo();

    public void readFrom(JceInputStream _is) {
        this.strCaptcha = _is.readString(0, false);
        this.eIdType = _is.read(eIdType, 1, false);
        this.strId = _is.readString(2, false);
        this.strIdExtra = _is.readString(3, false);
        this.devInfo = (AIDeviceInfo) _is.read(cache_devInfo, 4, false);
    }
}
