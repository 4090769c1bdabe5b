/*
 * WebView configured at construction with JavaScript, DOM storage, databases and geolocation
 * enabled, scroll bars and overscroll off, and software rendering. destroy stops loading and
 * clears child views, cache and history before releasing the view.
 */
package com.ak.android.base.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ak.android.base.util.Logger;

public final class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        // Built on the application context rather than the caller's, so this view does not hold
        // the passed context.
        super(context.getApplicationContext());
        initSettings();
    }

    private void initSettings() {
        setAnimationCacheEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setInitialScale(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents follows Logger.traceEnabled; the setting applies to
            // every WebView in the process, not just this one.
            setWebContentsDebuggingEnabled(Logger.traceEnabled);
        }

        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDatabaseEnabled(true);
        // One private app directory serves as both the web database path and the geolocation
        // database path.
        String dbPath = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);

        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dbPath);

        webSettings.setDomStorageEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The non-trace color has zero alpha, so whatever lies behind the view shows through the
        // page background.
        if (Logger.traceEnabled) {
            setBackgroundColor(Color.parseColor("#2200ffff"));
        } else {
            setBackgroundColor(Color.parseColor("#00000000"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public final void destroy() {
        this.stopLoading();
        this.removeAllViews();
        this.destroyDrawingCache();

        this.clearCache(true);
        this.clearHistory();
        freeMemory();
        super.destroy();
    }
}
