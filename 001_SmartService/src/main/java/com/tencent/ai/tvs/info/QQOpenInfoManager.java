package com.tencent.ai.tvs.info;

/**
 * Login info of the QQ Connect account; one instance for the process.
 */
public class QQOpenInfoManager extends LoginInfoManager {
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final QQOpenInfoManager mInstance = new QQOpenInfoManager();

    private QQOpenInfoManager() {
    }

    public static QQOpenInfoManager getInstance() {
        return mInstance;
    }
}
