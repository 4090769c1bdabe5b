/*
 * Runs on a background thread from EventReporter.startCacheCleanup: drops expired cache files,
 * then resends each remaining cached report and deletes its file.
 */
package com.ak.android.engine.log;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 遍历缓存目录记录的log日志，并尝试上报 超过5天的日志直接删除
 * 
 */
final class CachedLogUploader implements Runnable {

	@Override
	public final void run() {
		try {
			//清除过期缓存，5天
			LogCacheStore.clearExpired();
			
			//从cache目录缓存上报
			Logger.logTrace("try upload all cached logs");
			ArrayList<JSONObject> list = LogCacheStore.loadAllCached();
			for(JSONObject obj:list){
		    	// Resending with the stored time means a repeat failure is saved again under the
		    	// same 'log'+time file name.
		    	EventReporter.upload(obj.getString("url"),obj.getString("param"), obj.getLong("time"), obj.getBoolean("isPost"));
		    	LogCacheStore.deleteCacheFile(AppContext.getContext(), obj.getString("name"));
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
