/*
 * Performs one HTTP exchange per call through HttpURLConnection. request blocks and returns the
 * raw body; requestAsync runs it on a new thread and hands the text to the registered listener.
 * Before connecting, toServer may point the URL at another server. A status other than 200 is
 * raised as HttpError, which carries the status code through to the listener.
 */
package com.tencent.ai.tvs.qrcode.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 二维码 HTTP 请求
 * The system property tvs.qrcode.server (scheme://host[:port]) replaces the scheme and host of
 * every URL requested here; unset, each URL's own host stays.
 */
public final class UrlRequester
{
    public static final String SERVER_PROPERTY = "tvs.qrcode.server";
    /**
     * Used for both connecting and reading; a stalled server ends in a SocketTimeoutException
     * after 10 seconds.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final UrlRequester instance = new UrlRequester();

    /**
     * volatile, so a listener set on one thread is seen by the worker threads.
     */
    private volatile QRHttpListener listener;

    private UrlRequester()
    {
    }

    public static UrlRequester getInstance()
    {
        return instance;
    }

    /**
     * 注册请求结果监听
     */
    public void setListener(QRHttpListener listener)
    {
        this.listener = listener;
    }

    /**
     * 异步 GET：结果交给监听
     */
    public void requestAsync(final String url)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Read once, so the outcome goes to the listener that was registered when the
                // request started, even if it is replaced midway.
                QRHttpListener l = listener;
                try
                {
                    String body = new String(request(url, null), StandardCharsets.UTF_8);
                    if (l != null)
                    {
                        // The status is reported as 200 because request returns only for that
                        // status.
                        l.onSuccess(HttpURLConnection.HTTP_OK, body);
                    }
                }
                catch (IOException e)
                {
                    if (l != null)
                    {
                        // An HttpError gives its status and any other IOException gives -1; for
                        // example, a 404 arrives as onError(404, "HTTP 404 for " + url).
                        l.onError(e instanceof HttpError ? ((HttpError) e).status : -1, e.getMessage());
                    }
                }
            }
        }, "qrcode-http").start();
    }

    /**
     * 同步请求：post 为 null 时 GET，否则 POST 其内容；返回应答正文，状态码不是 200 时抛 HttpError
     */
    public static byte[] request(String url, byte[] post) throws IOException
    {
        // The URL is rewritten before the connection is opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(toServer(url)).openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // With a null body the connection stays on its default GET.
            if (post != null)
            {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = connection.getOutputStream();
                out.write(post);
                // Closing the output stream completes the request body before the status is read.
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
            {
                // The message names the URL as given, not the rewritten one.
                throw new HttpError(status, "HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read on a non-empty buffer blocks until it gets at least one byte, so the loop stops
            // only at end of stream (-1).
            for (int n; (n = in.read(buffer)) > 0; )
            {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        }
        finally
        {
            // Runs on every exit, including the HttpError path.
            connection.disconnect();
        }
    }

    private static String toServer(String url)
    {
        String server = System.getProperty(SERVER_PROPERTY);
        int hostStart = url.indexOf("://");
        // A missing or empty property, or a URL without "://", leaves the URL unchanged.
        if (server == null || server.length() == 0 || hostStart < 0)
        {
            return url;
        }
        int path = url.indexOf('/', hostStart + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * 应答状态码不是 200
     */
    public static final class HttpError extends IOException
    {
        /**
         * HTTP status code that was not 200.
         */
        public final int status;

        HttpError(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }
}
