/*
 * Can stand anywhere a TVSCallback is expected, so callers need not check the callback for null or
 * guard their calls.
 */
package com.tencent.ai.tvs.core.common;

import com.tencent.ai.tvs.base.log.DMLog;

/**
 * Forwards to the wrapped callback; a null callback is skipped and what it throws is logged.
 */
public class SafeCallback implements TVSCallback
{
    /**
     * May be null; each method then does nothing.
     */
    private final TVSCallback callback;

    public SafeCallback(TVSCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            if (callback != null)
            {
                callback.onSuccess();
            }
        }
        catch (RuntimeException e)
        {
            // onSuccess has no result code, so -1 fills the code slot of the log entry.
            DMLog.i("SafeCallback").err(-1, "onSuccess threw " + e).log();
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
            DMLog.i("SafeCallback").err(code, "onError threw " + e).log();
        }
    }
}
