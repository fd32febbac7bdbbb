/*
 * Public QR-code states and their conversion to and from the int codes carried in the JCE state
 * messages.
 */
package com.tencent.ai.tvs.core.common;

public enum QRCodeState
{
    /**
     * 未扫描
     */
    NOT_SCANNED,
    /**
     * 已扫描
     */
    SCANNED,
    /**
     * 已确认
     */
    SCANNED_AND_CONFIRMED,
    /**
     * 已取消
     */
    SCANNED_AND_CANCELED;

    /**
     * 转为内部使用的二维码绑定状态
     */
    public static int toInternalEnum(QRCodeState state)
    {
        // The codes are not the ordinals: SCANNED_AND_CONFIRMED has ordinal 2 but maps to 4, and
        // SCANNED_AND_CANCELED maps to 3. A null state yields 0.
        if (state != null)
        {
            switch (state)
            {
                case NOT_SCANNED:
                    return 1;
                case SCANNED:
                    return 2;
                case SCANNED_AND_CONFIRMED:
                    return 4;
                case SCANNED_AND_CANCELED:
                    return 3;
            }
        }
        return 0;
    }


    /**
     * 转为公开的二维码状态
     */
    public static QRCodeState fromInternalEnum(int bindingState)
    {
        // Inverse of toInternalEnum for 1 to 4. The value 0, or any other value, returns null, so
        // callers must null-check the result.
        switch (bindingState)
        {
            case 1:
                return NOT_SCANNED;
            case 2:
                return SCANNED;
            case 3:
                return SCANNED_AND_CANCELED;
            case 4:
                return SCANNED_AND_CONFIRMED;
            default:
                return null;
        }
    }
}
