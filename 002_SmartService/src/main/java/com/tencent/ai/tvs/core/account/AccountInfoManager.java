package com.tencent.ai.tvs.core.account;

import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;

/**
 * 当前登录账户
 * The account of the current login, read from the login managers: saving one platform's tokens
 * clears the other's access token, so the platform whose access token is set is the current one.
 */
public final class AccountInfoManager
{
    private static final AccountInfoManager instance = new AccountInfoManager();

    private AccountInfoManager()
    {
    }

    public static AccountInfoManager getInstance()
    {
        return instance;
    }

    /**
     * Null when no platform is logged in.
     */
    public ELoginPlatform getPlatformType()
    {
        // WX is checked first, so if both access tokens are set the WX manager wins.
        if (!isEmpty(WxInfoManager.getInstance().accessToken))
        {
            return ELoginPlatform.WX;
        }
        if (!isEmpty(QQOpenInfoManager.getInstance().accessToken))
        {
            return ELoginPlatform.QQOpen;
        }
        return null;
    }

    public String getAppID()
    {
        // Returns null both when no platform is logged in and when the current manager's appId is
        // null.
        LoginInfoManager manager = current();
        return manager == null ? null : manager.appId;
    }

    public String getOpenID()
    {
        LoginInfoManager manager = current();
        return manager == null ? null : manager.openID;
    }

    private LoginInfoManager current()
    {
        ELoginPlatform platform = getPlatformType();
        if (platform == null)
        {
            return null;
        }
        return platform == ELoginPlatform.WX ? WxInfoManager.getInstance() : QQOpenInfoManager.getInstance();
    }

    private static boolean isEmpty(String s)
    {
        // Empty counts the same as null, so a cleared token reads as logged out.
        return s == null || s.length() == 0;
    }
}
