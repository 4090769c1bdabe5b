/*
 * Turns each NativeActionListener callback into an argument-less invoke on the wrapped object, one
 * integer code per event; a null dynamicObject makes every callback a no-op.
 */
package com.ak.android.engine.nav;

import com.ak.android.bridge.DynamicObject;

public class NativeActionListenerProxy implements NativeActionListener {
    /**
     * Package-private and not final, so code in this package can swap or clear the target after
     * construction.
     */
    DynamicObject dynamicObject;
    public NativeActionListenerProxy(DynamicObject dynamicObject){
        this.dynamicObject = dynamicObject;
    }
    @Override
    public void onAlertDismiss() {
        if(dynamicObject!=null){
            // Alert codes are 3003 show, 3004 dismiss, 3005 positive, 3006 negative, not the order
            // the methods appear in.
            dynamicObject.invoke(3004);
        }
    }

    @Override
    public void onAlertNegativeClicked() {
        if(dynamicObject!=null){
            dynamicObject.invoke(3006);
        }
    }

    @Override
    public void onAlertPositiveClicked() {
        if(dynamicObject!=null){
            dynamicObject.invoke(3005);
        }
    }

    @Override
    public void onAlertShow() {
        if(dynamicObject!=null){
            dynamicObject.invoke(3003);
        }
    }

    @Override
    public void onLandingPageExit() {
        if(dynamicObject!=null){
            // Landing-page codes are 3007 system open, 3008 inner open, 3009 exit.
            dynamicObject.invoke(3009);
        }
    }

    @Override
    public void onLandingPageInnerOpen() {
        if(dynamicObject!=null){
            dynamicObject.invoke(3008);
        }
    }

    @Override
    public void onLandingPageSystemOpen() {
        if(dynamicObject!=null){
            dynamicObject.invoke(3007);
        }
    }
}
