/*
 * Gathers device, hardware, network, telephony and installed-package details through Android
 * system services reached via AppContext, plus reads of files under /proc and /sys. Each static
 * getter stands alone, and those touching protected data first ask AppContext.checkPermission,
 * falling back to an empty string, zero or an empty result when it declines. Several identifiers
 * (device id, subscriber id, Android id, MAC, model, OS version, product, SD card path) are
 * memoized in static fields, so the lookup repeats until it yields a non-empty value.
 * getDeviceUniqueId folds three of the identifiers into one MD5 hash.
 */
package com.ak.android.base.battery;

import android.Manifest;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.CollectionUtils;
import com.ak.android.base.util.Logger;
import com.ak.android.base.util.Md5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device, network and installed-package information.
 */
public final class DeviceInfo{
	/**
	 * Codes returned by getNetworkType; NETWORK_OTHER is 5, above the generation codes, so callers
	 * should compare against the constants rather than rely on numeric order.
	 */
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_OTHER = 5;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;

	/**
	 * Accepted values for the filter argument of getInstalledPackages.
	 */
	public static final int FILTER_USER_APPS = 0;
	public static final int FILTER_SYSTEM_APPS = 1;

	/**
	 * Memo fields: the getters test them with TextUtils.isEmpty, so null and "" both mean the
	 * value must be looked up again.
	 */
	private static String cachedDeviceId = null;
	private static String cachedAndroidId = null;
	private static String cachedSubscriberId = null;
	private static String cachedMacAddress = null;
	private static String cachedExtra = null;
	private static String cachedModel = null;
	private static String cachedOsVersion = null;
	private static String cachedProduct = null;

	/**
	 * Starts as "" so the first getSdCardDevicePath call probes; after probing it can hold null,
	 * which isEmpty also treats as unset, so probing repeats on the next call.
	 */
	private static String cachedSdCardPath = "";

	/**
	 * Builds one single-key object per scan result, keyed by SSID with the BSSID as value, e.g.
	 * [{"Office":"<bssid>"}]; without the permission or with no scan results the array is empty.
	 */
	private static JSONArray getWifiScanJson()
	{
		JSONArray result = new JSONArray();
		
		if (AppContext.checkPermission("getWifiListFormatJsonArray", Manifest.permission.ACCESS_WIFI_STATE))
		{
			WifiManager wifiManager = AppContext.getWifiManager();
			List<ScanResult> scanResults = wifiManager.getScanResults();
			if (scanResults != null)
			{
				for (ScanResult scanResult : scanResults)
				{
					JSONObject item=new JSONObject();
					try
					{
						// On JSONException the empty object is still appended, so the array length
						// always equals the number of scan results.
						item.put(scanResult.SSID, scanResult.BSSID);
					}
					catch(JSONException ex)
					{
						Logger.logException(ex);
					}
					result.put(item);
				}
			}
		}
		return result;
	}	
	
	/**
	 * Returns the GSM cell id or the CDMA base station id; 0 when permission is refused, no
	 * location is known, or the location is of another type.
	 */
	private static int getCid()
	{
		int cellId = 0;
		
		TelephonyManager tm = AppContext.getTelephonyManager();
		CellLocation location = null;
		if (AppContext.checkPermission("getCid", Manifest.permission.ACCESS_COARSE_LOCATION))
		{
			location = tm.getCellLocation();
		}
		else
		{
			return cellId;
		}
		if(location != null) {
			if(location instanceof GsmCellLocation)
			{
				cellId = ((GsmCellLocation)location).getCid();
			}
			else if(location instanceof CdmaCellLocation)
			{
				cellId = (((CdmaCellLocation)location).getBaseStationId());
			}
		}
		
		return cellId;
	}	
	
	private static String getLocale()
	{
		return Locale.getDefault().toString();
	}
	
