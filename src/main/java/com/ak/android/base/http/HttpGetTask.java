/*
 * Sends a GET for an HttpRequest: openConnection turns any non-empty body into a query string on
 * the URL, and configure sets the method before HttpTask's shared settings are applied.
 */
package com.ak.android.base.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class HttpGetTask extends HttpTask
{
    public HttpGetTask(HttpRequest request)
    {
        super(request);
    }

    protected final HttpURLConnection configure(HttpURLConnection httpURLConnection)
            throws IOException
    {
        httpURLConnection.setRequestMethod("GET");
        return super.configure(httpURLConnection);
    }

    protected final HttpURLConnection openConnection() throws IOException
    {
        URL url = null;
        // A non-empty body becomes the query: getUrl() "x" with body "a=1" gives "x?a=1", the
        // bytes decoded with the platform default charset.
        if (request.getBody() != null && request.getBody().length > 0)
        {
            url = new URL((new StringBuilder()).append(request.getUrl())
                    .append("?").append(new String(request.getBody()))
                    .toString());
        }
        else
        {
            url = new URL(request.getUrl());
        }
        return url.getProtocol().equalsIgnoreCase("HTTPS") ? (HttpsURLConnection) url
                .openConnection() : (HttpURLConnection) url.openConnection();
    }
}
