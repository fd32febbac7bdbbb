/*
 * Kind of QR code requested, mapped to the string code sent to the service.
 */
package com.tencent.ai.tvs.qrcode;

/**
 * 二维码请求类型
 */
public enum QRCodeType
{
    UNKNOWN,
    BIND,  //绑定使用
    JOIN_RELATIONSHIP; //邀请家人使用


    /**
     * 转为内部使用的二维码请求类型码
     */
    public static String toInternalEnum(QRCodeType type)
    {
        // UNKNOWN and null both fall through to the empty string.
        if (type != null)
        {
            switch (type)
            {
                case BIND:
                    return "binding";
                case JOIN_RELATIONSHIP:
                    return "dev_relationship";
            }
        }
        return "";
    }
}
