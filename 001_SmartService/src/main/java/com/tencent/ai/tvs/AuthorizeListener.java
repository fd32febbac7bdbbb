/*
 * Callback pair for authorization requests: onSuccess reports a request type, onError a response
 * code.
 */
package com.tencent.ai.tvs;

public interface AuthorizeListener {
    int AUTH_TYPE = 0;
    int REFRESH_TYPE = 1;
    int WX_TVSIDRECV_TYPE = 2;
    int QQOPEN_TVSIDRECV_TYPE = 3;
    int TOKENVERIFY_TYPE = 4;

    void onSuccess(int reqType);

    void onError(int respCode);
}
