package com.tencent.ai.tvs.info;

/**
 * Login info of the WeChat account; one instance for the process.
 */
public class WxInfoManager extends LoginInfoManager {
    /**
     * Eager static instance, so getInstance is never null and needs no locking.
     */
    private static final WxInfoManager mInstance = new WxInfoManager();

    private WxInfoManager() {
    }

    public static WxInfoManager getInstance() {
        return mInstance;
    }
}
