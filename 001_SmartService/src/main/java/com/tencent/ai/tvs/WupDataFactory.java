/*
 * Builds WUP request packets for the ID-center and account-mapping services, and decodes their
 * replies. The request builders read login state from the WxInfoManager or QQOpenInfoManager
 * singleton, wrap it in a request struct, and pack it under a servant name, a function name and a
 * key. The dispatch methods decode the reply bytes through decodePacket and write the results back
 * into the same singletons, such as tokens, tvsID and idCenterCode. Later request builders read
 * those fields, so the order of calls matters: for example, the WeChat refresh request sends the
 * refresh token that an earlier auth or refresh reply stored.
 */
package com.tencent.ai.tvs;

import SmartService.AIAcctInfo;
import SmartService.BindPhoneNumberReq;
import SmartService.BindPhoneNumberRsp;
import SmartService.CaptchaReq;
import SmartService.CaptchaRsp;
import SmartService.IDCenterIdStruct;
import SmartService.IDCenterQBIdStruct;
import SmartService.IDCenterResponseHeader;
import SmartService.IDCenterTokenStruct;
import SmartService.QBIdRequest;
import SmartService.QBIdResponse;
import SmartService.ReportInformation;
import SmartService.ReportQBGUIDReq;
import SmartService.ReportQBGUIDResp;
import SmartService.TokenVerifyRequest;
import SmartService.TokenVerifyResponse;
import SmartService.WXAuthRequest;
import SmartService.WXAuthResponse;
import SmartService.WXCombineCheckRequest;
import SmartService.WXCombineCheckResponse;
import SmartService.WXRefreshRequest;
import SmartService.WXRefreshResponse;

import com.qq.jce.wup.UniPacket;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;

import java.util.HashMap;
import java.util.Map;

import qrom.component.wup.QRomWupDataBuilder;

/**
 * wup打包/解析流程放置单独的类中
 */
public class WupDataFactory {

