/*
 * Opens a landing page by starting the activity whose class name was given to the constructor.
 * open first stores the url and listener through LandingPageBridge.setArguments, then launches
 * that activity and passes along the calling window's layout flags.
 */
package com.ak.android.base.landingpage;

import android.app.Activity;
import android.content.Intent;

/**
 * 默认的落地页view实现
 * */
public class DefaultLandingPageView implements ILandingPageView {
    private String targetActName;

    //传入用于显示webview的目标activity，前提是这个activity已经在manifest中配置，否则不能正常跳转
    public DefaultLandingPageView(String targetActName) {
        this.targetActName = targetActName;
    }

    @Override
    public void open(Activity activity, String url, ILandingPageListener callback) {
        // The url and callback are stored here because the intent itself carries only the window
        // flags extra.
        LandingPageBridge.setArguments(url, callback);
        Intent intent = new Intent();
        intent.setClassName(activity,this.targetActName);
        //windowflags和launch flags是不同的两个东西
        int flag = activity.getWindow().getAttributes().flags;
        //intent启动的flag
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_NO_ANIMATION);
        //将窗口的window flags传入到下一个界面
        intent.putExtra("WindowFlags",flag);
        activity.startActivity(intent);
    }
}
