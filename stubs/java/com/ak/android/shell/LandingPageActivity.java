/*
 * STAND-IN for the host app's landing-page activity (the host, the app's SDK shell, is not in this
 * repo). It does what the host's activity does and no more: gets its ActivityBridge from
 * Bridge 1004, calls onInit with itself as the CallBack, and hands on its lifecycle and key events.
 * Its class name is SdkConfig.LANDING_PAGE_ACTIVITY.
 */
package com.ak.android.shell;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ak.android.base.landingpage.ActivityBridge;
import com.ak.android.base.landingpage.CallBack;
import com.ak.android.bridge.Bridge;

import java.util.HashMap;

public class LandingPageActivity extends Activity implements CallBack {
    private ActivityBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = (ActivityBridge) new Bridge().invoke(1004);
        bridge.onInit(this, this);
        bridge.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return bridge.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.onResume();
    }

    @Override
    protected void onPause() {
        bridge.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        bridge.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onOptionClicked(int optionId, View view) {
        bridge.onOptionClicked(optionId, view);
    }

    @Override
    public void onExtendMethod(HashMap map) {
        bridge.onExtendMethod(map);
    }

    @Override
    public void onCatchException(Exception e) {
        bridge.onCatchException(e);
    }
}
