package com.tencent.ai.tvs.env;

/**
 * Server environment: the formal servers or the test ones.
 */
public enum ELoginEnv {
    FORMAL,
    /**
     * Only TEST switches the QR code service to its test host.
     */
    TEST
}
