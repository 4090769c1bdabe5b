/*
 * Callbacks a host gets for a native ad click: the alert's show, dismiss and buttons, and the
 * landing page's system or in-app opening and its exit.
 */
package com.ak.android.engine.nav;

public interface NativeActionListener {
    void onAlertShow();

    void onAlertDismiss();

    void onAlertPositiveClicked();

    void onAlertNegativeClicked();

    void onLandingPageSystemOpen();

    void onLandingPageInnerOpen();

    void onLandingPageExit();
}
