/*
 * Model that loads its data with a single POST built from the subclass's URL and parameter string.
 * ModelHttpCallback receives the result on a pool thread and stores convert's output in mResponse.
 * It then calls onLoadSuccess or onLoadFailed, which clear the loading flag and notify listeners.
 */
package com.ak.android.base.model;

import com.ak.android.base.http.HttpManager;
import com.ak.android.base.http.HttpPostTask;
import com.ak.android.base.http.HttpRequest;

public abstract class HttpModel extends BaseModel
{
    protected HttpPostTask mQHHttpPost;

    /**
     * Set by ModelHttpCallback, which is why it is package-visible; isDataLoaded is true once it
     * is non-null.
     */
    Object mResponse;

    private boolean isLoadingData = false;

    protected abstract Object convert(byte[] data);

    protected abstract String getRequestParam();

    protected abstract String getRequestUrl();

    public Object getResponse()
    {
        return mResponse;
    }

    public boolean isDataLoaded()
    {
        return mResponse != null;
    }

    public boolean isLoadingData()
    {
        return isLoadingData;
    }

    public void loadData()
    {
        super.loadData();
        HttpRequest request = new HttpRequest(getRequestUrl(), getRequestParam());
        // Zero retries, so exactly one attempt.
        request.setRetryCount(0);
        mQHHttpPost = new HttpPostTask(request);
        mQHHttpPost.setListener(new ModelHttpCallback(this));
        // Start is notified and the flag set before the submit, because the request runs on an
        // HttpManager pool thread and its load callbacks may arrive before this method returns.
        notifyModelLoadStart();
        isLoadingData = true;
        HttpManager.getInstance().submit(mQHHttpPost);
    }

    public void onLoadFailed(int errorCode, String errorMsg, Exception exception)
    {
        isLoadingData = false;
        notifyModelLoadFailed(errorCode, errorMsg, exception);
    }

    public void onLoadSuccess(Object obj)
    {
        isLoadingData = false;
        notifyModelLoadSuccess();
    }
}
