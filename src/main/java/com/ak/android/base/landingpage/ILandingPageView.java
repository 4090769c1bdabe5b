/*
 * Opens a url as a landing page over the given activity, reporting to the listener.
 */
package com.ak.android.base.landingpage;

import android.app.Activity;

public interface ILandingPageView {
    void open(Activity activity, String url, ILandingPageListener listener);
}
