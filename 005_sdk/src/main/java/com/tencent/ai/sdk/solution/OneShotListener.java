package com.tencent.ai.sdk.solution;

import com.tencent.ai.sdk.tr.TrCallback;

/**
 * OneShot常规模式结果回调接口
 */

public interface OneShotListener extends TrCallback {

}
