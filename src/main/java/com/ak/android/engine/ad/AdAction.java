/*
 * Serializable holder for an ad's click target, filled by AdLoader from the ad's action object,
 * with int codes for three click types.
 */
package com.ak.android.engine.ad;

import java.io.Serializable;

/**
 * 广告点击交互的详细内容
 */
public final class AdAction implements Serializable {
    
    /**
     * 该广告点击关联路径
     */
    public String path;
    
    /**
     * 该广告点击关联应用包名
     */
    public String appPkg;
    
    /**
     * 该广告点击关联应用名称
     */
    public String appName;
    
    /**
     * 该广告点击关联浏览器包名
     */
    public String browserPkg;
    
    public static final int TYPE_INNER_BROWSER = 0;
    
    public static final int TYPE_DOWNLOAD = 1;
    
    public static final int TYPE_SYSTEM_BROWSER = 2;
}
