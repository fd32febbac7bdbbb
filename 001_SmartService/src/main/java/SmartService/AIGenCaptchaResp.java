/*
 * Captcha-generation reply. The return code and error text sit at tags 0 and 1, are always written
 * and are required on read. The generated captcha sits at tag 2, is omitted when null and is
 * optional on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AIGenCaptchaResp extends JceStruct {
    /** 返回码 */
    public int retCode = 0;
    /** 错误信息 */
    public String errMsg = "";
    /** 生成的验证码 */
    public String strCaptcha = "";

    public AIGenCaptchaResp() {

    }

    public AIGenCaptchaResp(int retCode, String errMsg, String strCaptcha) {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.strCaptcha = strCaptcha;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(errMsg, 1);
        // Only the captcha is null-guarded, so a reply can leave out tag 2 entirely, for example
        // when there is no captcha to return.
        if (null != this.strCaptcha) {
            _os.write(strCaptcha, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(retCode, 0, true);
        this.errMsg = _is.readString(1, true);
        this.strCaptcha = _is.readString(2, false);
    }
}
