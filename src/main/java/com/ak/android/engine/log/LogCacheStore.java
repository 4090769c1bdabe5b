package com.ak.android.engine.log;

import android.content.Context;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.FileUtils;
import com.ak.android.base.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Manages the file cache of reports that failed to upload, so they can be
 * uploaded later
 */
public final class LogCacheStore {

    /**
     * Cache Folder Name
     */
    private static final String cacheDirName = "LogCache";

    /**
     * Cache File Prefix
     */
    private static final String filePrefix = "log";

    /**
     * Create cache file
     * 
     * @param context
     * @param fileName
     * @return the created file, or null if context or fileName is missing
     * @throws IOException
     */
    private static File createCacheFile(Context context, String fileName) throws IOException {
		// Returns null when context or name is missing. An existing file of the same name is
		// deleted first, so a second save with the same time replaces the earlier entry.
		File file = null;
		if (context != null && !TextUtils.isEmpty(fileName)) {
	    	String filePath = context.getFilesDir().getAbsolutePath() + File.separator 
	    			+ cacheDirName + File.separator + fileName;
	    	file = new File(filePath);
	    	if (file.exists()) {
	    		file.delete();
	    	}
	    	file.getParentFile().mkdirs();
	    	file.createNewFile();
		}
		return file;
    }

    /**
     * load all cached logs
     * 
     * @return list of cached log JSON objects
     */
    public static ArrayList loadAllCached() {
		// Files with empty content are skipped. A file that fails to read or parse ends the scan,
		// and the entries read so far are returned.
		ArrayList result = new ArrayList();
		try {
			String dirPath = AppContext.getContext().getFilesDir()
				.getAbsolutePath()
				+ File.separator + cacheDirName + File.separator;				
			File dirFile = new File(dirPath);
			if (dirFile.isDirectory()) {
				File[] files = dirFile.listFiles();
				for (File file : files) {
					if (file != null && file.exists()) {
						String fileContent = FileUtils.readFileToString(file);
						if (!TextUtils.isEmpty(fileContent)) {
							result.add(new JSONObject(fileContent));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }

    /**
     * 将数据存储到本地
     * 
     * @param url
     * @param param
     * @param time
     * @param isPost
     */
    public static void save(String url, String param, long time, boolean isPost) {
		try {
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
	
	    		// Each entry gets its own file, "log" followed by the time, holding JSON with
	    		// name, time, url, param and isPost. loadAllCached and CachedLogUploader read
	    		// these keys back.
	    		String fileName = filePrefix + String.valueOf(time);
				File file = createCacheFile(AppContext.getContext(),
						fileName);
		
				if (file != null && file.exists()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", fileName);
		
					jsonObject.put("time", time);
					jsonObject.put("url", url);					
					jsonObject.put("param", param);
					jsonObject.put("isPost", isPost);
		
					String content = jsonObject.toString();
					FileUtils.writeStringToFile(file, content);
					Logger.logTrace("cache to file " + fileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 清除缓存中过期数据
     */
    static void clearExpired() {
		try {
			Logger.logTrace("try clear old cache");				
			String dirPath = AppContext.getContext().getFilesDir()
				.getAbsolutePath()
				+ File.separator + cacheDirName + File.separator;						
			File dirFile = new File(dirPath);
			if (dirFile.isDirectory()) {
				File[] files = dirFile.listFiles();

				for (File file : files) {
					if (file != null && file.exists()) {
						String filePath = file.getAbsolutePath();
						// The text after "log" in the file name is the save time in ms. A name that
						// does not parse ends this pass, caught below.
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
    }

    /**
     * 删除缓存数据
     * 
     * @param context
     * @param fileName
     * @return whether the file was deleted
     */
    static boolean deleteCacheFile(Context context, String fileName) {
		// Returns false when context or name is missing or the file does not exist.
		if (context != null && !TextUtils.isEmpty(fileName)) {
	    	String filePath = context.getFilesDir().getAbsolutePath() + File.separator 
	    			+ cacheDirName + File.separator + fileName;
	    	File file = new File(filePath);
	    	if (file.exists()) {
				Logger.logTrace("delete file " + fileName);
				return file.delete();
	    	}
		}
		return false;
    }
}
