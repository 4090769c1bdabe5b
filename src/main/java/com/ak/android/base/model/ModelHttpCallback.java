/*
 * Bridges HttpTask's callbacks to an HttpModel, turning status codes and errors into onLoadFailed
 * and converted bodies into onLoadSuccess.
 */
package com.ak.android.base.model;

import com.ak.android.base.http.HttpCallback;
import com.ak.android.base.http.HttpTask;

final class ModelHttpCallback implements HttpCallback
{
    final HttpModel model;

    ModelHttpCallback(HttpModel model)
    {
        this.model = model;
    }

    public final void onFailure(int stateCode)
    {
        String errorMsg = (new StringBuilder("http request stateCode:")).append(stateCode).toString();
        model.onLoadFailed(stateCode, errorMsg, null);
    }

    public final void onStart()
    {
    }

    public final void onSuccess(int stateCode, byte[] data)
    {
        // 204 No Content is reported as a failure with code 204 and the message "http request
        // stateCode:204".
        if (stateCode == 204)
        {
            String errorMsg = (new StringBuilder("http request stateCode:")).append(stateCode).toString();
            model.onLoadFailed(stateCode, errorMsg, null);
        } 
        else
        {
			model.mResponse = model.convert(data);
			// onLoadSuccess runs only when convert returns non-null, while mResponse is assigned
			// either way.
			if (model.mResponse != null)
			{
				model.onLoadSuccess(model.mResponse);
			}
        }
    }

	@Override
	public void onError(HttpTask request, Exception e, String errorMsg)
	{
		// I/O errors are reported with error code 2 and the exception's toString as the message.
		model.onLoadFailed(2, errorMsg, e);
	}
}
