/*
 * Reply carrying a list of push device records. The return code and error text at tags 0 and 1 are
 * always written and required on read. The list at tag 2 is written only when non-null and is
 * optional on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AIPushDeviceInfoResp extends JceStruct {
    /** 返回码 */
    public int retCode = 0;
    /** 错误信息 */
    public String errMsg = "";
    /** 设备信息 */
    public ArrayList<AIPushDeviceInfo> devInfoList = null;

    public AIPushDeviceInfoResp() {

    }

    public AIPushDeviceInfoResp(int retCode, String errMsg, ArrayList<AIPushDeviceInfo> devInfoList) {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.devInfoList = devInfoList;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(errMsg, 1);
        if (null != this.devInfoList) {
            _os.write(devInfoList, 2);
        }
    }

    /**
     * The list holds one sample element, added in the static block below. The stream uses that
     * element to learn the item type of tag 2, since generics are erased at run time.
     */
    static ArrayList<AIPushDeviceInfo> cache_devInfoList = new ArrayList<AIPushDeviceInfo>();

    static {
        AIPushDeviceInfo element = new AIPushDeviceInfo();
        cache_devInfoList.add(element);
    }

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(retCode, 0, true);
        this.errMsg = _is.readString(1, true);
        this.devInfoList = (ArrayList<AIPushDeviceInfo>) _is.read(cache_devInfoList, 2, false);
    }
}
