/*
 * Client entry point for QR-code binding. Each instance fixes a product ID, DSN and code type and
 * forwards state queries and updates to one shared QRCodeService, wrapping the caller's callback
 * in a SafeCallback type. Separately, the static queryQRScanResult turns a scanned string into a
 * request URL and sends it through UrlRequester. The static initializer registers that requester's
 * single listener once, and the listener routes each HTTP outcome to the last stored callback.
 */
package com.tencent.ai.tvs.qrcode;

import com.tencent.ai.tvs.base.log.DMLog;
import com.tencent.ai.tvs.core.account.AccountInfoManager;
import com.tencent.ai.tvs.core.common.QRCodeInfo;
import com.tencent.ai.tvs.core.common.QRCodeState;
import com.tencent.ai.tvs.core.common.SafeCallback;
import com.tencent.ai.tvs.core.common.SafeCallback1;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.qrcode.service.DefaultQRCodeService;
import com.tencent.ai.tvs.qrcode.service.QRCodeService;
import com.tencent.ai.tvs.qrcode.util.QRHttpListener;
import com.tencent.ai.tvs.qrcode.util.UrlRequester;

@SuppressWarnings("all")
public final class TVSQRCode
{

    private static final String TAG = "TVSQRCode";
    /**
     * Shared by every instance; ServiceHolder builds it once when the class initialises.
     */
    private static final QRCodeService service = ServiceHolder.create();
    /**
     * Only one pending scan callback exists for the whole class, and each accepted
     * queryQRScanResult call overwrites it. If two queries overlap, both HTTP results go to
     * whichever callback was stored last.
     */
    private static TVSCallback1<String> qrCallback;
    private static UrlRequester urlRequester;


    static
    {
        urlRequester = UrlRequester.getInstance();

        //注册二维码请求状态回调监听对象
        urlRequester.setListener(new QRHttpListener()
        {
            @Override
            public void onSuccess(int type, Object msg)
            {
                // The type argument is only logged. msg is cast to String before it is handed to
                // the callback.
                DMLog.pv(TAG, "QRHttpListener onSuccess type = " + type + ", msg = " + msg);

                if (qrCallback != null)
                {
                    qrCallback.onSuccess((String) msg);
                }
            }

            @Override
            public void onError(int type, Object msg)
            {
                DMLog.i(TAG).err(-1, "QRCode url HTTP error: type = " + type + ", msg = " + msg).log();

                if (qrCallback != null)
                {
                    // Every HTTP error reaches the callback as error code -233008, and the
                    // original message appears only in the log.
                    qrCallback.onError(-233008);
                }
            }
        });
    }

    private final String productId;
    private final String dsn;
    private final QRCodeType qrCodeType;

    public static TVSQRCode newInstance(String productID, String dsn, QRCodeType qrCodeType)
    {
        return new TVSQRCode(productID, dsn, qrCodeType);
    }

    /**
     * 拿到二维码
     */
    public void getQRCodeInfo(TVSCallback1<QRCodeInfo> callback)
    {
        service.getQRCodeStateAndAcctInfo(productId, dsn, qrCodeType, new SafeCallback1<QRCodeInfo>(callback));
    }

    /**
     * 设置二维码状态
     */
    public void setQRCodeState(QRCodeState state, TVSCallback callback)
    {
        service.setQRCodeState(productId, dsn, qrCodeType, state, new SafeCallback(callback));
    }

    /**
     * 查询二维码扫描结果
     */
    public static void queryQRScanResult(String scanResult, TVSCallback1<String> callback)
    {
        DMLog.pv(TAG, "DDQRScanEntryActivity ScanResult = " + scanResult);
        // scanResult must be non-null, since startsWith is called on it directly. Only two login
        // prefixes and two friend prefixes are accepted.
        if (scanResult.startsWith("https://aiwx.sparta.html5.qq.com/qrcode/loginQR") || scanResult.startsWith("https://aiwx.html5.qq.com/qrcode/loginQR"))
        {
            // Parameters are appended with '&', so the scanned string is expected to already
            // contain a query part.
            String url = scanResult + "&" + "pp" + "=" + "com.tencent.ai.dobby";
            qrCallback = callback;
            urlRequester.requestAsync(url);
        }
        else if (scanResult.startsWith("https://aiwx.sparta.html5.qq.com/qrcode/friendQR") || scanResult.startsWith("https://aiwx.html5.qq.com/qrcode/friendQR"))
        {
            // acctType takes one of two literals depending on whether the current platform is
            // ELoginPlatform.WX. acctAppId and acctId are read from AccountInfoManager at call
            // time.
            String url = scanResult + "&" + "pp" + "=" + "com.tencent.ai.dobby" + "&" + "acctType" + "=" +
                (AccountInfoManager.getInstance().getPlatformType() == ELoginPlatform.WX ? "WechatOpenId" : "QQOpenId") + "&" + "acctAppId" + "=" + AccountInfoManager.getInstance().getAppID()
                    + "&" + "acctId" + "=" + AccountInfoManager.getInstance().getOpenID();
            qrCallback = callback;
            urlRequester.requestAsync(url);
        }
        else
        {
            DMLog.pv(TAG, "errorUrl = " + scanResult);
            // An unrecognised string fails at once with -233007 and leaves qrCallback unchanged.
            callback.onError(-233007);
        }
    }

    private TVSQRCode(String productID, String dsn, QRCodeType qrCodeType)
    {
        this.productId = productID;
        this.dsn = dsn;
        this.qrCodeType = qrCodeType;
    }

    private static class ServiceHolder
    {

        private static QRCodeService create()
        {
            //这里进行默认实现代码
            return new DefaultQRCodeService();
        }
    }
}
