/*
 * Adapts a typed landing-page listener to the bridge's integer-coded invoke call, so the other
 * side can report page events as a code plus positional arguments.
 */
package com.ak.android.engine.landingpage;

import android.graphics.Bitmap;

import com.ak.android.base.landingpage.ILandingPageListener;
import com.ak.android.bridge.DynamicObject;

public class LandingPageListenerProxy implements DynamicObject {
    private ILandingPageListener listener;
    public LandingPageListenerProxy(ILandingPageListener listener){
        this.listener = listener;
    }
    @Override
    public Object invoke(int method, Object... values) {
        // With a null listener every code falls through to return null, including 2002.
        if(listener!=null){
            switch (method){
                case 2002:
                    // Only code 2002 returns a value, the listener's answer; arguments are cast by
                    // position, so a wrong type or short array throws.
                    return listener.shouldOverrideUrlLoading((String)values[0]);
                case 2003:
                    listener.onPageFinished((String)values[0]);
                    break;
                case 2004:
                    listener.onPageStarted((String)values[0],(Bitmap)values[1]);
                    break;
                case 2005:
                    listener.onReceivedError((Integer)values[0],(String)values[1],(String)values[2]);
                    break;
                case 2006:
                    listener.onPageExit();
                    break;
                default:
                    break;

            }
        }
        return null;
    }
}
