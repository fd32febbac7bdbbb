/*
 * Both QR code calls share one path. Each builds its JCE request and hands it to send together
 * with a Reply. send runs the exchange on a new thread and then calls either done with the decoded
 * reply or failed. The Reply subclasses turn that outcome into callback calls: a non-zero retCode
 * goes to onError, and otherwise the reply fields are mapped into the result. The host is chosen
 * from the application's login environment each time a call is sent.
 */
package com.tencent.ai.tvs.qrcode.service;

import SmartService.GetQRCodeStateAndAcctInfoReq;
import SmartService.GetQRCodeStateAndAcctInfoResp;
import SmartService.SetQRCodeStateReq;
import SmartService.SetQRCodeStateResp;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceStruct;
import com.tencent.ai.tvs.LoginApplication;
import com.tencent.ai.tvs.base.log.DMLog;
import com.tencent.ai.tvs.core.account.TVSAccountInfo;
import com.tencent.ai.tvs.core.account.TVSUserInfo;
import com.tencent.ai.tvs.core.common.QRCodeInfo;
import com.tencent.ai.tvs.core.common.QRCodeState;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.qrcode.QRCodeType;
import com.tencent.ai.tvs.qrcode.util.UrlRequester;

/**
 * 二维码服务的默认实现
 * Each call is a WUP packet (servant DobbyAcctMap, argument "request", reply "response") sent by
 * HTTP POST on its own thread; the callback runs on that thread. A failed exchange gives the HTTP
 * error code -233008, a reply with a non-zero retCode gives that code.
 */
public final class DefaultQRCodeService implements QRCodeService
{
    private static final String TAG = "QRCodeService";
    /**
     * One code covers every failure of the exchange itself (transport, HTTP status, decoding or a
     * missing response), so the code alone cannot tell these apart.
     */
    private static final int HTTP_ERROR = -233008;
    /**
     * Used unless the application instance is set to the test environment; url appends the WUP
     * path.
     */
    private static final String FORMAL_HOST = "https://aiwx.html5.qq.com";
    private static final String TEST_HOST = "https://aiwx.sparta.html5.qq.com";

    @Override
    public void getQRCodeStateAndAcctInfo(String productId, String dsn, QRCodeType qrCodeType, final TVSCallback1<QRCodeInfo> callback)
    {
        GetQRCodeStateAndAcctInfoReq request = new GetQRCodeStateAndAcctInfoReq();
        request.strProductID = productId;
        request.strDSN = dsn;
        // The public QR code type is converted to the server's internal value before sending.
        request.strBusName = QRCodeType.toInternalEnum(qrCodeType);
        send("getQRCodeStateAndAcctInfo", request, new Reply()
        {
            @Override
            void done(JceStruct reply)
            {
                GetQRCodeStateAndAcctInfoResp response = (GetQRCodeStateAndAcctInfoResp) reply;
                // Any non-zero retCode ends the call with that code, and no reply fields are
                // mapped.
                if (response.retCode != 0)
                {
                    callback.onError(response.retCode);
                    return;
                }
                // The result holds the converted state, the scanned account and the user's
                // nickname and avatar, copied one field at a time.
                QRCodeInfo info = new QRCodeInfo();
                info.qrCodeState = QRCodeState.fromInternalEnum(response.eQRCodeState);
                info.accountInfo = new TVSAccountInfo();
                info.accountInfo.clientId = response.strClientID;
                info.accountInfo.acctType = response.strAcctType;
                info.accountInfo.appId = response.strAppId;
                info.accountInfo.openId = response.strOpenID;
                info.accountInfo.accessToken = response.strAccessToken;
                info.accountInfo.refreshToken = response.strRefreshToken;
                info.accountInfo.tvsId = response.strTVSId;
                info.accountInfo.expireTime = response.strExpiredTime;
                info.accountInfo.productId = response.strProductId;
                info.accountInfo.dsn = response.strDSN;
                info.userInfo = new TVSUserInfo();
                info.userInfo.nickName = response.strNickName;
                info.userInfo.headImgUrl = response.strHeadImageURL;
                // Runs on send's worker thread, not on the caller's thread.
                callback.onSuccess(info);
            }

            @Override
            void failed(int code)
            {
                callback.onError(code);
            }
        });
    }

    @Override
    public void setQRCodeState(String productId, String dsn, QRCodeType qrCodeType, QRCodeState state, final TVSCallback callback)
    {
        SetQRCodeStateReq request = new SetQRCodeStateReq(productId, dsn, QRCodeType.toInternalEnum(qrCodeType),
                QRCodeState.toInternalEnum(state));
        send("setQRCodeState", request, new Reply()
        {
            @Override
            void done(JceStruct reply)
            {
                SetQRCodeStateResp response = (SetQRCodeStateResp) reply;
                // Only retCode 0 counts as success; every other value reaches onError unchanged.
                if (response.retCode == 0)
                {
                    callback.onSuccess();
                }
                else
                {
                    callback.onError(response.retCode);
                }
            }

            @Override
            void failed(int code)
            {
                callback.onError(code);
            }
        });
    }

    /**
     * Outcome hooks for send: done receives the decoded reply and failed receives HTTP_ERROR. The
     * cast in each done must match the reply type that its function returns.
     */
    private abstract static class Reply
    {
        abstract void done(JceStruct reply);

        abstract void failed(int code);
    }

    /**
     * Read at each send, so a change of environment takes effect on the next call. If the
     * application instance has not been created yet, the formal host is used.
     */
    private static String url()
    {
        LoginApplication app = LoginApplication.getInstance();
        return (app != null && app.getLoginEnv() == ELoginEnv.TEST ? TEST_HOST : FORMAL_HOST) + "/qrcode/wup";
    }

    private static void send(final String function, final JceStruct request, final Reply reply)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                UniPacket packet = new UniPacket();
                packet.setServantName("DobbyAcctMap");
                packet.setFuncName(function);
                packet.put("request", request);
                JceStruct response;
                try
                {
                    UniPacket answer = new UniPacket();
                    // The reply's strings are decoded as UTF-8.
                    answer.setEncodeName("UTF-8");
                    answer.decode(UrlRequester.request(url(), packet.encode()));
                    response = (JceStruct) answer.get("response");
                    if (response == null)
                    {
                        throw new IllegalStateException("no response in the reply");
                    }
                }
                catch (Exception e)
                {
                    DMLog.i(TAG).err(HTTP_ERROR, function + " failed: " + e).log();
                    reply.failed(HTTP_ERROR);
                    // The return means only one of failed and done runs for each call.
                    return;
                }
                // done sits outside the try, so an exception thrown while mapping the reply or
                // inside the callback is not reported as HTTP_ERROR.
                reply.done(response);
            }
        }, "qrcode-service").start();
    }
}
