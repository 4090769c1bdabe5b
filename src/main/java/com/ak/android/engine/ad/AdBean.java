/*
 * Serializable record of one ad as AdLoader builds it from a JSON reply: identifiers, creative
 * content, click behaviour, extra info and per-event lists of tracking URL strings. AdLoader sets
 * every scalar field and uses an empty string or -1 when the key is absent. It appends to the
 * lists, which start empty, so an absent key leaves a list empty rather than null.
 */
package com.ak.android.engine.ad;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 广告数据对象
 */
public final class AdBean implements Serializable {
    
    /**
     * 广告位ID
     */
    public String adSpaceId;
    
    /**
     * 广告的ID
     */
    public String adId;
    
    /**
     * 广告的曝光ID
     */
    public String impId;
    
    /**
     * 广告样式类型
     */
    public int admType = -1;
    
    /**
     * 广告内容
     */
    public String adm;
    
    /**
     * 广告模板ID
     */
    public String template;
    
    /**
     * deeplink 的链接
     */
    public String deepLink;
    
    /**
     * 广告点击交互类型
     *
     * @see AdAction
     */
    public int actionType = -1;
    
    /**
     * 广告点击交互详细内容
     *
     * @see AdAction
     */
    public AdAction action;
    
    /**
     * 扩展字段
     */
    public JSONObject adInfo;
    
    /**
     * Each list here is created with the bean, so every new AdBean owns its own empty lists.
     * Readers can iterate them without null checks even when the reply had no matching key.
     */
    public ArrayList extraTracks = new ArrayList();
    
    /**
     * 曝光监测链接
     */
    public ArrayList impTracks = new ArrayList();
    
    /**
     * 滑动曝光监测链接
     */
    public ArrayList slideImpTracks = new ArrayList();
    
    /**
     * 点击监测链接
     */
    public ArrayList clickTracks = new ArrayList();
    
    /**
     * 点击关闭按钮监测链接
     */
    public ArrayList adCloseTracks = new ArrayList();
    
    /**
     * 点击下载按钮监测链接
     */
    public ArrayList dlButtonTracks = new ArrayList();
    
    /**
     * 开始下载监测链接
     */
    public ArrayList dlBeginTracks = new ArrayList();
    
    /**
     * 下载完成监测链接
     */
    public ArrayList dlDoneTracks = new ArrayList();
    
    /**
     * 安装监测链接
     */
    public ArrayList installTracks = new ArrayList();
    
    /**
     * 激活监测链接
     */
    public ArrayList actTracks = new ArrayList();
    
    /**
     * 应用打开监测链接
     */
    public ArrayList openTracks = new ArrayList();
    
    /**
     * deeplink 成功监测链接
     */
    public ArrayList deepLinkSuccessTracks = new ArrayList();
}
