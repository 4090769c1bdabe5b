/*
 * Listens to a GET upload and, on failure or error, hands its URL, param and time to
 * LogCacheStore.save with isPost false for a later retry.
 */
package com.ak.android.engine.log;

import com.ak.android.base.http.HttpCallback;
import com.ak.android.base.http.HttpTask;

/**
 * GetUploadCallback
 * GET上报回调，上报失败时将事件记录到本地，供之后再上报
 */
final class GetUploadCallback implements HttpCallback {

    final boolean enabled;
    final long time;
    final String url;
    final String param;

    GetUploadCallback(String url,String param,long time) {
		this.enabled = true;
		this.url = url;
		this.param = param;
		this.time = time;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFailure(int code) {
    	// LogCacheStore.save writes nothing for an empty param, so GET tracking URLs sent with ''
    	// are not cached.
    	if(enabled){
    		LogCacheStore.save(url,param, time,false);
    	}
    }

    @Override
    public final void onSuccess(int code, byte[] data) {
    }

    @Override
    public final void onError(HttpTask task, Exception exception, String message) {
    	if(enabled){
    		LogCacheStore.save(this.url,param, time,false);
    	}
    }
}
