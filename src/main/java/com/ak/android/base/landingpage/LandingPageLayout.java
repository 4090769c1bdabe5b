/*
 * Builds a full-screen in-app browser: a web view with a thin loading bar along its top and a
 * bottom toolbar holding back, forward, refresh and close icons. The constructor lays out the
 * views, then configures the web view, then wires the icon clicks, and each step depends on the
 * one before it. Page-load events from the web view show and hide the loading bar and set whether
 * the back and forward icons can be used. Closing, either from the close icon or from
 * onBackPressed when there is no history left, runs finish, which tears down the web view,
 * finishes the hosting Activity and notifies the landing-page listener. Exceptions are caught
 * throughout and passed to an optional CallBack, which also receives a numeric code for each
 * toolbar click.
 */
package com.ak.android.base.landingpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ak.android.base.battery.DeviceInfo;
import com.ak.android.base.webview.CustomWebView;
import com.ak.android.base.util.KeyboardUtils;
import com.ak.android.base.util.ViewUtils;

import java.util.HashMap;

/**
 * The context passed in should be an Activity, because finish() casts getContext() to Activity.
 * With any other context that cast throws, the exception goes to onCatchException, and onPageExit
 * is never reached.
 */
public class LandingPageLayout extends RelativeLayout {

    /**
     * Created in layoutViews and destroyed in finish(). The field is not cleared afterwards, so
     * any later call through it reaches a destroyed view.
     */
    CustomWebView qhWebView;
    ProgressBar progressBar;

    ImageView mImageViewBack;
    ImageView mImageViewForward;
    ImageView mImageViewRefresh;
    ImageView mImageViewClose;

    /**
     * Set after construction through setLandingPageListener. Only finish() notifies it.
     */
    ILandingPageListener landingPageListener;

    /**
     * Order matters here. handleWebView configures the qhWebView that layoutViews creates, and
     * registerIconClickListeners needs the icon views. If an earlier step fails, the later steps
     * hit null fields and their exceptions are caught. callBack cannot be set until the
     * constructor returns, so onCatchException drops every exception raised here.
     */
    public LandingPageLayout(Context context) {
        super(context);

        layoutViews();

        handleWebView();

        registerIconClickListeners();
    }

