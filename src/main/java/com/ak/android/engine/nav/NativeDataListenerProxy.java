/*
 * Relays ad-load results to the wrapped object: success as code 3001 with the ad list, failure as
 * code 3002 with error code and message.
 */
package com.ak.android.engine.nav;

import com.ak.android.bridge.DynamicObject;

import java.util.ArrayList;

public class NativeDataListenerProxy implements NativeDataListener {
    private DynamicObject dynamicObject;
    public NativeDataListenerProxy(DynamicObject dynamicObject){
        this.dynamicObject = dynamicObject;
    }

    @Override
    public void onAdLoadFailed(int errorCode, String msg) {
        if(dynamicObject!=null){
            // Varargs boxes errorCode to Integer, passed before msg.
            dynamicObject.invoke(3002,errorCode,msg);
        }
    }

    @Override
    public void onAdLoadSuccess(ArrayList nativeAds) {
        if(dynamicObject!=null){
            dynamicObject.invoke(3001,nativeAds);
        }
    }
}
