/*
 * Sends a POST for an HttpRequest, writing its body into the connection during configure,
 * gzip-compressed when the request asks for it; openConnection uses the URL unchanged.
 */
package com.ak.android.base.http;

import com.ak.android.base.util.CollectionUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpPostTask extends HttpTask
{
    public HttpPostTask(HttpRequest request)
    {
        super(request);
    }

    protected final HttpURLConnection configure(HttpURLConnection httpURLConnection)
            throws IOException
    {
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoOutput(true);
        // Base settings must be applied before getOutputStream, because that call connects and
        // request properties can no longer be set afterwards; setDoOutput likewise has to come
        // before it.
        super.configure(httpURLConnection);
        // With a null or empty body nothing is written, and the connection is returned with only
        // its settings and headers applied.
        if (request.getBody() != null && request.getBody().length > 0)
        {
            OutputStream output = null;
            try
            {
                if (request.isGzipRequest())
                {
                    output = new GZIPOutputStream(httpURLConnection.getOutputStream());
                }
                else
                {
                    output = httpURLConnection.getOutputStream();
                }
                output.write(request.getBody());
                output.flush();
            }
            finally
            {
                CollectionUtils.release(output);
            }
        }
        return httpURLConnection;
    }

    protected final HttpURLConnection openConnection() throws IOException
    {
        URL url = new URL(request.getUrl());
        // The scheme is compared case-insensitively, and either branch returns the connection as
        // an HttpURLConnection.
        return url.getProtocol().equalsIgnoreCase("HTTPS") ? (HttpsURLConnection) url
                .openConnection() : (HttpURLConnection) url.openConnection();
    }
}
