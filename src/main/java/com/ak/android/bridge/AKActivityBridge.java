/*
 * Runs inside the host's landing-page activity. onCreate copies the opener's window flags, builds
 * a LandingPageLayout wired to the host CallBack and the stored listener, shows it and loads the
 * stored url. LandingPageBridge.setArguments must run before the activity is created, otherwise
 * the layout gets whatever pair was stored last, or null.
 */
package com.ak.android.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ak.android.base.landingpage.AbstractActivityBridge;
import com.ak.android.base.landingpage.LandingPageBridge;
import com.ak.android.base.landingpage.LandingPageLayout;

/**
 * The landing page inside the host's activity: shows a LandingPageLayout with the url and listener
 * that DefaultLandingPageView stored.
 */
public class AKActivityBridge extends AbstractActivityBridge {
  private LandingPageLayout layout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Activity activity = getActivity();
    // The opener's window flags, passed on so that the page looks like the screen it came from.
    int flags = activity.getIntent().getIntExtra("WindowFlags", 0);
    // Using the flags as their own mask sets those bits and leaves the others alone. A missing
    // extra gives 0, which changes nothing.
    activity.getWindow().setFlags(flags, flags);
    layout = new LandingPageLayout(activity);
    layout.setCallBack(getCallBack());
    layout.setLandingPageListener(LandingPageBridge.getListener());
    activity.setContentView(layout);
    layout.loadUrl(LandingPageBridge.getUrl());
  }

  /**
   * The back key goes to the page: history first, then close.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Before onCreate the layout is null, so keys fall through to the activity.
    if (layout == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
      return false;
    }
    // Only the key-up acts. The key-down is still consumed below, so the activity's own back
    // handling never sees either half of the press.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      layout.onBackPressed();
    }
    return true;
  }
}
