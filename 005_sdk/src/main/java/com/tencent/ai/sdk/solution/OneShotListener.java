package com.tencent.ai.sdk.solution;

import com.tencent.ai.sdk.tr.ITrListener;

/**
 * OneShot常规模式结果回调接口
 */

public interface OneShotListener extends ITrListener {

}