    /**
     * Runs for the close icon and for onBackPressed when there is no history left. The steps run
     * in a fixed order, and if one throws, the rest are skipped.
     */
    final void finish() {
        try {
            KeyboardUtils.hideKeyboard(this.qhWebView);
            // Loading a blank page first replaces the current content before the view is
            // destroyed.
            this.qhWebView.loadUrl("about:blank");
            // Detaching the web view from the hierarchy before destroy() follows the usual WebView
            // teardown order.
            removeAllViews();
            this.qhWebView.destroy();
            Activity activity = (Activity) getContext();
            if (activity != null) {
                activity.finish();
            }
            // The listener is told only after the Activity finish has been requested. It is
            // skipped if the cast above failed.
            if (landingPageListener != null) {
                this.landingPageListener.onPageExit();
            }
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    private void handleWebView() {
        try {
            this.qhWebView.getSettings().setUseWideViewPort(true);
            this.qhWebView.getSettings().setLoadWithOverviewMode(true);

            this.qhWebView.getSettings().setDatabaseEnabled(true);
            // The database path is set only below KITKAT (API 19), and it points to a databases
            // folder inside the app's files directory.
            int vSDKInt = Build.VERSION.SDK_INT;
            if (vSDKInt < Build.VERSION_CODES.KITKAT) {
                this.qhWebView.getSettings().setDatabasePath(this.qhWebView.getContext().getFilesDir().getAbsolutePath() + "/databases/");
            }
            this.qhWebView.getSettings().setBuiltInZoomControls(false);

            this.qhWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The WebView reports progress as 0 to 100, which matches a ProgressBar's
                    // default maximum of 100, so no scaling is needed.
                    progressBar.setProgress(newProgress);
                }
            });

            this.qhWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The bar is shown for every navigation, including reloads and history moves.
                    progressBar.setVisibility(VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Back and forward availability is recomputed only when a page finishes
                    // loading, so the icons can lag behind during a load.
                    updateIconVisibility();
                    progressBar.setVisibility(GONE);
                }
            });

            // An OnKeyListener receives keys only while the web view has focus. onBackPressed
            // covers the back key at the activity level.
            this.qhWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returns true only when the back key was consumed by history navigation.
                    // Otherwise false lets the event through so the host can close the page. The
                    // listener is set on qhWebView, so v is always that view. Both the key's down
                    // and up events are consumed, and only the up event steps back.
                    try {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            CustomWebView webView = (CustomWebView) v;
                            if (webView != null) {
                                if (webView.canGoBack()) {
                                    if (event.getAction() == KeyEvent.ACTION_UP) {
                                        webView.goBack();
                                    }
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        onCatchException(e);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    private void layoutViews() {
        try {

            RelativeLayout layout = new RelativeLayout(getContext());

            // The horizontal style gives a determinate bar that onProgressChanged can fill.
            this.progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);

            // Density converts dp to pixels. At density 2.75 the toolbar is (int)(40 * 2.75) = 110
            // px. The progress bar height casts density before multiplying, so it gets 2 * 5 = 10
            // px.
            double mDensity = DeviceInfo.getDensity();

            // this is progress bar
            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) mDensity * 5);
            progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Toolbar is 40dp
            int qhLandingPageToolBarHeight = (int) (40 * mDensity);

            // The web view and the progress bar sit in the same inner RelativeLayout, so their
            // z-order follows the order in which they are added.
            this.qhWebView = new CustomWebView(getContext());
            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The bottom margin equals the toolbar height, so page content ends above the toolbar
            // instead of running underneath it.
            webViewParams.bottomMargin = qhLandingPageToolBarHeight;
            webViewParams.addRule(RelativeLayout.BELOW, 1);

            layout.addView(this.qhWebView, webViewParams);

            // progressBar must be after qhWebView, otherwise it will covered by
            // qhWebView
            layout.addView(this.progressBar, progressBarParams);

            // The toolbar is a horizontal row pinned to the bottom and exactly one toolbar height
            // tall. The icons are centred vertically in it.
            LinearLayout iconsLL = new LinearLayout(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, qhLandingPageToolBarHeight);

            iconsLL.setOrientation(LinearLayout.HORIZONTAL);
            iconsLL.setBackgroundColor(Color.parseColor("#EAEAEC"));
            iconsLL.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            this.mImageViewBack = new ImageView(getContext());
            this.mImageViewBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.mImageViewBack.setMinimumWidth(qhLandingPageToolBarHeight);
            this.mImageViewBack.setMinimumHeight(qhLandingPageToolBarHeight);
            this.mImageViewBack.setMaxWidth(qhLandingPageToolBarHeight);
            this.mImageViewBack.setMaxHeight(qhLandingPageToolBarHeight);
            // The padding and margins here are raw pixels and are not scaled by density, unlike
            // the toolbar height.
            this.mImageViewBack.setPadding(40, 20, 20, 20);
            // The icon fills the toolbar height.
            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            backParams.rightMargin = 40;
            iconsLL.addView(this.mImageViewBack, backParams);
            this.mImageViewForward = new ImageView(getContext());
            this.mImageViewForward.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.mImageViewForward.setMinimumWidth(qhLandingPageToolBarHeight);
            this.mImageViewForward.setMinimumHeight(qhLandingPageToolBarHeight);
            this.mImageViewForward.setMaxWidth(qhLandingPageToolBarHeight);
            this.mImageViewForward.setMaxHeight(qhLandingPageToolBarHeight);
            this.mImageViewForward.setPadding(20, 20, 40, 20);
            iconsLL.addView(this.mImageViewForward);

            // With weight 1 the spacer takes all remaining width. This gives the left-to-right
            // order back, forward, spacer, refresh, close, with refresh and close pushed to the
            // right edge.
            View spaceView = new View(getContext());
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            spaceParams.weight = 1;
            iconsLL.addView(spaceView, spaceParams);

            this.mImageViewRefresh = new ImageView(getContext());
            this.mImageViewRefresh.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.mImageViewRefresh.setMinimumWidth(qhLandingPageToolBarHeight);
            this.mImageViewRefresh.setMinimumHeight(qhLandingPageToolBarHeight);
            this.mImageViewRefresh.setMaxWidth(qhLandingPageToolBarHeight);
            this.mImageViewRefresh.setMaxHeight(qhLandingPageToolBarHeight);
            this.mImageViewRefresh.setPadding(40, 20, 20, 20);
            LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            refreshParams.rightMargin = 40;
            iconsLL.addView(this.mImageViewRefresh, refreshParams);
            this.mImageViewClose = new ImageView(getContext());
            this.mImageViewClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.mImageViewClose.setMinimumWidth(qhLandingPageToolBarHeight);
            this.mImageViewClose.setMinimumHeight(qhLandingPageToolBarHeight);
            this.mImageViewClose.setMaxWidth(qhLandingPageToolBarHeight);
            this.mImageViewClose.setMaxHeight(qhLandingPageToolBarHeight);
            this.mImageViewClose.setPadding(20, 20, 40, 20);
            iconsLL.addView(this.mImageViewClose);

            layout.addView(iconsLL, layoutParams);

            RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The inner layout fills this view, so this view's own size decides the whole page
            // area.
            addView(layout, mainLayoutParams);

            // Pictures are assigned only after every icon view exists and has been added.
            loadResForIcons();

            // A newly created web view has no history, so back and forward both start hidden and
            // disabled.
            updateIconVisibility();

        } catch (Exception e) {
            onCatchException(e);

        }
    }

    /**
     * Each of the four toolbar views gets its picture by passing an inline string to
     * ViewUtils.setBase64Image. One try block wraps all four calls, so a failure leaves that icon
     * and every icon after it without a picture.
     */
    private void loadResForIcons() {
        try {

            ViewUtils.setBase64Image(
                    "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MjI4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0E1MDBEQkU4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQyMDg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQyMTg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PjuPE6QAAAIaSURBVHjazJi9S5tRFIcTyShubiLu4h+gVKuSaKNYoyLoUoVqsndzEdxcO0YH66IoYqLEUtuqUEVt96J0KTjrZhX8Sp9LT8vry70UNXrugR8H3pO8PDmXnI8bLRaLEZ+tLOK5eQ8Ye+gLMpmMcePoNWpGP+/y/Ww2++gZTKMJVI2+ohpvjpjsjZokBB5VSgar1AGBG8FNWUIb6FwVELhh3LQltIDi6EQNELgh3IwltIQGVMsMcK9w7yyhHOpXrYPADeJmLaFV1KtaqIEzRzfngOtW7SQCN28JFSiyjwr3X0Dg+h1wH4DrUu3FwPXhFi2hdeCSqsMCcCkpG2H7BNwL1WkGuG4pG2FbAa5NddwC7iUu7zjWlMa4Ff07UQPXgVtzfO47ukIVT8j2i6TUxQQuHZpKwlarPVEPeThMnwYBW9BnzwDL/438nPUFLsFRm1mu1fLh9+itTM3RJwK8vPUnCfyTNyWjQTtC7fyQQ8dOcm+7807CF0wGt0KPTeYOgOnxYu0UyC+W0LJ0Gf29GMjnDsicdBv9xV0gty2hPJCdXtwsANnkgCxI99G/+hDIHUvItMakOqBANuL2HTUyrg4okPW4Pduc6CjwKov7M7TruFFoUQckizcC+c0SNl0ooZ1BA2n6Y70D8qN0Hj3AQCZtkJPoWB0wANmAfsijN2gMnZUKMFaCd1xH/tysNjt26NLsJL6a95fovwUYAGiaotGME5WGAAAAAElFTkSuQmCC",
                    mImageViewBack);
            ViewUtils.setBase64Image(
                    "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MUU4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODA1RUY0MUY4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQxQzg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQxRDg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqiiMaUAAAIKSURBVHja7Jg5S0NBFIUTURtFEEVcUcGldosItlpo4c+IoESMYsREjWiC4hLBQtJY+C/EWgW3xkaQKCGYuOBWCmo8AxMZhnnkZXnv3cILH4TzyHCY5d47Y08mkzbKUWAjHuQNFuY6gNPpVMnXIAKG0/0/HA6bOoNF4Ai0gyGwa/kMClEMrkCboI2CbzBOYQ/+gAOFPgZ2KBj8Ai7gVXxjM7hN5RQHwbxCnwBbVNLMCvAr9EmwQSUPLnHkmAKrVBK1n8+mHB69Js2oJGw/BrI1aVap84E1lUlUogCVWjwL1hX6HEz6qTQLM2BToS9qmbSim5kGy3pNWtVuLYCQhkmfKNhZRw1xH7/7TTT4CT5Ar8Z3L9qwoGjwEr87iPWqIZh0p5b4hWAz7RL3YAMxc3HQLDasblBnsoEB3uGovnVieR//9qABdxI9cQz6JC0BumAuYUTLrzfYfeUClChmziGasyIPtoJzhbkHbu7eyEtTumjh5kol/Zkva9zKUsdO5Ckoy8ScWQabwBkol3R2SntgLmZlu9XIzVVI+hMvc1EzL+5y1PNlrZR0VrW6QczKlr+Wp5IqSX9le06vOaMM1miYS81cNJPBCgxKJdWS/sbyHLjLdMB8Px6dKPbcOzut4JbC24xHYY4tayTbQfP9urUHBgXNkYs5o9LMIRjhJ/Ym18Hs/6/8OcavAAMAjwWGGlD/V14AAAAASUVORK5CYII=",
                    mImageViewForward);
            ViewUtils.setBase64Image(
                    "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAd0lEQVR42u3YwQ2AMAxD0U7CvCzKHLABgtZJ4+hb6v2d0sRjEGKe47zut1cStQ07C0uBqnAhSDVOiozCSZDRuCVkFm4aWRqYjfuNBLgC3IX7jAQIECDAxrOQr671RtNvYS2/8lscTRZnp8XhblF9WJRHNvUbIcI81QsOMckHfckAAAAASUVORK5CYII=",
                    mImageViewRefresh);
            ViewUtils.setBase64Image(
                    "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAANklEQVR42u3OQQkAAAgAMRvZP4eBtIWg7OD+i5D0tMrszQEBAQEBAQEBAQEBAQEBAQEBJZ1rALsxs1vTlB5rAAAAAElFTkSuQmCC",
                    mImageViewClose);

        } catch (Exception e) {
            onCatchException(e);
        }
    }

    /**
     * Each click first acts on the web view, then reports a code to the callback: 0 back, 1
     * forward, 2 close, 3 refresh. The null checks skip both the action and the report if
     * layoutViews never created the web view.
     */
    private void registerIconClickListeners() {
        try {
            this.mImageViewRefresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (qhWebView != null) {
                            qhWebView.reload();
                            // The code is sent after the reload has been started, not after it has
                            // finished.
                            onOptionClicked(3, v);
                        }
                    } catch (Exception e) {
                        onCatchException(e);
                    }
                }
            });

            this.mImageViewClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (qhWebView != null) {
                            // finish() runs first, so the callback receives code 2 after the web
                            // view has been destroyed and the Activity finish has been requested.
                            finish();
                            onOptionClicked(2, v);
                        }
                    } catch (Exception e) {
                        onCatchException(e);
                    }
                }
            });

            this.mImageViewBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (qhWebView != null) {
                            // There is no canGoBack check here, because updateIconVisibility
                            // disables this icon whenever there is no back history. The forward
                            // icon relies on the same rule.
                            qhWebView.goBack();
                            onOptionClicked(0, v);
                        }
                    } catch (Exception e) {
                        onCatchException(e);
                    }
                }
            });

            this.mImageViewForward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (qhWebView != null) {
                            qhWebView.goForward();
                            onOptionClicked(1, v);
                        }
                    } catch (Exception e) {
                        onCatchException(e);
                    }
                }
            });
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    /**
     * Called once at the end of layoutViews and again from onPageFinished after every page load.
     */
    final void updateIconVisibility() {
        try {
            // Hidden icons are INVISIBLE, not GONE, so they keep their space and the toolbar layout
            // does not shift when history changes.
            // The fields may still be null if layoutViews failed partway. Hidden icons are also
            // disabled so a click cannot reach them.
            if ((this.qhWebView != null) && (this.mImageViewBack != null) && (this.mImageViewForward != null)) {
                boolean isShow = this.qhWebView.canGoForward();
                this.mImageViewForward.setVisibility(isShow ? View.VISIBLE : INVISIBLE);
                this.mImageViewForward.setEnabled(isShow);
                isShow = this.qhWebView.canGoBack();
                this.mImageViewBack.setVisibility(isShow ? View.VISIBLE : INVISIBLE);
                this.mImageViewBack.setEnabled(isShow);
            }
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    /**
     * This is the entry point for showing a page. If layoutViews failed, qhWebView is null and the
     * resulting exception goes to onCatchException.
     */
    public void loadUrl(String url) {
        try {
            this.qhWebView.loadUrl(url);
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    /**
     * Meant to be called by the hosting Activity. It steps back through history while there is
     * any, and closes the page only when the history is empty. If the web view was never created,
     * it does nothing.
     */
    public void onBackPressed() {
        try {
            if (this.qhWebView != null) {
                if (this.qhWebView.canGoBack()) {
                    this.qhWebView.goBack();
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    /**
     * Every catch block in this class ends up here. With no CallBack set, the exception is dropped
     * silently.
     */
    public void onCatchException(Exception e) {
        if (this.callBack != null) {
            this.callBack.onCatchException(e);
        }
    }

    /**
     * Forwards the map to the callback unchanged, and does nothing if no callback is set.
     */
    public void onExtendMethod(HashMap map) {
        if (this.callBack != null) {
            this.callBack.onExtendMethod(map);
        }
    }

    /**
     * Event codes come from registerIconClickListeners: 0 back, 1 forward, 2 close, 3 refresh.
     */
    public void onOptionClicked(int event, View view) {
        if (this.callBack != null) {
            this.callBack.onOptionClicked(event, view);
        }
    }

    /**
     * This stays null until setCallBack is called, so every forwarding method above checks it
     * before use.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setLandingPageListener(ILandingPageListener landingPageListener) {
        this.landingPageListener = landingPageListener;
    }

}
