/*
 * Plain holder that bundles one QR code's state with the account and user information returned
 * alongside it.
 */
package com.tencent.ai.tvs.core.common;

import com.tencent.ai.tvs.core.account.TVSAccountInfo;
import com.tencent.ai.tvs.core.account.TVSUserInfo;

/**
 * 二维码信息类
 * 用来保存二维码状态，账户信息，用户信息
 */
public class QRCodeInfo
{
    public QRCodeState qrCodeState;
    public TVSAccountInfo accountInfo;
    public TVSUserInfo userInfo;
}
