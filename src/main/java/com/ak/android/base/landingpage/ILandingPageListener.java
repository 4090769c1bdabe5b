/*
 * Receives a landing page's load steps and its exit. AKActivityBridge gives its layout the
 * listener stored in LandingPageBridge.
 */
package com.ak.android.base.landingpage;

import android.graphics.Bitmap;

public interface ILandingPageListener {
    void onPageExit();

    void onPageFinished(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onReceivedError(int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(String url);
}
