/*
 * Stand-in for the maker's account servers (the DobbyIDCenter and DobbyAcctMap WUP servants), a sign-in
 * service, not rebuilt. In process: QRomComponentWupManager hands it each encoded request packet and it
 * returns the encoded reply. Every answer is computed from the request: the WeChat code is exchanged for an
 * open id and tokens derived from it, ids come from what was sent, and a request whose code, token or
 * captcha does not check out gets an error code (IDCenter header iCode 400 bad request, 401 refused,
 * 403 wrong captcha, 404 unknown; AcctMap retCode -1). A packet it cannot read throws.
 * derive() is the one-way function that the WeChat and QQ stand-ins also use for the codes and tokens
 * their apps hand out, so this server can check them.
 */
package stubs.server;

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

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountServer {

    private static final int TOKEN_WX = 2;
    private static final int TOKEN_QQOPEN = 7;
    private static final int EXPIRE_SECONDS = 7200;

    /** Issued WeChat tokens: token to open id. */
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
    /** Captchas sent, by id and phone number; phone numbers bound, by id. */
    private static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> phones = new ConcurrentHashMap<String, String>();
    private static final AtomicInteger generation = new AtomicInteger();

    private AccountServer() {
    }

    /** 32 upper-case hex digits from the parts. */
    public static String derive(String... parts) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.join("\n", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02X", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] handle(byte[] request) {
        UniPacket in = new UniPacket();
        in.decode(request);
        UniPacket out = new UniPacket();
        out.setServantName(in.getServantName());
        out.setFuncName(in.getFuncName());
        Object arg = "DobbyAcctMap".equals(in.getServantName()) ? in.get("request") : in.get("stReq");
        if (arg == null) {
            throw new IllegalArgumentException("no argument in " + in.getServantName() + "." + in.getFuncName());
        }
        switch (in.getServantName() + "." + in.getFuncName()) {
            case "DobbyIDCenter.getQBId":
            case "DobbyIDCenter.retrieveQBId":
                out.put("stRsp", qbId((QBIdRequest) arg));
                break;
            case "DobbyIDCenter.report":
                // The report is taken without an answer.
                break;
            case "DobbyIDCenter.checkNeedCombine":
                out.put("stRsp", combineCheck((WXCombineCheckRequest) arg));
                break;
            case "DobbyIDCenter.tokenVerify":
                out.put("stRsp", tokenVerify((TokenVerifyRequest) arg));
                break;
            case "DobbyIDCenter.wxAuth":
                out.put("stRsp", wxAuth((WXAuthRequest) arg));
                break;
            case "DobbyIDCenter.wxRefresh":
                out.put("stRsp", wxRefresh((WXRefreshRequest) arg));
                break;
            case "DobbyIDCenter.getCaptcha":
                out.put("stRsp", captcha((CaptchaReq) arg));
                break;
            case "DobbyIDCenter.bindPhoneNumber":
                out.put("stRsp", bindPhoneNumber((BindPhoneNumberReq) arg));
                break;
            case "DobbyAcctMap.reportQBGUID":
                out.put("response", reportQBGUID((ReportQBGUIDReq) arg));
                break;
            default:
                throw new IllegalArgumentException("unknown call " + in.getServantName() + "." + in.getFuncName());
        }
        return out.encode();
    }

    private static IDCenterResponseHeader header(int code, String message) {
        return new IDCenterResponseHeader(code, message);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean tokenValid(int tokenType, String appId, String openId, String token) {
        if (empty(openId) || empty(token)) {
            return false;
        }
        if (tokenType == TOKEN_WX) {
            return openId.equals(accessTokens.get(token));
        }
        return tokenType == TOKEN_QQOPEN && !empty(appId) && token.equals(derive("qq-token", appId, openId));
    }

    /** 200 when the id's token (key 2 for id type 2, key 7 for id type 4) checks out. */
    private static IDCenterResponseHeader check(IDCenterIdStruct id, Map<Integer, IDCenterTokenStruct> tokens) {
        if (empty(id.sId) || (id.eType != 2 && id.eType != 4)) {
            return header(400, "bad id");
        }
        IDCenterTokenStruct token = tokens.get(id.eType == 2 ? TOKEN_WX : TOKEN_QQOPEN);
        if (token == null || !id.sId.equals(token.sOpenID)
                || !tokenValid(id.eType == 2 ? TOKEN_WX : TOKEN_QQOPEN, token.sAppID, token.sOpenID, token.sToken)) {
            return header(401, "token refused");
        }
        return header(200, "");
    }

    private static QBIdResponse qbId(QBIdRequest request) {
        QBIdResponse response = new QBIdResponse();
        response.stRspHeader = check(request.stId, request.mapTokens);
        response.stQBId = new IDCenterQBIdStruct(response.stRspHeader.iCode == 200
                ? derive("tvs", String.valueOf(request.stId.eType), request.stId.sId) : "");
        String phone = phones.get(request.stId.sId);
        response.sPhoneNumber = phone == null ? "" : phone;
        return response;
    }

    private static WXCombineCheckResponse combineCheck(WXCombineCheckRequest request) {
        WXCombineCheckResponse response = new WXCombineCheckResponse();
        boolean known = !empty(request.sOpenid) && accessTokens.containsValue(request.sOpenid);
        response.stRspHeader = known ? header(200, "") : header(404, "unknown open id");
        return response;
    }

    private static TokenVerifyResponse tokenVerify(TokenVerifyRequest request) {
        TokenVerifyResponse response = new TokenVerifyResponse();
        response.stRspHeader = empty(request.sId) ? header(400, "no id") : header(200, "");
        response.iTokenOk = tokenValid(request.iTokenType, request.sAppID, request.sId, request.sToken) ? 1 : 0;
        return response;
    }

    private static WXAuthResponse wxAuth(WXAuthRequest request) {
        WXAuthResponse response = new WXAuthResponse();
        if (empty(request.sAppID) || !request.sCode.equals(derive("wx-code", request.sAppID))) {
            response.stRspHeader = header(401, "code refused");
            return response;
        }
        String openId = derive("wx-openid", request.sCode);
        String refreshToken = derive("wx-refresh", openId);
        refreshTokens.put(refreshToken, openId);
        response.stRspHeader = header(200, "");
        response.sOpenID = openId;
        response.sRefreshToken = refreshToken;
        response.sAccessToken = issueAccessToken(openId);
        response.iExpire = EXPIRE_SECONDS;
        response.sScope = "snsapi_userinfo";
        response.sUnionID = derive("wx-union", openId);
        return response;
    }

    private static WXRefreshResponse wxRefresh(WXRefreshRequest request) {
        WXRefreshResponse response = new WXRefreshResponse();
        String openId = refreshTokens.get(request.sRefreshToken);
        if (openId == null) {
            response.stRspHeader = header(401, "refresh token refused");
            return response;
        }
        response.stRspHeader = header(200, "");
        response.sOpenID = openId;
        response.sRefreshToken = request.sRefreshToken;
        response.sAccessToken = issueAccessToken(openId);
        response.iExpire = EXPIRE_SECONDS;
        response.sScope = "snsapi_userinfo";
        return response;
    }

    private static String issueAccessToken(String openId) {
        String token = derive("wx-access", openId, String.valueOf(generation.incrementAndGet()));
        accessTokens.put(token, openId);
        return token;
    }

    private static CaptchaRsp captcha(CaptchaReq request) {
        CaptchaRsp response = new CaptchaRsp();
        response.stRspHeader = check(request.stId, request.mapTokens);
        if (response.stRspHeader.iCode == 200) {
            if (!request.sPhoneNumber.matches("\\d{5,15}")) {
                response.stRspHeader = header(400, "bad phone number");
            } else {
                // Sent by text message to the phone: six digits derived from the id and the number.
                String digits = String.valueOf(Long.parseLong(derive("captcha", request.stId.sId, request.sPhoneNumber)
                        .substring(0, 8), 16) % 1000000);
                captchas.put(request.stId.sId + "|" + request.sPhoneNumber, digits);
            }
        }
        return response;
    }

    private static BindPhoneNumberRsp bindPhoneNumber(BindPhoneNumberReq request) {
        BindPhoneNumberRsp response = new BindPhoneNumberRsp();
        response.stRspHeader = check(request.stId, request.mapTokens);
        if (response.stRspHeader.iCode == 200) {
            String sent = captchas.get(request.stId.sId + "|" + request.sPhoneNumber);
            if (sent != null && sent.equals(request.sCaptcha)) {
                captchas.remove(request.stId.sId + "|" + request.sPhoneNumber);
                phones.put(request.stId.sId, request.sPhoneNumber);
                response.iBindOK = 1;
            } else {
                response.stRspHeader = header(403, "wrong captcha");
            }
        }
        return response;
    }

    private static ReportQBGUIDResp reportQBGUID(ReportQBGUIDReq request) {
        ReportQBGUIDResp response = new ReportQBGUIDResp();
        if (empty(request.acctInfo.strAcctId) || empty(request.qbGUID)) {
            response.retCode = -1;
            response.errMsg = "no account or guid";
        }
        return response;
    }
}
