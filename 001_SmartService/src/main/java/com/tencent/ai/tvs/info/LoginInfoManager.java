/*
 * Holds login, binding and push state as public mutable fields of an abstract base, which declares
 * no methods of its own.
 */
package com.tencent.ai.tvs.info;

public abstract class LoginInfoManager {

    public String accessToken = ""; // 绑定access_token
    public String refreshToken = ""; // 绑定refresh_token
    public int idCenterCode;
    public String openID = "";  // 对应服务器来的finder_openid 用户身份标识
    public String signature; // 本地对其它数据做的签名，防篡改
    public String pushId; // pushid

    public String pushIdExtra; //极光推送的注册id

    public String phoneNumber;
    public String captcha; // 验证码

    /**
     * Starts at zero, as do idCenterCode and tokenOk.
     */
    public long expireTime = 0;

    public String scope;
    public String tvsID;
    public String type; // 绑定类型
    public String appId;
    /**
     * Nothing in this class ever sets it, so it stays 0 until other code assigns it.
     */
    public int tokenOk = 0;
    public String qbGuid; // 对应服务器来的finder_unionid

}
