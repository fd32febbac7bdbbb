package com.tencent.ai.tvs.env;

/**
 * Login platform. The ordinal is sent as the WUP request type (0 WX, 1 QQOpen), so the order is
 * fixed.
 */
public enum ELoginPlatform {
    /**
     * AccountInfoManager checks WX before QQOpen when both access tokens are set.
     */
    WX,
    QQOpen
}
