/*
 * Result callback with a value; getQRCodeStateAndAcctInfo delivers a QRCodeInfo through it.
 */
package com.tencent.ai.tvs.core.common;

/**
 * 带一个返回值的结果回调
 */
public interface TVSCallback1<T>
{
    void onSuccess(T result);

    void onError(int code);
}
