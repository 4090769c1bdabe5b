/*
 * Opens urls outside the current screen in one of four ways: as a deep-link intent, in a supplied
 * landing-page view, in whatever handles ACTION_VIEW with the stock browser as fallback, or in one
 * named browser package. The boolean methods report true only after startActivity has been called.
 */
package com.ak.android.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.landingpage.ILandingPageListener;
import com.ak.android.base.landingpage.ILandingPageView;

import java.util.List;

public class QHActionUtils {
    public static boolean openDeepLink(Context mContext, String deeplinkUrl) {
        if (mContext != null) {
            try {
                if (!TextUtils.isEmpty(deeplinkUrl)) {
                    // URI_INTENT_SCHEME lets the url describe a whole intent. The following lines
                    // therefore strip the explicit component, the selector and the URI-grant
                    // flags, and add CATEGORY_BROWSABLE, so only activities that accept browsable
                    // intents can match.
                    Intent intent = Intent.parseUri(deeplinkUrl,
                            Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    intent.setFlags(intent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    // Starts only when at least one activity resolves, and the extra names this
                    // app's package as the source. Any exception from parsing or launching leads
                    // to a false result.
                    if (mContext.getPackageManager().queryIntentActivities(
                            intent, PackageManager.GET_ACTIVITIES).size() > 0) {
                        intent.putExtra("com.android.browser.application_id",
                                mContext.getPackageName());
                        mContext.startActivity(intent);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing when landingPageView is null; otherwise the view decides how the url is shown.
     */
    public static void openInnerBrowser(Activity mContext, String url, ILandingPageListener callback, ILandingPageView landingPageView) {
        if (landingPageView != null) {
            landingPageView.open(mContext, url, callback);
        }
    }

    public static void openSystemBrowser(Context mContext, String url) {
        if (mContext != null && !TextUtils.isEmpty(url)) {
            try {
                // No NEW_TASK flag is set here, so mContext is expected to be an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When nothing handles the url, the fallback names the stock browser activity
                // explicitly.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException noBrowser) {
                    // Neither a handler for the url nor the stock browser: nothing opens.
                    Logger.logException(noBrowser);
                }
            }
        }
    }

    public static boolean openTargetBrowser(String target, String url) {
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url.trim());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Lists every activity that can view the url and launches the one from the target
            // package by explicit class name. NEW_TASK is added because the launch goes through a
            // context from AppContext, which need not be an Activity. Returns false when the
            // package has no match.
            List<ResolveInfo> list = AppContext.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            if (list.size() > 0) {
                for (ResolveInfo info : list) {
                    if (target.equals(info.activityInfo.packageName)) {
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.getContext().startActivity(intent);
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
