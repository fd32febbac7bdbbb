/*
 * Result callback with no value; DefaultQRCodeService.setQRCodeState reports through it.
 */
package com.tencent.ai.tvs.core.common;

/**
 * 无返回值的结果回调
 */
public interface TVSCallback
{
    void onSuccess();

    void onError(int code);
}
