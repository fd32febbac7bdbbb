/*
 * Phone device details as a JCE struct with seven tags, 0 through 6: five strings, then the
 * register time and bind time as ints. writeTo leaves out any string that is null, so its tag is
 * absent, while both times are always written. readFrom reads every tag as optional, so a peer may
 * send any subset of them.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 手机设备信息
 */
public final class AIDeviceInfo extends JceStruct {
    /** QUA */
    public String strQua = "";
    /** IMEI */
    public String strIMEI = "";
    /** LC */
    public String strLC = "";
    /** MAC地址 */
    public String strMAC = "";
    /** QIMEI */
    public String strQIMEI = "";
    /** 注册时间 */
    public int registerTime = 0;
    /** 绑定时间 */
    public int boundTime = 0;

    public AIDeviceInfo() {

    }

    public AIDeviceInfo(String strQua, String strIMEI, String strLC, String strMAC, String strQIMEI, int registerTime, int boundTime) {
        this.strQua = strQua;
        this.strIMEI = strIMEI;
        this.strLC = strLC;
        this.strMAC = strMAC;
        this.strQIMEI = strQIMEI;
        this.registerTime = registerTime;
        this.boundTime = boundTime;
    }

    /**
     * Tag numbers here must match readFrom exactly; changing a tag on only one side breaks
     * decoding with peers that use the other numbering.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.strQua) {
            _os.write(strQua, 0);
        }
        if (null != this.strIMEI) {
            _os.write(strIMEI, 1);
        }
        if (null != this.strLC) {
            _os.write(strLC, 2);
        }
        if (null != this.strMAC) {
            _os.write(strMAC, 3);
        }
        if (null != this.strQIMEI) {
            _os.write(strQIMEI, 4);
        }
        _os.write(registerTime, 5);
        _os.write(boundTime, 6);
    }

    public void readFrom(JceInputStream _is) {
        this.strQua = _is.readString(0, false);
        this.strIMEI = _is.readString(1, false);
        this.strLC = _is.readString(2, false);
        this.strMAC = _is.readString(3, false);
        this.strQIMEI = _is.readString(4, false);
        // The current field value is passed as the default for an absent optional tag, so it stays
        // 0 unless the field was set earlier.
        this.registerTime = _is.read(registerTime, 5, false);
        this.boundTime = _is.read(boundTime, 6, false);
    }
}
