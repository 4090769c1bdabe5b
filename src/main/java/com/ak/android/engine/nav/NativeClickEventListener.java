/*
 * Adapter between ClickHandler's numbered events and the NativeActionListener. Alert events 1 to 4
 * and landing-page events 5 to 7 each call exactly one listener method, and any other number is
 * dropped without a call.
 */
package com.ak.android.engine.nav;

import com.ak.android.engine.click.ClickEventListener;

/**
 * Hands a click's alert and landing-page events to the host's NativeActionListener.
 */
final class NativeClickEventListener implements ClickEventListener {
    private final NativeActionListener listener;

    NativeClickEventListener(NativeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAlertDialogEvent(int event) {
        // 1 show, 2 dismiss, 3 positive button, 4 negative button.
        switch (event) {
            case 1:
                listener.onAlertShow();
                break;
            case 2:
                listener.onAlertDismiss();
                break;
            case 3:
                listener.onAlertPositiveClicked();
                break;
            case 4:
                listener.onAlertNegativeClicked();
                break;
        }
    }

    @Override
    public void onLandingPageEvent(int event) {
        // 5 system browser, 6 in-app page, 7 exit; the alert numbers 1 to 4 do nothing here.
        switch (event) {
            case 5:
                listener.onLandingPageSystemOpen();
                break;
            case 6:
                listener.onLandingPageInnerOpen();
                break;
            case 7:
                listener.onLandingPageExit();
                break;
        }
    }
}
