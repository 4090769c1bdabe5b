package com.ak.android.engine.ad;

import java.util.ArrayList;

/**
 * 广告请求的返回结果
 */
public final class AdResponse {
    /**
     * 请求结果状态码，"0" 为成功
     */
    public String errno;

    /**
     * 解析出的广告数据（AdBean）
     */
    public ArrayList ads;
}
