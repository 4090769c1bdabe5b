/*
 * Gives ActivityBridge a do-nothing base: onInit stores the host Activity and CallBack, and
 * subclasses read them back through getActivity and getCallBack. Every lifecycle, key, option,
 * extension and exception hook has an empty body, so a subclass overrides only the ones it needs.
 * Until onInit runs, both getters return null.
 */
package com.ak.android.base.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;

public class AbstractActivityBridge implements ActivityBridge{
    private Activity activity;
    private CallBack callBack;


    public Activity getActivity() {
        return activity;
    }

    public CallBack getCallBack(){
        return callBack;
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Must run before a subclass relies on getActivity or getCallBack; a second call replaces both
     * stored references.
     */
    @Override
    public void onInit(Activity activity, CallBack callback) {
        this.activity = activity;
        this.callBack = callback;

    }

    /**
     * The default answer is false, meaning this bridge did not handle the key; a subclass returns
     * true only when it consumes the event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        return false;
    }

    @Override
    public void onOptionClicked(int optionId, View view) {

    }

    @Override
    public void onExtendMethod(HashMap map) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public  void onCatchException(Exception e) {

    }
}
