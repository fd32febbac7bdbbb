package com.tencent.ai.tvs.qrcode.util;

/**
 * 二维码 URL 请求结果监听
 */
public interface QRHttpListener
{
    /**
     * 成功：type 为 HTTP 状态码，msg 为应答正文（String）
     */
    void onSuccess(int type, Object msg);

    /**
     * 失败：type 为 HTTP 状态码（无应答时为 -1），msg 为错误描述
     */
    void onError(int type, Object msg);
}
