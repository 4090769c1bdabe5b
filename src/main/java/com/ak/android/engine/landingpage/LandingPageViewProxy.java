/*
 * Forwards open to the bridge object as code 2001, wrapping the caller's listener so later page
 * events come back through LandingPageListenerProxy.
 */
package com.ak.android.engine.landingpage;

import android.app.Activity;

import com.ak.android.base.landingpage.ILandingPageListener;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.bridge.DynamicObject;

public class LandingPageViewProxy implements ILandingPageView {
    private final DynamicObject dynamicObject;
    public LandingPageViewProxy(DynamicObject dynamicObject){
        this.dynamicObject = dynamicObject;
    }
    @Override
    public void open(Activity activity, String url, ILandingPageListener listener) {
        if(dynamicObject!=null){
            // Arguments go in the order activity, url, listener proxy; a null dynamicObject makes
            // open a no-op.
            dynamicObject.invoke(2001,new Object[]{activity,url,new LandingPageListenerProxy(listener)});
        }
    }
}
