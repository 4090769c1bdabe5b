/*
 * Host callback for one load: the ads on success, otherwise an error code and a message.
 */
package com.ak.android.engine.nav;

import java.util.ArrayList;

public interface NativeDataListener {
    void onAdLoadSuccess(ArrayList nativeAds);

    void onAdLoadFailed(int errorCode, String msg);
}
