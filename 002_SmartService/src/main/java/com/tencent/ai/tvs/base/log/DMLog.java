package com.tencent.ai.tvs.base.log;

import com.tencent.ai.sdk.utils.LogUtils;

/**
 * 日志入口，输出到 SDK 的 LogUtils
 */
public final class DMLog
{
    private DMLog()
    {
    }

    public static void pv(String tag, String msg)
    {
        LogUtils.v(tag, msg);
    }

    /**
     * Starts an info entry; err adds a code and a message, log writes it.
     */
    public static Entry i(String tag)
    {
        return new Entry(tag);
    }

    public static final class Entry
    {
        private final String tag;
        private final StringBuilder text = new StringBuilder();

        private Entry(String tag)
        {
            this.tag = tag;
        }

        /**
         * Appends without a separator, so calling err twice runs the two messages together.
         */
        public Entry err(int code, String msg)
        {
            text.append("err ").append(code).append(": ").append(msg);
            return this;
        }

        /**
         * Nothing is written until log is called; an entry with no err logs an empty message.
         */
        public void log()
        {
            LogUtils.i(tag, text.toString());
        }
    }
}
