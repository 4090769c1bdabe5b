/*
 * The four callbacks an HttpTask reports through. onError also passes back the task itself, along
 * with the exception and a message.
 */
package com.ak.android.base.http;

/**
 * Results of an HttpTask: onSuccess for a 2xx answer, onFailure with the last status when no
 * attempt succeeded, onError when the last attempt threw.
 */
public interface HttpCallback
{
    void onStart();

    void onSuccess(int stateCode, byte[] data);

    void onFailure(int stateCode);

    void onError(HttpTask task, Exception exception, String message);
}