	/**
	 * Counts entries of /sys/devices/system/cpu accepted by CpuCoreFilter; a null listing or any
	 * exception yields 1.
	 */
	private static int getCpuCount() {
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuCoreFilter());
			return files == null ? 1 : files.length;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return 1;
	}	
	
	/**
	 * Takes the first line of /proc/cpuinfo and returns the text after the first colon and its
	 * following whitespace, e.g. "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1"; the split limit
	 * of 2 keeps any later colons in the value. An IOException yields "".
	 */
	private static String getCpuName()
	{
		String path = "/proc/cpuinfo";
		String datum = "";
        try (FileReader fr = new FileReader(path))
        {
			   BufferedReader reader = new BufferedReader(fr);
			   datum = reader.readLine().split(":\\s+", 2)[1];
		} 
        catch (IOException e) 
		{
        	Logger.logException(e);
		}                
        return datum;
	}

	/**
	 * Runs cat on cpu0's cpuinfo_max_freq and returns its trimmed output, normally a frequency in
	 * kHz; an IOException yields "N/A".
	 */
	private static String getCpuMaxFreq() {
		InputStream is = null;
		Process process = null;
		String ret ="";
		try {
			String result = "";
			ProcessBuilder cmd;
			String[] args = {
					"/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			process = cmd.start();
			is = process.getInputStream();

			// Each pass decodes the whole 24-byte buffer; for a short reply such as "1500000\n"
			// the unused bytes are zero, and the final trim() strips them along with the newline
			// because it removes characters up to U+0020.
			byte[] re = new byte[24];
			while (is.read(re) != -1) {
				result = result + new String(re);
			}
			ret = result.trim();
		} catch (IOException ex) {
			Logger.logException(ex);
			ret = "N/A";
		} finally {
			CollectionUtils.closeQuietly(process);
			CollectionUtils.closeQuietly(is);
		}

		return ret;
	}

	/**
	 * Parses the second token of the first /proc/meminfo line and converts kB to MB with integer
	 * division, e.g. "MemTotal: 3915712 kB" gives 3915712 / 1024 = 3823; an IOException leaves 0.
	 */
	private static long getTotalMemory() {
		String path = "/proc/meminfo";
		long totalMemorySize = 0;
		String firstLine = null;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader br = new BufferedReader(fileReader, 8192);
			firstLine = br.readLine().split("\\s+")[1];
			totalMemorySize = Integer.valueOf(firstLine).intValue();
			br.close();
		} catch (IOException e) {
		}
		return totalMemorySize / 1024;
	}
	
	/**
	 * Total size of the data partition in whole GiB, truncated: 7,000,000 blocks of 4096 bytes are
	 * 28,672,000,000 bytes, which divided by 1024 three times gives 26.
	 */
	private static long getTotalStorage()
	{
        File path = Environment.getDataDirectory();  
        StatFs stat = new StatFs(path.getPath());  
        long blockSize = stat.getBlockSize();  
        long totalBlocks = stat.getBlockCount();  
        long totalRom = totalBlocks * blockSize / 1024 / 1024 / 1024;
        return totalRom;
	}
	
	/**
	 * Reads the first line of the "cid" file in the directory found by getSdCardDevicePath, whose
	 * trailing slash lets the name be appended directly; any I/O failure yields "".
	 */
	private static String getSdCardCid()
	{
	    BufferedReader reader = null;
	    String sd = getSdCardDevicePath();
	
	    try
	    {
		    reader = new BufferedReader(new FileReader(sd + "cid"));
		    String str = reader.readLine();
		    reader.close();
		    return str;
	    }catch (FileNotFoundException ex) {	    	
	    	Logger.logException(ex);	    	
	    } catch (IOException ex) {
	    	Logger.logException(ex);
	    }
		return "";	
    }
	
	/**
	 * Same lookup as getSdCardCid but for the "name" file.
	 */
	private static String getSdCardName()
	{
	    BufferedReader reader = null;
	    String sd = getSdCardDevicePath();
	
	    try
	    {
		    reader = new BufferedReader(new FileReader(sd + "name"));
		    String str = reader.readLine();
		    reader.close();
		    return str;
	    }catch (FileNotFoundException ex) {	    	
	    	Logger.logException(ex);	    	
	    } catch (IOException ex) {
	    	Logger.logException(ex);
	    }
		return "";
    }
	
	/**
	 * Probes mmcblk0, mmcblk1 and mmcblk2 in that order; each whose device/type file reads "sd"
	 * (any case) overwrites sd, so the highest-numbered match wins, and unreadable entries are
	 * logged and skipped.
	 */
	private static String getSdCardDevicePath() {

		
		if (TextUtils.isEmpty(cachedSdCardPath)) {
			String sd = null;
			
			try (FileReader fr = new FileReader("/sys/block/mmcblk0/device/type")) {
				if (new BufferedReader(fr).readLine().toLowerCase()
						.contentEquals("sd")) {
					sd = "/sys/block/mmcblk0/device/";
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
			
			try (FileReader fr2 = new FileReader("/sys/block/mmcblk1/device/type")) {
				if (new BufferedReader(fr2).readLine().toLowerCase()
						.contentEquals("sd")) {					
					sd = "/sys/block/mmcblk1/device/";
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
			
			try (FileReader fr3 = new FileReader("/sys/block/mmcblk2/device/type")) {
				if (new BufferedReader(fr3).readLine().toLowerCase()
						.contentEquals("sd")) {					
					sd = "/sys/block/mmcblk2/device/";
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}

			cachedSdCardPath = sd;
		}

		return cachedSdCardPath;
	}

	/**
	 * On Marshmallow and later the list holds package names of running services instead of running
	 * app process names.
	 */
	private static List getRunningProcessNames() {
		List result;
		if (AppContext.isAtLeastMarshmallow()) {
			result = getRunningServicePackages();
		} else {
			List<ActivityManager.RunningAppProcessInfo> appList = AppContext
					.getActivityManager().getRunningAppProcesses();
			result = new ArrayList();
			if (appList != null) {
				for (ActivityManager.RunningAppProcessInfo itrApp : appList) {
					result.add(itrApp.processName);
				}
			}
		}

		return result;
	}

	/**
	 * Collects package names of up to 9999 running services, dropping duplicates while keeping
	 * first-seen order; contains is a linear scan, so cost grows with the square of the service
	 * count.
	 */
	private static List getRunningServicePackages() {

		List result = new ArrayList();
		List<ActivityManager.RunningServiceInfo> serviceInfos = AppContext.getActivityManager().getRunningServices(9999);
		for(int i=0;i<serviceInfos.size();i++){
			ActivityManager.RunningServiceInfo runningServiceInfo = serviceInfos.get(i);
			if (!result.contains(runningServiceInfo.service.getPackageName()))
				result.add(runningServiceInfo.service.getPackageName());
		}
		return result;
	}

	/**
	 * getRunningProcessNames already makes the same Marshmallow check, so both branches produce
	 * the same list; each entry is cast to String before being added.
	 */
	private static JSONArray getRunningProcessesJson() {
		List runningApps;
		JSONArray result = new JSONArray();
		
		if (AppContext.isAtLeastMarshmallow()) {
			runningApps = getRunningServicePackages();			
		} else {
			runningApps = getRunningProcessNames();			
		}
		if(runningApps != null)
		{
			for(Object name: runningApps)
				result.put((String)name);
		}
		return result;
	}
	
	/**
	 * Returns the GSM location area code or the CDMA network id, with the same zero fallbacks as
	 * getCid.
	 */
	private static int getCellLac()
	{
		int lac = 0;
		
		TelephonyManager tm = AppContext.getTelephonyManager();
		CellLocation location = null;
		if (AppContext.checkPermission("getLAC", Manifest.permission.ACCESS_COARSE_LOCATION))
		{
			location = tm.getCellLocation();
		}
		else
		{
			return lac;
		}
		if(location != null) {
			if(location instanceof GsmCellLocation)
			{
				lac = ((GsmCellLocation)location).getLac();
			}
			else if(location instanceof CdmaCellLocation)
			{
				lac = (((CdmaCellLocation)location).getNetworkId());
			}
		}
		return lac;
	}
	
	/**
	 * Same lookup as getCid, differing only in the label passed to checkPermission.
	 */
	private static int getCellId()
	{
		int cellId = 0;
		
		TelephonyManager tm = AppContext.getTelephonyManager();
		CellLocation location = null;
		if (AppContext.checkPermission("getCellId", Manifest.permission.ACCESS_COARSE_LOCATION))
		{
			location = tm.getCellLocation();
		}
		else
		{
			return cellId;
		}
		if(location != null) {
			if(location instanceof GsmCellLocation)
			{
				cellId = ((GsmCellLocation)location).getCid();
			}
			else if(location instanceof CdmaCellLocation)
			{
				cellId = (((CdmaCellLocation)location).getBaseStationId());
			}
		}
		return cellId;
	}
	
	/**
	 * A null from TelephonyManager is stored as "", and since "" counts as unset, a refused
	 * permission means the check runs again on every call.
	 */
	public static String getDeviceId() {
		if (TextUtils.isEmpty(cachedDeviceId)) {
			if (AppContext.checkPermission("getDeviceId", Manifest.permission.READ_PHONE_STATE))
			{
				cachedDeviceId = AppContext.getTelephonyManager().getDeviceId();
			}
			cachedDeviceId = cachedDeviceId == null ? "" : cachedDeviceId;
		}
		
		return cachedDeviceId;
	}
	
	/**
	 * Appending the label to "" turns the CharSequence into a String; an unknown package yields
	 * "".
	 */
	public static String getAppName(String packageName) {
		String sApkname = "";
		try {
			PackageInfo appInfo;
			appInfo = AppContext.getPackageManager().getPackageInfo(packageName,0);
			sApkname = sApkname + appInfo.applicationInfo.loadLabel(
					AppContext.getPackageManager());
		} catch (PackageManager.NameNotFoundException e) {

			Logger.logException(e);
		}

		return sApkname;
	}
	
	/**
	 * Walks every installed package once; a filter other than FILTER_USER_APPS or
	 * FILTER_SYSTEM_APPS returns an empty list.
	 */
	private static List getInstalledPackages(int filter)
	{
		PackageInfo info;
		List<PackageInfo> packages = AppContext.getPackageManager().getInstalledPackages(0);
		List result = new ArrayList();
	
		for (int i = 0; i < packages.size(); i++)
		{
			info = packages.get(i);
			ApplicationInfo app= info.applicationInfo;
			if ((filter == FILTER_USER_APPS) && !isSystemApp(app)) 
			{					
				result.add(info);
			}
			else if((filter == FILTER_SYSTEM_APPS) && isSystemApp(app))
			{
				result.add(info);				
			}
		}
		return result;
	}

	/**
	 * Updated system apps count as system apps even if FLAG_SYSTEM is not set.
	 */
	private static boolean isSystemApp(ApplicationInfo app) {
		return ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) ||
				((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * Cached like getDeviceId: null becomes "", and an empty value is looked up again next time.
	 */
	public static String getSubscriberId() {
		if (TextUtils.isEmpty(cachedSubscriberId)) {
			if (AppContext.checkPermission("getSubscriberId", Manifest.permission.READ_PHONE_STATE))
			{
				cachedSubscriberId = AppContext.getTelephonyManager()
						.getSubscriberId();
			}
			cachedSubscriberId = cachedSubscriberId == null ? "" : cachedSubscriberId;
		}
		return cachedSubscriberId;
	}
	
	/**
	 * versionName is returned as given by PackageInfo; "" is only substituted when the package is
	 * not found.
	 */
	public static String getVersionName(String packageName) {
		String version = "";
		try {
			PackageInfo pinfo;
			pinfo = AppContext.getPackageManager().getPackageInfo(packageName, 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			Logger.logException(e);
		}
		return version;
	}
	
	/**
	 * Returns 0 when the package is not found.
	 */
	public static int getVersionCode(String packageName) {
		int version = 0;
		try {
			PackageInfo pinfo;
			pinfo = AppContext.getPackageManager().getPackageInfo(packageName, 0);
			version = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(e);
		}
		return version;
	}	
	
	/**
	 * Unlike the telephony identifiers, no permission check precedes this read.
	 */
	public static String getAndroidId() {
		if (TextUtils.isEmpty(cachedAndroidId)) {
			cachedAndroidId = Settings.Secure.getString(AppContext.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			cachedAndroidId = cachedAndroidId == null ? "" : cachedAndroidId;
		}
		return cachedAndroidId;
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info; a null result is cached as "" and
	 * retried later.
	 */
	public static String getMacAddress() {
		if (TextUtils.isEmpty(cachedMacAddress)) {
			if (AppContext.checkPermission("getMacAddress", Manifest.permission.ACCESS_WIFI_STATE))
			{
				cachedMacAddress = AppContext.getWifiManager().getConnectionInfo().getMacAddress();
			}
			cachedMacAddress = cachedMacAddress == null ? "" : cachedMacAddress;
		}
		return cachedMacAddress;
	}
	
	/**
	 * No permission or no connected network gives NETWORK_NONE, Wi-Fi gives NETWORK_WIFI, and
	 * mobile links are mapped by subtype; other connection types keep the initial 0, which equals
	 * NETWORK_NONE.
	 */
	public static int getNetworkType() {
		int ret = 0;
		if (!AppContext.checkPermission("getActiveNetworkInfo", Manifest.permission.ACCESS_NETWORK_STATE))
		{
			return NETWORK_NONE;
		}
		
		NetworkInfo activeInfo = AppContext.getConnectivityManager().getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ret = NETWORK_WIFI;
			} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

				String subName = activeInfo.getSubtypeName();
				switch (activeInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					ret = NETWORK_OTHER;
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					ret = NETWORK_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					ret = NETWORK_4G;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					ret = NETWORK_3G;
					break;
				// Subtypes not listed above fall back to the subtype name, e.g. "WCDMA" maps to 3G
				// and "GSM" to 2G, anything else to NETWORK_OTHER.
				default:
					if (subName.equalsIgnoreCase("TD-SCDMA") || subName.equalsIgnoreCase("WCDMA")
							|| subName.equalsIgnoreCase("CDMA2000")) {
						ret = NETWORK_3G;
					} else if (subName.equalsIgnoreCase("GSM")) {
						ret = NETWORK_2G;
					} else {
						ret = NETWORK_OTHER;
					}
				}
			}
		} else {
			ret = NETWORK_NONE;
		}
		return ret;
	}

	/**
	 * CDMA phones with a ready SIM report the registered network's operator code, other phones
	 * with a ready SIM report the SIM's operator code; no ready SIM yields "".
	 */
	public static String getOperator() {
		String opr = "";
		TelephonyManager tm = AppContext.getTelephonyManager();
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
				&& tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			opr = tm.getNetworkOperator();
		} else if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			opr = tm.getSimOperator();
		}
		return opr;
	}
	
	public static String getModel() {
		if (TextUtils.isEmpty(cachedModel)) {
			cachedModel = Build.MODEL;
		}
		return cachedModel;
	}

	public static String getOsVersion() {
		if (TextUtils.isEmpty(cachedOsVersion)) {
			cachedOsVersion = Build.VERSION.RELEASE;
		}
		return cachedOsVersion;
	}

	public static String getBrand() {
		return Build.BRAND;
	}
	
	public static double getDensity() {
		android.content.res.Resources res = AppContext.getContext().getResources();
		android.util.DisplayMetrics dm = res.getDisplayMetrics();
		return dm.density;		
	}

	/**
	 * Independent of orientation: a 1080x2340 screen gives 1080 whether held upright or sideways.
	 */
	public static int getMinScreenSide() {
		android.content.res.Resources res = AppContext.getContext().getResources();
		android.util.DisplayMetrics dm = res.getDisplayMetrics();
		return dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;		
	}

	/**
	 * Counterpart of getMinScreenSide: the same 1080x2340 screen gives 2340.
	 */
	public static int getMaxScreenSide() {
		android.content.res.Resources res = AppContext.getContext().getResources();
		android.util.DisplayMetrics dm = res.getDisplayMetrics();
		return dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;		
	}

	public static int getOrientation() {
		android.content.res.Resources res = AppContext.getContext().getResources();
		android.content.res.Configuration config = res.getConfiguration();				
		return config.orientation;		
	}	

	/**
	 * Calls the hidden static SystemProperties.get through reflection for "ro.serialno"; the
	 * receiver argument is ignored because the method is static, and any failure yields "".
	 */
	public static String getSerialNumber() {
		String serial = "";
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
			Logger.logException(ignored);
		}

		return serial;
	}
	
	private static int getSdkInt()
	{	
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The three strings are concatenated before hashing, so a hash is produced even when some of
	 * them are "".
	 */
	public static String getDeviceUniqueId() {
		return Md5Utils.md5String(getDeviceId() + getAndroidId() + getSerialNumber());
	}

	private static String getProduct() {
		if (TextUtils.isEmpty(cachedProduct)) {
			cachedProduct = Build.PRODUCT;
		}
		return cachedProduct;
	}

	private static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Always puts the shorter side first, so a 2340-wide, 1080-high landscape screen gives
	 * "1080x2340".
	 */
	private static String getResolution() {
		android.content.res.Resources res = AppContext.getContext().getResources();
		android.util.DisplayMetrics dm = res.getDisplayMetrics();
		if (dm.widthPixels < dm.heightPixels) {
			return dm.widthPixels + "x" + dm.heightPixels;
		} else {
			return dm.heightPixels + "x" + dm.widthPixels;
		}
	}

	private static int getDensityDpi() {
		android.content.res.Resources res = AppContext.getContext().getResources();
		android.util.DisplayMetrics dm = res.getDisplayMetrics();
		return dm.densityDpi;
	}

	/**
	 * A refused permission, null or empty serial all yield "".
	 */
	private static String getSimSerialNumber() {
		String sn = "";
		if (AppContext.checkPermission("getSimSerialNumber", Manifest.permission.READ_PHONE_STATE)) {
			sn = AppContext.getTelephonyManager().getSimSerialNumber();
		}

		return TextUtils.isEmpty(sn) ? "" : sn;
	}

	/**
	 * Returns "" when permission is refused, connection info is missing, or no BSSID is reported.
	 */
	public static String getBssid() {
		WifiManager wifi = AppContext.getWifiManager();
		if (AppContext.checkPermission("getBssid", Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && !TextUtils.isEmpty(info.getBSSID())) {
				return info.getBSSID();
			}
		}
		return "";
	}

	/**
	 * Returns the SSID only when a non-empty BSSID shows an active connection, using the same
	 * permission label as getBssid.
	 */
	private static String getWifiSsid() {
		WifiManager wifi = AppContext.getWifiManager();
		if (AppContext.checkPermission("getBssid", Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && !TextUtils.isEmpty(info.getBSSID())) {
				return info.getSSID();
			}
		}
		return "";
	}

	/**
	 * Returns 1 if a file named su exists in any of the five directories, otherwise 0.
	 */
	public static int isRooted() {
		String[] pathArray = new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
		for (String path : pathArray) {
			File f = new File(path + "su");
			if (f.exists())
				return 1;
		}
		return 0;
	}

	/**
	 * Reports false when there is no active network.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connect = AppContext.getConnectivityManager();
		NetworkInfo info = connect.getActiveNetworkInfo();
		return info != null ? info.isAvailable() : false;
	}

	/**
	 * Returns null when permission is refused, whereas getWifiScanJson returns an empty array in
	 * that case.
	 */
	private static List getWifiScanResults() {
		List li = null;
		if (AppContext.checkPermission("getWifiList", Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiManager wifiManager = AppContext.getWifiManager();
			li = wifiManager.getScanResults();
		}
		return li;
	}
}
