package com.tencent.ai.tvs.qrcode.service;

import com.tencent.ai.tvs.core.common.QRCodeInfo;
import com.tencent.ai.tvs.core.common.QRCodeState;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.qrcode.QRCodeType;

/**
 * 二维码服务
 */
public interface QRCodeService
{
    /**
     * 拿到二维码状态及扫码账户
     */
    void getQRCodeStateAndAcctInfo(String productId, String dsn, QRCodeType qrCodeType, TVSCallback1<QRCodeInfo> callback);

    /**
     * 设置二维码状态
     */
    void setQRCodeState(String productId, String dsn, QRCodeType qrCodeType, QRCodeState state, TVSCallback callback);
}
