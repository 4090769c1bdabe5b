/*
 * Implemented by the object a host activity forwards to. Because it extends CallBack, the same
 * object also receives toolbar clicks, extension calls and caught exceptions.
 */
package com.ak.android.base.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * What a host activity hands on to the core: onInit first, then its lifecycle, key events and
 * callbacks.
 */
public interface ActivityBridge extends CallBack {
    /**
     * Must come before every other call, since it supplies the activity and the host's CallBack.
     */
    void onInit(Activity activity, CallBack callback);

    void onCreate(Bundle savedInstanceState);

    /**
     * Returns whether the event was consumed. AKActivityBridge returns true for every back-key
     * event and false for other keys.
     */
    boolean dispatchKeyEvent(KeyEvent event);

    void onStart();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRestart();

    void onStop();

    void onPause();

    void onResume();

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onLowMemory();

    void onTrimMemory(int level);

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);
}
