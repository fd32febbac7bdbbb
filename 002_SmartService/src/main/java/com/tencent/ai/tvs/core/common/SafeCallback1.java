/*
 * Generic counterpart of SafeCallback: it passes the result value through unchanged and guards
 * TVSCallback1 handlers in the same way.
 */
package com.tencent.ai.tvs.core.common;

import com.tencent.ai.tvs.base.log.DMLog;

/**
 * Forwards to the wrapped callback; a null callback is skipped and what it throws is logged.
 */
public class SafeCallback1<T> implements TVSCallback1<T>
{
    /**
     * May be null; each method then does nothing.
     */
    private final TVSCallback1<T> callback;

    public SafeCallback1(TVSCallback1<T> callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T result)
    {
        try
        {
            if (callback != null)
            {
                callback.onSuccess(result);
            }
        }
        catch (RuntimeException e)
        {
            // onSuccess has no result code, so -1 fills the code slot of the log entry.
            DMLog.i("SafeCallback1").err(-1, "onSuccess threw " + e).log();
        }
    }

    @Override
    public void onError(int code)
    {
        try
        {
            if (callback != null)
            {
                callback.onError(code);
            }
        }
        catch (RuntimeException e)
        {
            // The code that was being reported is logged with the exception, so it is not lost.
            DMLog.i("SafeCallback1").err(code, "onError threw " + e).log();
        }
    }
}
