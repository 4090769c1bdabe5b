/*
 * The host's side of a landing page. AKActivityBridge hands one to its LandingPageLayout through
 * setCallBack, so toolbar clicks reach the host by their numeric option id.
 */
package com.ak.android.base.landingpage;

import android.view.View;

import java.util.HashMap;

/**
 * The host activity's side of a landing page: toolbar clicks (0 back, 1 forward, 2 close,
 * 3 refresh), extension calls and caught exceptions.
 */
public interface CallBack {
    void onOptionClicked(int optionId, View view);

    void onExtendMethod(HashMap map);

    void onCatchException(Exception e);
}
