/*
 * Filled by DefaultQRCodeService from the same reply as the account.
 */
package com.tencent.ai.tvs.core.account;

/**
 * 用户信息：昵称和头像
 */
public class TVSUserInfo
{
    public String nickName;
    public String headImgUrl;
}
