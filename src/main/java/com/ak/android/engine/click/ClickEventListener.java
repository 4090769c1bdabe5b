/*
 * A click reports its alert steps and landing-page steps through these two calls, each carrying
 * one int event code.
 */
package com.ak.android.engine.click;

/**
 * Alert events: 1 show, 2 dismiss, 3 positive, 4 negative. Landing-page events: 5 system browser,
 * 6 inner page, 7 exit, 8 started, 9 finished, 10 error.
 */
public interface ClickEventListener {
    void onAlertDialogEvent(int event);

    void onLandingPageEvent(int event);
}