    //---------------- WUP请求打包----------------------
    /**
     * 按照idCenter接口的wup协议进行打包
     */
    public static UniPacket createGetQBIdUnipackage(ELoginPlatform from) {
        // Every ID-center builder here targets the DobbyIDCenter servant and puts its body under
        // "stReq"; only the function name and the body struct differ. The reply is read back under
        // "stRsp".
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "getQBId", "stReq", createQBIdRequest(from));
    }

    public static UniPacket createRetrieveQBIdUnipackage(ELoginPlatform from) {
        // Sends the same QBIdRequest body as createGetQBIdUnipackage and differs only in the
        // function name.
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "retrieveQBId", "stReq", createQBIdRequest(from));
    }

    public static UniPacket createCheckNeedCombineUnipackage() {
        // Takes no platform argument, because the combine check only reads the WeChat manager's
        // openID.
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "checkNeedCombine", "stReq", createWXCombineCheckRequest());
    }

    public static UniPacket createReportUnipackage(ELoginPlatform from) {
        // Carries only the account ID and the token map, with no signature or push fields; see
        // createReportInformation.
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "report", "stReq", createReportInformation(from));
    }

    public static UniPacket createTokenVerifyUnipackage(ELoginPlatform from) {
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "tokenVerify", "stReq", createTokenVerifyRequest(from));
    }

    public static UniPacket createWxAuthUnipackage(String code) {
        // The code string is passed through unchanged as sCode. Its reply, handled by
        // dispatchWXAuthResponse, stores the tokens that the other WeChat builders later read.
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "wxAuth", "stReq", createWXAuthRequest(code));
    }

    public static UniPacket createWxRefreshUnipackage() {
        // The refresh token must already be stored in WxInfoManager, for example by
        // dispatchWXAuthResponse or an earlier refresh reply.
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "wxRefresh", "stReq", createWXRefreshRequest());
    }

    public static UniPacket createGetCaptchaUnipackage(ELoginPlatform from) {
        // Sends the manager's phoneNumber, so the caller must set it before building this packet.
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "getCaptcha", "stReq", createCaptchaReq(from));
    }

    public static UniPacket createBindPhoneNumberUnipackage(ELoginPlatform from) {
        // Sends phoneNumber together with the captcha held by the manager, so both must be set
        // first, typically after a getCaptcha round trip.
        return QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "bindPhoneNumber", "stReq", createBindPhoneNumberReq(from));
    }

    public static UniPacket createReportQBGUIDReqUnipackage(ELoginPlatform from) {
        // Uses a different servant, DobbyAcctMap, and the key "request" instead of "stReq".
        // dispatchReportQBGUIDRsp reads its reply under "response".
        return QRomWupDataBuilder.createReqUnipackage("DobbyAcctMap", "reportQBGUID", "request", createReportQBGUIDReq(from));
    }

    //----------------------数据对象生成 ----------------
    private static QBIdRequest createQBIdRequest(ELoginPlatform from) {
        // from must be WX or QQOpen, because manager is assigned only in those two branches and is
        // read after them. The result holds one account ID, a token map with a single entry, a
        // signature and push IDs.
        QBIdRequest request = new QBIdRequest();
        IDCenterIdStruct idStruct = new IDCenterIdStruct();//账户ID
        Map<Integer, IDCenterTokenStruct> tokens = new HashMap<>();
        IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();//验证信息

        LoginInfoManager manager = null;
        if (ELoginPlatform.WX == from) {//微信登录
            manager = WxInfoManager.getInstance();

            idStruct.sId = manager.openID;
            // The ID type is 2 for WeChat and 4 for QQ Connect. These are different codes from the
            // token-map keys below.
            idStruct.eType = 2;
            tokenStruct.sToken = manager.accessToken;
            tokenStruct.sAppID = manager.appId;
            tokenStruct.sOpenID = manager.openID;
            // The map key is the token type. It uses the same codes as iTokenType in
            // createTokenVerifyRequest: 2 for WeChat and 7 for QQ Connect.
            tokens.put(2, tokenStruct);

        } else if (ELoginPlatform.QQOpen == from) {//QQ互联登录
            manager = QQOpenInfoManager.getInstance();

            idStruct.sId = manager.openID;
            idStruct.eType = 4;
            tokenStruct.sToken = manager.accessToken;
            tokenStruct.sAppID = manager.appId;
            tokenStruct.sOpenID = manager.openID;
            tokens.put(7, tokenStruct);
        }

        request.stId = idStruct;
        request.mapTokens = tokens;
        // The signature comes from whichever platform manager was chosen above.
        request.sSignature = manager.signature;
        // The push ID fields are always read from WxInfoManager, even when from is QQOpen.
        request.strPushId = WxInfoManager.getInstance().pushId;
        request.strPushIdExtra = WxInfoManager.getInstance().pushIdExtra;

        return request;
    }

    private static WXCombineCheckRequest createWXCombineCheckRequest() {

        WXCombineCheckRequest request = new WXCombineCheckRequest();
        request.sOpenid = WxInfoManager.getInstance().openID;

        return request;
    }

    private static ReportInformation createReportInformation(ELoginPlatform from) {
        // Uses the same ID and token-map layout as createQBIdRequest: eType 2 with key 2 for WX,
        // and eType 4 with key 7 for QQOpen.
        ReportInformation information = new ReportInformation();
        IDCenterIdStruct idStruct = new IDCenterIdStruct();//账户ID
        Map<Integer, IDCenterTokenStruct> tokens = new HashMap<>();
        IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();//验证信息

        LoginInfoManager manager = null;
        if (ELoginPlatform.WX == from) {//微信登录
            manager = WxInfoManager.getInstance();

            idStruct.sId = manager.openID;
            idStruct.eType = 2;
            tokenStruct.sToken = manager.accessToken;
            tokenStruct.sAppID = manager.appId;
            tokenStruct.sOpenID = manager.openID;
            tokens.put(2, tokenStruct);

        } else if (ELoginPlatform.QQOpen == from) {//QQ互联登录
            manager = QQOpenInfoManager.getInstance();

            idStruct.sId = manager.openID;
            idStruct.eType = 4;
            tokenStruct.sToken = manager.accessToken;
            tokenStruct.sAppID = manager.appId;
            tokenStruct.sOpenID = manager.openID;
            tokens.put(7, tokenStruct);
        }
        information.stId = idStruct;
        information.mapTokens = tokens;

        return information;

    }

    private static TokenVerifyRequest createTokenVerifyRequest(ELoginPlatform from) {
        // Sends the token as flat fields rather than in a token map. from must be WX or QQOpen,
        // because manager is read after the branch.
        TokenVerifyRequest request = new TokenVerifyRequest();

        LoginInfoManager manager = null;
        if (ELoginPlatform.WX == from) {//微信登录
            manager = WxInfoManager.getInstance();
            request.iTokenType = 2;//TokenType_Wx
        } else if (ELoginPlatform.QQOpen == from) {//QQ互联登录
            manager = QQOpenInfoManager.getInstance();
            request.iTokenType = 7;//TokenType_QQOpen
        }

        request.sAppID = manager.appId;
        request.sId = manager.openID;
        request.sToken = manager.accessToken;
        return request;
    }

    private static WXAuthRequest createWXAuthRequest(String code) {
        WXAuthRequest request = new WXAuthRequest();
        // The app ID is read from the WeChat manager when the packet is built, not when it is
        // sent.
        request.sAppID = WxInfoManager.getInstance().appId;
        request.sCode = code;
        return request;
    }

    private static WXRefreshRequest createWXRefreshRequest() {
        WXRefreshRequest request = new WXRefreshRequest();
        request.sAppID = WxInfoManager.getInstance().appId;
        // Both values come from the WeChat manager's current state, so a refresh reply that
        // replaces refreshToken changes what the next call sends.
        request.sRefreshToken = WxInfoManager.getInstance().refreshToken;
        return request;
    }

    private static CaptchaReq createCaptchaReq(ELoginPlatform from) {
        // Uses the same ID and token-map layout as createQBIdRequest, plus the phone number that
        // the captcha is requested for.
        CaptchaReq request = new CaptchaReq();

        IDCenterIdStruct idStruct = new IDCenterIdStruct();//账户ID
        Map<Integer, IDCenterTokenStruct> tokens = new HashMap<>();
        IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();//验证信息

        LoginInfoManager manager = null;
        if (ELoginPlatform.WX == from) {//微信登录
            manager = WxInfoManager.getInstance();

            idStruct.sId = manager.openID;
            idStruct.eType = 2;
            tokenStruct.sToken = manager.accessToken;
            tokenStruct.sAppID = manager.appId;
            tokenStruct.sOpenID = manager.openID;
            tokens.put(2, tokenStruct);

        } else if (ELoginPlatform.QQOpen == from) {//QQ互联登录
            manager = QQOpenInfoManager.getInstance();

            idStruct.sId = manager.openID;
            idStruct.eType = 4;
            tokenStruct.sToken = manager.accessToken;
            tokenStruct.sAppID = manager.appId;
            tokenStruct.sOpenID = manager.openID;
            tokens.put(7, tokenStruct);
        }
        request.stId = idStruct;
        request.mapTokens = tokens;
        // Read from the chosen platform's manager. For example, a QQOpen request takes
        // QQOpenInfoManager.phoneNumber.
        request.sPhoneNumber = manager.phoneNumber;

        return request;
    }

    private static BindPhoneNumberReq createBindPhoneNumberReq(ELoginPlatform from) {
        BindPhoneNumberReq request = new BindPhoneNumberReq();

        IDCenterIdStruct idStruct = new IDCenterIdStruct();//账户ID
        Map<Integer, IDCenterTokenStruct> tokens = new HashMap<>();
        IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();//验证信息

        LoginInfoManager manager = null;
        if (ELoginPlatform.WX == from) {//微信登录
            manager = WxInfoManager.getInstance();

            idStruct.sId = manager.openID;
            idStruct.eType = 2;
            tokenStruct.sToken = manager.accessToken;
            tokenStruct.sAppID = manager.appId;
            tokenStruct.sOpenID = manager.openID;
            tokens.put(2, tokenStruct);

        } else if (ELoginPlatform.QQOpen == from) {//QQ互联登录
            manager = QQOpenInfoManager.getInstance();

            idStruct.sId = manager.openID;
            idStruct.eType = 4;
            tokenStruct.sToken = manager.accessToken;
            tokenStruct.sAppID = manager.appId;
            tokenStruct.sOpenID = manager.openID;
            tokens.put(7, tokenStruct);
        }
        request.stId = idStruct;
        request.mapTokens = tokens;
        // The captcha and phone number are taken together from one manager, so they must belong to
        // the same platform's session.
        request.sCaptcha = manager.captcha;
        request.sPhoneNumber = manager.phoneNumber;

        return request;
    }

    private static ReportQBGUIDReq createReportQBGUIDReq(ELoginPlatform from) {
        // The account-type codes here follow their own numbering, 3 for WeChat and 2 for QQ
        // Connect, separate from the token types used by the ID-center requests.
        ReportQBGUIDReq request = new ReportQBGUIDReq();

        AIAcctInfo acctInfo = new AIAcctInfo();
        LoginInfoManager manager = null;
        if (from == ELoginPlatform.WX) {
            manager = WxInfoManager.getInstance();
            acctInfo.eAcctType = 3;//TYPE_WX_OPENID
        } else if (from == ELoginPlatform.QQOpen) {
            manager = QQOpenInfoManager.getInstance();
            acctInfo.eAcctType = 2;//TYPE_QQOPEN_QQ
        }
        acctInfo.strAcctAppId = manager.appId;
        acctInfo.strAcctId = manager.openID;

        request.acctInfo = acctInfo;
        // The GUID reported is the one held by the chosen platform's manager.
        request.qbGUID = manager.qbGuid;
        return request;
    }

    //============================ WUP响应解析 =====================================

    public static void dispatchQBIdResponse(byte[] data, int from) {
        // Here from is an int: 0 means WeChat and 1 means QQ Connect. Any other value still
        // decodes the reply but stores nothing.
        QBIdResponse response = null;
        try {
            UniPacket pack = decodePacket(data);
            // If decodePacket returned null, this call throws. The catch below then absorbs it,
            // and no manager field is changed.
            response = (QBIdResponse) pack.get("stRsp");

            IDCenterResponseHeader header = response.stRspHeader;
            IDCenterQBIdStruct qbIdStruct = response.stQBId;//服务器返回的QBID
            int state = response.iIdState;
            String phoneNumber = response.sPhoneNumber;

            if (from == 0) {//微信登录
                // The returned QB ID is stored as tvsID, and the header code as idCenterCode, on
                // the manager for the platform selected by from.
                WxInfoManager.getInstance().tvsID = qbIdStruct.sQBId;
                WxInfoManager.getInstance().idCenterCode = header.iCode;
            } else if (from == 1) {//QQ互联登录
                QQOpenInfoManager.getInstance().tvsID = qbIdStruct.sQBId;
                QQOpenInfoManager.getInstance().idCenterCode = header.iCode;
            }

        } catch (Exception e) {
            // Catches decode, cast and null-field failures alike, and only prints them.
            e.printStackTrace();
        }
    }

    public static void dispatchWXCombineCheckResponse(byte[] data) {
        WXCombineCheckResponse response = null;
        try {
            UniPacket pack = decodePacket(data);
            // The cast throws ClassCastException if "stRsp" holds another type. That exception,
            // like a failed decode, ends in the catch below.
            response = (WXCombineCheckResponse) pack.get("stRsp");

            int state = response.iState;
            String qq = response.sQQ;
            IDCenterResponseHeader header = response.stRspHeader;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchTokenVerifyResponse(byte[] data, int from) {
        // For WeChat (from 0) only the header code is stored. For QQ Connect (from 1) the tokenOk
        // flag is stored as well.
        TokenVerifyResponse response = null;
        try {
            UniPacket pack = decodePacket(data);
            response = (TokenVerifyResponse) pack.get("stRsp");

            int tokenOk = response.iTokenOk;//是否能使用这个token换取服务
            IDCenterResponseHeader header = response.stRspHeader;
            int code = header.iCode;//TVS错误码
            String sErrString = header.sErrMessage;

            if (from == 0) {//微信登录
                WxInfoManager.getInstance().idCenterCode = header.iCode;
            } else if (from == 1) {//QQ互联登录
                QQOpenInfoManager.getInstance().idCenterCode = header.iCode;
                QQOpenInfoManager.getInstance().tokenOk = response.iTokenOk;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchWXAuthResponse(byte[] data) {
        // Overwrites the WeChat access token, openID, refresh token and expiry with the reply's
        // values. If the header is missing, these fields are already written before header.iCode
        // throws, and idCenterCode stays unchanged.
        WXAuthResponse response = null;
        try {
            UniPacket pack = decodePacket(data);
            response = (WXAuthResponse) pack.get("stRsp");

            WxInfoManager.getInstance().accessToken = response.sAccessToken;
            WxInfoManager.getInstance().openID = response.sOpenID;
            WxInfoManager.getInstance().refreshToken = response.sRefreshToken;
            WxInfoManager.getInstance().expireTime = response.iExpire;

            IDCenterResponseHeader header = response.stRspHeader;
            WxInfoManager.getInstance().idCenterCode = header.iCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchWXRefreshResponse(byte[] data) {
        // Applies the same updates as dispatchWXAuthResponse. Because refreshToken is replaced,
        // the next createWXRefreshRequest sends the new value.
        WXRefreshResponse response = null;
        try {
            UniPacket pack = decodePacket(data);
            response = (WXRefreshResponse) pack.get("stRsp");

            WxInfoManager.getInstance().accessToken = response.sAccessToken;
            WxInfoManager.getInstance().openID = response.sOpenID;
            WxInfoManager.getInstance().refreshToken = response.sRefreshToken;
            WxInfoManager.getInstance().expireTime = response.iExpire;

            // 处理应答 code
            IDCenterResponseHeader header = response.stRspHeader;
            WxInfoManager.getInstance().idCenterCode = header.iCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchCaptchaRsp(byte[] data) {
        // The reply is decoded and cast to CaptchaRsp. Failures are caught and printed.
        CaptchaRsp response = null;
        try {
            UniPacket pack = decodePacket(data);
            response = (CaptchaRsp) pack.get("stRsp");

            IDCenterResponseHeader header = response.stRspHeader;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void dispatchBindPhoneNumberRsp(byte[] data) {
        // The reply is decoded and cast to BindPhoneNumberRsp. Failures are caught and printed, as
        // in the other dispatch methods.
        BindPhoneNumberRsp response = null;
        try {
            UniPacket pack = decodePacket(data);
            response = (BindPhoneNumberRsp) pack.get("stRsp");

            IDCenterResponseHeader header = response.stRspHeader;
            int iBindOK = response.iBindOK;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int dispatchReportQBGUIDRsp(byte[] data) {
        // Returns the server's retCode, or -1 when no response object was obtained. For example, a
        // failed decode gives a null pack, pack.get throws, response stays null, and the method
        // returns -1.
        ReportQBGUIDResp response = null;
        try {
            UniPacket pack = decodePacket(data);
            response = (ReportQBGUIDResp) pack.get("response");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response == null ? -1 : response.retCode;
    }

    /**
     * 解析对应请求的响应包
     *
     * @param data 响应数据
     */
    private static UniPacket decodePacket(byte[] data) {
        // The encode name is set before decode so that the reply's strings are decoded as UTF-8.
        UniPacket unipacket = new UniPacket();
        unipacket.setEncodeName("UTF-8");
        try {
            unipacket.decode(data);
            return unipacket;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when decode throws. Callers dereference the result inside their own try, so
        // this null ends in their catch block.
        return null;
    }


}
