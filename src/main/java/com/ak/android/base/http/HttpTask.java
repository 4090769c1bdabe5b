/*
 * Runs one HTTP exchange on a pool thread and reports the outcome to an optional HttpCallback. run
 * drives the attempt loop: the subclass's openConnection builds the connection, configure applies
 * the request's settings, and the status code is read. readResponse collects a 2xx body and calls
 * onSuccess. After the last attempt, run calls onError or onFailure, depending on how that attempt
 * ended.
 */
package com.ak.android.base.http;

import android.text.TextUtils;

import com.ak.android.base.util.CollectionUtils;
import com.ak.android.base.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public abstract class HttpTask implements Runnable
{

    /**
     * Optional; each callback is skipped while it is null, and all of them run on the executing
     * pool thread.
     */
    protected HttpCallback listener;

    protected HttpURLConnection connection;

    protected HttpRequest request;

    public HttpTask(HttpRequest request)
    {
        this.connection = null;
        this.request = request;
    }

    private HttpURLConnection currentConnection()
    {
        return connection;
    }

    /**
     * Wraps the stream in a GZIPInputStream only when the response's Content-Encoding is gzip,
     * compared case-insensitively; any other or missing encoding returns the raw stream.
     */
    private static InputStream openInputStream(HttpURLConnection httpUrlConnection) throws IOException
    {
        InputStream inputStream = httpUrlConnection.getInputStream();
        String contentEncoding = httpUrlConnection.getHeaderField("Content-Encoding");
        if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.equalsIgnoreCase("gzip"))
        {
            inputStream = new GZIPInputStream(inputStream);
        }
        return inputStream;
    }

    /**
     * Hands this task to the shared HttpManager, which picks a pool from the request's priority.
     */
    private void enqueue()
    {
        HttpManager manager = HttpManager.getInstance();
        manager.submit(this);
    }

    public final HttpTask setListener(HttpCallback qhHttpCallback)
    {
        listener = qhHttpCallback;
        return this;
    }

    protected HttpURLConnection configure(HttpURLConnection httpURLConnection) throws IOException
    {
        httpURLConnection.setDoInput(request.isDoInput());
        httpURLConnection.setReadTimeout(request.getReadTimeout());
        httpURLConnection.setConnectTimeout(request.getConnectTimeout());
        httpURLConnection.setInstanceFollowRedirects(true);

        // Each named header is set only when its value is non-empty, so null or "" leaves that
        // header unset.
        if (!TextUtils.isEmpty(request.getUserAgent()))
        {
        	httpURLConnection.setRequestProperty("User-Agent", request.getUserAgent());
        }

        if (!TextUtils.isEmpty(request.getCookie()))
        {
        	httpURLConnection.setRequestProperty("Cookie", request.getCookie());
        }

        if (!TextUtils.isEmpty(request.getConnection()))
        {
        	httpURLConnection.setRequestProperty("Connection", request.getConnection());
        }

        if (!TextUtils.isEmpty(request.getAcceptEncoding()))
        {
        	httpURLConnection.setRequestProperty("Accept-Encoding", request.getAcceptEncoding());
        }

        if (!TextUtils.isEmpty(request.getContentType()))
        {
        	httpURLConnection.setRequestProperty("Content-Type", request.getContentType());
        }

        // Custom headers go in last; setRequestProperty replaces an existing value, so a map entry
        // with the same name as one above wins.
        HashMap<String, String> headers = request.getHeaders();
        String key = null;
        String value = null;
        Set<String> keySet = headers.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext())
        {
            key = iterator.next();
            value = headers.get(key);
            httpURLConnection.setRequestProperty(key, value);
        }

        httpURLConnection.setAllowUserInteraction(true);
        return httpURLConnection;
    }

    /**
     * Reads the whole body into memory in 1024-byte chunks until read returns -1, decoding gzip as
     * openInputStream does. It then passes the bytes to onSuccess before returning them.
     */
    protected byte[] readResponse(HttpURLConnection httpURLConnection, int stateCode) throws IOException
    {
    	ByteArrayOutputStream responseData = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        InputStream inputStream = httpURLConnection.getInputStream();
        String contentEncoding = httpURLConnection.getHeaderField("Content-Encoding");
        if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.equalsIgnoreCase("gzip"))
        {
            inputStream = new GZIPInputStream(inputStream);
        }
        if (inputStream != null)
        {
            try
            {
                do
                {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1)
                    {
                        break;
                    }
                    responseData.write(buffer, 0, bytesRead);
                } while (true);
            }
            finally
            {
                CollectionUtils.release(inputStream);
                CollectionUtils.release(responseData);
            }
        }

        byte[] data = responseData.toByteArray();
        if (listener != null)
        {
            listener.onSuccess(stateCode, data);
        }

        return data;
    }

    public final HttpRequest getRequest()
    {
        return request;
    }

    protected abstract HttpURLConnection openConnection() throws IOException;

    public void run()
    {
        // stateCode stays -1 until an attempt gets a response code.
        boolean requestSucceeded = false;
        IOException exception = null;
        int stateCode = -1;
        int retryAttempts = 0;
        do
        {
            // Only retries wait, so the first attempt starts at once; an interrupted sleep is
            // logged and the attempt goes ahead.
            if (retryAttempts > 0)
            {
                try
                {
                    Thread.sleep(request.getRetryDelay());
                }
                catch (InterruptedException e)
                {
                    Logger.logException(e);
                }
            }
            try
            {
                connection = configure(openConnection());
                stateCode = connection.getResponseCode();
                // Only 2xx counts as success; any other code leaves requestSucceeded false, and
                // the loop tries again while attempts remain.
                if (stateCode >= 200 && stateCode < 300)
                {
                	readResponse(connection, stateCode);
                    requestSucceeded = true;
                }
                // Cleared so that the final report reflects only the last attempt: getting a
                // response code, even a non-2xx one, means no error.
                exception = null;
            }
            catch (IOException e)
            {
                Logger.logException(e);
                exception = e;
                requestSucceeded = false;
            }
            finally
            {
                // Each attempt's connection is released before the next one opens its own.
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            if (requestSucceeded)
            {
                break;
            }
            // Example: retryCount 2 gives attempts with retryAttempts 0, 1 and 2; after the third,
            // 2 >= 3 fails and the loop ends, so there are three attempts and two sleeps.
            retryAttempts++;
        }
        while (request.getRetryCount() >= retryAttempts);
        // An exception on the last attempt is reported through onError, and a non-2xx response on
        // the last attempt through onFailure with its code; readResponse has already reported
        // success.
        if (exception != null)
        {
            if (listener != null)
            {
                listener.onError(this, exception, exception.toString());
            }
        }
        else if (!requestSucceeded && listener != null)
        {
            listener.onFailure(stateCode);
        }
    }
}
