/*
 * Carries everything one HTTP call needs: URL, body bytes, timeouts, retry policy, pool priority
 * and header values. HttpTask reads these when it opens, configures and retries a connection. Both
 * constructors apply the same defaults and tag the request with a random UUID. The public setters
 * and the two useShort methods return this, so calls can be chained.
 */
package com.ak.android.base.http;

import java.util.HashMap;
import java.util.UUID;

public final class HttpRequest
{
    /**
     * Milliseconds; 15000 by default, and 2000 after useShortConnectTimeout.
     */
    private int connectTimeout;

    private UUID requestId;

    private String userAgent;

    private String cookie;

    private String url;

    private int readTimeout;

    /**
     * HttpPostTask sends these bytes as the POST body, and HttpGetTask appends them after "?" as
     * the query; getBody returns this array itself.
     */
    private byte body[];

    private String connection;

    private boolean allowRetry;

    private boolean doInput;

    /**
     * Extra attempts after the first: HttpTask.run makes retryCount + 1 attempts in all, so the
     * default 0 means a single try.
     */
    private int retryCount;

    /**
     * Milliseconds HttpTask sleeps before each retry; the first attempt does not wait.
     */
    private long retryDelay;

    /**
     * Compared with HttpManager.PRIORITY_HIGH to pick a pool; the default 0 matches
     * PRIORITY_NORMAL.
     */
    private int priority;

    private String acceptEncoding;

    /**
     * When true, HttpPostTask compresses the written body with gzip; the GET path ignores it.
     */
    private boolean gzipRequest;

    /**
     * The empty default means HttpTask sets no Content-Type header, since it skips empty values.
     */
    private String contentType;

    /**
     * Read by HttpTask.configure as String keys and values; these entries are applied after the
     * named headers, so a matching key replaces them.
     */
    private HashMap headers;

    private int mode;

    /**
     * parameter must not be null, because getBytes is called on it; its bytes use the platform
     * default charset.
     */
    public HttpRequest(String url, String parameter)
    {
        this.connectTimeout = 15000;
        this.readTimeout = 15000;
        this.connection = "Keep-Alive";
        this.allowRetry = true;
        this.doInput = true;
        this.retryCount = 0;
        this.retryDelay = 5000L;
        this.priority = 0;
        this.acceptEncoding = "gzip";
        this.gzipRequest = false;
        this.contentType = "";
        this.headers = new HashMap();
        this.mode = 0;
        this.url = url;
        this.body = parameter.getBytes();
        this.requestId = UUID.randomUUID();
    }

    private HttpRequest(String url, byte[] data)
    {
        this.connectTimeout = 15000;
        this.readTimeout = 15000;
        this.connection = "Keep-Alive";
        this.allowRetry = true;
        this.doInput = true;
        this.retryCount = 0;
        this.retryDelay = 5000L;
        this.priority = 0;
        this.acceptEncoding = "gzip";
        this.gzipRequest = false;
        this.contentType = "";
        this.headers = new HashMap();
        this.mode = 0;
        this.url = url;
        this.body = data;
        this.requestId = UUID.randomUUID();
    }

    private HttpRequest setRetryDelay(long retryDelay)
    {
        this.retryDelay = retryDelay;
        return this;
    }

    private HttpRequest setUrl(String url)
    {
        this.url = url;
        return this;
    }

    private HttpRequest addHeader(String key, String value)
    {
        this.headers.put(key, value);
        return this;
    }

    /**
     * A null map is ignored and the current headers stay in place.
     */
    private HttpRequest setHeaders(HashMap headers)
    {
        if (headers != null)
        {
            this.headers = headers;
        }
        return this;
    }

    private HttpRequest setAllowRetry(boolean allowRetry)
    {
        this.allowRetry = allowRetry;
        return this;
    }

    private HttpRequest setBody(byte[] body)
    {
        this.body = body;
        return this;
    }

    private HttpRequest setMode(int mode)
    {
        this.mode = mode;
        return this;
    }

    private HttpRequest setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
        return this;
    }

    private HttpRequest setDoInput(boolean doInput)
    {
        this.doInput = doInput;
        return this;
    }

    private HttpRequest setConnection(String connection)
    {
        this.connection = connection;
        return this;
    }

    private HttpRequest setGzipRequest(boolean gzipRequest)
    {
        this.gzipRequest = gzipRequest;
        return this;
    }

    private HttpRequest setPriority(int priority)
    {
        this.priority = priority;
        return this;
    }

    private HttpRequest setCookie(String cookie)
    {
        this.cookie = cookie;
        return this;
    }

    private HttpRequest setAcceptEncoding(String acceptEncoding)
    {
        this.acceptEncoding = acceptEncoding;
        return this;
    }

    private HttpRequest setContentType(String contentType)
    {
        this.contentType = contentType;
        return this;
    }

    private boolean isAllowRetry()
    {
        return allowRetry;
    }

    private int getMode()
    {
        return mode;
    }

    private UUID getRequestId()
    {
        return requestId;
    }

    public final HttpRequest setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
        return this;
    }

    public final String getUrl()
    {
        return url;
    }

    public final int getConnectTimeout()
    {
        return connectTimeout;
    }

    public final HttpRequest useShortConnectTimeout()
    {
        connectTimeout = 2000;
        return this;
    }

    public final int getReadTimeout()
    {
        return readTimeout;
    }

    public final HttpRequest useShortReadTimeout()
    {
        readTimeout = 2000;
        return this;
    }

    public final String getUserAgent()
    {
        return userAgent;
    }

    public final String getConnection()
    {
        return connection;
    }

    public final String getCookie()
    {
        return cookie;
    }

    public final byte[] getBody()
    {
        return body;
    }

    public final boolean isDoInput()
    {
        return doInput;
    }

    public final int getRetryCount()
    {
        return retryCount;
    }

    public final long getRetryDelay()
    {
        return retryDelay;
    }

    public final int getPriority()
    {
        return priority;
    }

    public final String getAcceptEncoding()
    {
        return acceptEncoding;
    }

    public final boolean isGzipRequest()
    {
        return gzipRequest;
    }

    public final String getContentType()
    {
        return contentType;
    }

    public final HashMap getHeaders()
    {
        return headers;
    }
}
