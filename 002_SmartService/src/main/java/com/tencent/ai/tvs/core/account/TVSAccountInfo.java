/*
 * Plain holder for the confirmed account; DefaultQRCodeService fills it field by field from the QR
 * code state reply.
 */
package com.tencent.ai.tvs.core.account;

/**
 * 账户信息：扫码确认的账户
 */
public class TVSAccountInfo
{
    public String clientId;
    public String acctType;
    public String appId;
    public String openId;
    public String accessToken;
    public String refreshToken;
    public String tvsId;
    public String expireTime;
    public String productId;
    public String dsn;
}
