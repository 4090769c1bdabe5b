package com.ak.android.engine.log;

import android.content.Context;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.Logger;

import java.io.File;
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
			try {
				Logger.logTrace("try clear old cache");				
				String dirPath = AppContext.getContext().getFilesDir()
				.getAbsolutePath()
				+ File.separator + "LogCache" + File.separator;						
				
				File dirFile = new File(dirPath);
				if(dirFile.isDirectory()){
					File[] files = dirFile.listFiles();
					
					for(File file:files) {
						if (file != null && file.exists()) {
							String filePath = file.getAbsolutePath();
							// The text after "log" in the file name is parsed as the save time in ms. A
							// name that does not parse ends this pass, caught below.
							String time = file.getName().split("log")[1];
							long timestamp = Long.parseLong(time);
							// 432000000 ms is 5 days (5 × 24 × 3600 × 1000).
							if (System.currentTimeMillis() - timestamp > 432000000) {
								Logger.logTrace("清除过期日志文件：" + filePath);
								file.delete();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();				
			}
			
			//从cache目录缓存上报
			Logger.logTrace("try upload all cached logs");
			// Expiry runs first so stale entries are dropped rather than resent. Resends keep the
			// original time, so an entry that keeps failing ages out 5 days after its first save.
			ArrayList<JSONObject> list = LogCacheStore.loadAllCached();
			for(JSONObject obj:list){
		    	EventReporter.upload(obj.getString("url"),obj.getString("param"), obj.getLong("time"), obj.getBoolean("isPost"));
		    	Context context = AppContext.getContext();
		    	String fileName = obj.getString("name");
		    	if (context != null && !TextUtils.isEmpty(fileName)) {
		    		String filePath = context.getFilesDir().getAbsolutePath() + File.separator 
		    				+ "LogCache" + File.separator + fileName;
		    		File file = new File(filePath);
		    		if (file.exists()) {
		    			Logger.logTrace("delete file "+fileName);
		    			file.delete();
		    		}
		    	}
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
