package com.ak.android.engine.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.battery.DeviceInfo;
import com.ak.android.base.landingpage.ILandingPageListener;
import com.ak.android.base.util.ApkUtils;
import com.ak.android.base.util.Logger;
import com.ak.android.base.util.QHActionUtils;
import com.ak.android.engine.ad.AdAction;
import com.ak.android.engine.ad.AdBean;
import com.ak.android.engine.core.SDKProxy;
import com.ak.android.engine.download.DownloadManager;
import com.ak.android.engine.log.EventParams;
import com.ak.android.engine.log.EventReporter;
import com.ak.android.engine.log.EventType;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickHandler {
    /**
     * The confirmation dialog last shown; each show method calls destroyAlert first, so a new
     * dialog replaces the old one.
     */
    private AlertDialog mAlertDialog;

    /**
     * Dismisses and forgets the dialog only while it is showing; a dialog that is already closed
     * keeps its reference until the next show overwrites it.
     */
    private void destroyAlert() {
        if ((this.mAlertDialog != null) && (this.mAlertDialog.isShowing())) {
            this.mAlertDialog.dismiss();
            this.mAlertDialog = null;
        }
    }

    final boolean dispatchSllGoAction(Activity activity, String action, JSONObject params, AdBean adBean, ClickEventListener eventListener) {
        switch (action) {
            case "open":
                if (params.has("url")) {
                    String str = params.optString("url");
                    if (!TextUtils.isEmpty(str)) {
                        QHActionUtils.openSystemBrowser(activity, str);
                        onLandingPageEvent(5, adBean, eventListener);
                        return true;
                    }
                    break;
                }
                break;

            case "deeplink":
                try {
                    if (params.has("scheme"))
                        adBean.deepLink = params.optString("scheme");
                    else {
                        // Cleared rather than kept, so a deeplink command without a scheme does
                        // not retry the ad's earlier deep link.
                        adBean.deepLink = "";
                    }
                    if (params.has("url"))
                        adBean.action.path = params.getString("url");
                    // Tracks are appended to the existing list, so repeated deeplink commands for
                    // the same ad add up entries.
                    if (params.has("track")) {
                        JSONArray jsonArr = params.getJSONArray("track");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            adBean.deepLinkSuccessTracks.add(jsonArr.getString(i));
                        }
                    }
                    // onClick reads the fields just set on adBean, so they must be written before
                    // this call.
                    onClick(activity, adBean, eventListener);
                    return true;
                } catch (Exception e) {
                    EventReporter.reportAdError(50003, "dispatchSslGoAction", e, adBean);
                    break;
                }
        }
        return false;
    }

    /**
     * Starts the engine download only when a network is available; otherwise a toast is shown and
     * nothing is queued.
     */
    final void download(AdBean adBean, String url) {
        if (DeviceInfo.isNetworkAvailable()) {
            DownloadManager.getInstance().startDownload(adBean, url);
        } else {
            AppContext.showToast("网络未链接");
        }
    }

    final Bundle getSllGoBundle(String url, AdBean adBean) {
        Bundle bundle = new Bundle();
        try {
            url = url.replaceFirst("sllgo://", "");
            String[] parts = url.split("=");
            String key = parts[0];
            String value = url.replaceFirst(key + "=", "");
            // new String uses the platform default charset to turn the decoded bytes into the JSON
            // text.
            value = new String(Base64.decode(value, Base64.DEFAULT));
            bundle.putString("key", key);
            bundle.putString("value", value);
        } catch (Exception e) {
            // On any failure the error is reported and the bundle comes back without key and
            // value, so the caller reads null for both.
            EventReporter.reportAdError(50003, url, e, adBean);
        }
        return bundle;
    }

    /**
     * Chooses by package state: an installed app is opened, a downloaded APK is installed, and a
     * download already running only shows a toast. Every failed open or install, and the case with
     * nothing downloaded yet, falls back to the confirmation dialog.
     */
    private void handleDownloadAction(Activity activity, AdBean adBean, ClickEventListener eventListener) {
        String packageName = adBean.action.appPkg;

        boolean isInstalled = ApkUtils.isAppInstalled(activity, packageName);

        if (isInstalled) {
            boolean success = ApkUtils.openInstalledApp(activity, adBean.action.appPkg);
            if (success) {
                EventReporter.reportAdEvent(adBean, EventParams.create(EventType.appOpenActive, System.currentTimeMillis()));
            } else {
                showConfirmAlert(activity, adBean, eventListener);
            }
        } else {
            boolean isArchive = ApkUtils.isApkDownloaded(activity, adBean.action.appPkg);

            if (isArchive) {
                String apkPath = ApkUtils.getApkPath(activity, adBean.action.appPkg);
                boolean success = ApkUtils.installApk(activity, new File(apkPath));
                if (success) {
                    DownloadManager.getInstance().addRequest(adBean);
                } else {
                    showConfirmAlert(activity, adBean, eventListener);
                }
            } else {
                // This is a different DownloadManager class from the one download() uses; it is
                // asked whether the action path is already downloading into the APK download
                // directory.
                boolean isDownloading = com.ak.android.download.DownloadManager.getInstance().isDownloading(adBean.action.path, ApkUtils.getDownloadDir(AppContext.getContext()));
                if (isDownloading) {
                    // With appName Foo the toast reads 正在下载:Foo; with no name the suffix is
                    // dropped.
                    String appName = TextUtils.isEmpty(adBean.action.appName) ? "" : ":" + adBean.action.appName;
                    String msg = "正在下载" + appName;
                    AppContext.showToast(msg);
                } else {
                    showConfirmAlert(activity, adBean, eventListener);
                }
            }
        }
    }

    private boolean isContainsLogoXml() {
        DialogStyleReader styleReader = new DialogStyleReader(AppContext.getContext());
        return styleReader.containsLogoXml();
    }

    /**
     * Only event 3 has work here: it reports downloadConfirm and downloads action.path. Every
     * event, handled or not, is then forwarded to the listener, which may be null.
     */
    final void onAlertEvent(int event, AdBean adbean, ClickEventListener eventListener) {
        switch (event) {
            case 3:
                EventReporter.reportAdEvent(adbean, EventParams.create(EventType.downloadConfirm, System.currentTimeMillis()));
                download(adbean, adbean.action.path);
                break;
        }

        if (eventListener != null)
            eventListener.onAlertDialogEvent(event);
    }

    /**
     * Events 5 and 6 each report a click; codes 7 to 10 from the landing-page listener are only
     * forwarded.
     */
    final void onLandingPageEvent(int eventType, AdBean ad, ClickEventListener listener) {
        switch (eventType) {
            case 6:
                EventReporter.reportAdEvent(ad, EventParams.create(EventType.click, System.currentTimeMillis()));
                break;
            case 5:
                EventReporter.reportAdEvent(ad, EventParams.create(EventType.click, System.currentTimeMillis()));
                break;
        }

        if (listener != null)
            listener.onLandingPageEvent(eventType);
    }

    /**
     * Builds the dialog texts under the keys title, message, yes and no, which both show methods
     * read. The title names the app when appName is set. On WiFi the message and positive text
     * change; any other network type, including none, gets the mobile-data wording.
     */
    private Bundle produceAlertArgs(AdBean adBean) {
        int networkType = DeviceInfo.getNetworkType();
        boolean isWifi = networkType == DeviceInfo.NETWORK_WIFI;
        Bundle bundle = new Bundle();
        String title = "下载提醒";
        if (!TextUtils.isEmpty(adBean.action.appName))
            title = "将为您下载应用 " + adBean.action.appName;
        String message = "您处于2G/3G/4G环境，可能会产生流量费用，是否确定下载？";
        if (isWifi)
            message = "您处于WiFi环境下，可以放心下载哦！";
        String yes = "确定下载";
        if (isWifi)
            yes = "放心下载";
        String no = "容我想想";
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("yes", yes);
        bundle.putString("no", no);
        return bundle;
    }

    /**
     * The custom dialog needs both admType 3 and a logo layout to read styles from; anything else
     * gets the system dialog.
     */
    private void showConfirmAlert(Activity activity, AdBean adBean, ClickEventListener eventListener) {
        if ((adBean.admType == 3) && (isContainsLogoXml()))
            showCustomAlert(activity, adBean, eventListener);
        else
            showSystemAlert(activity, adBean, eventListener);
    }

    /**
     * Any exception while building or showing, including a missing desc key in adInfo
     * (JSONObject.getString throws), is reported and the system dialog is shown instead. The field
     * is set before show so that destroyAlert can reach the dialog.
     */
    private void showCustomAlert(Activity activity, AdBean adBean, ClickEventListener eventListener) {
        try {
            destroyAlert();
            Bundle bundle = produceAlertArgs(adBean);
            String desc = adBean.adInfo.getString("desc");
            CustomAlertDialog dialog = new CustomAlertDialog(activity);
            dialog.setTitle(bundle.getString("title"));
            dialog.setDescription(desc);
            dialog.setMessage(bundle.getString("message"));
            dialog.setNegativeText(bundle.getString("no"));
            dialog.setPositiveText(bundle.getString("yes"));
            dialog.setDialogListener(new CustomAlertListener(this, adBean, eventListener));
            this.mAlertDialog = dialog;
            dialog.show();
            // Sent only after show returns, so a failed custom show reports event 1 once, through
            // the system dialog instead.
            onAlertEvent(1, adBean, eventListener);
        } catch (Exception e) {
            EventReporter.reportAdError(50001, "showCustomAlert failed ", e, adBean);
            showSystemAlert(activity, adBean, eventListener);
        }
    }

    private void showSystemAlert(final Activity activity, final AdBean adBean, final ClickEventListener eventListener) {
        destroyAlert();
        Bundle bundle = produceAlertArgs(adBean);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(bundle.getString("title")).setMessage(bundle.getString("message"));
        builder.setPositiveButton(bundle.getString("yes"), new PositiveButtonListener(this, adBean, eventListener));
        builder.setNegativeButton(bundle.getString("no"), new NegativeButtonListener(this, adBean, eventListener));
        builder.setOnCancelListener(new AlertCancelListener(this, adBean, eventListener));
        // builder.show creates and shows the dialog in one step and returns it, so the field holds
        // the dialog on screen.
        this.mAlertDialog = builder.show();
        onAlertEvent(1, adBean, eventListener);
    }

    /**
     * The view is ignored; both overloads behave the same.
     */
    public void onClick(Activity activity, AdBean adBean, View v, ClickEventListener eventListener) {
        onClick(activity, adBean, eventListener);
    }

    /**
     * Tries adBean.deepLink first; if it opens, only deepLinkSuccess is reported and the action
     * type is never looked at. Otherwise an empty path is reported as an error rather than acted
     * on.
     */
    public void onClick(Activity activity, AdBean adBean, ClickEventListener eventListener) {
        boolean isOpenDeepLink = QHActionUtils.openDeepLink(activity, adBean.deepLink);
        if (isOpenDeepLink) {
            EventReporter.reportAdEvent(adBean, EventParams.create(EventType.deepLinkSuccess, System.currentTimeMillis()));
            Logger.logTrace("openDeepLink");
        } else {
            switch (adBean.actionType) {
                case AdAction.TYPE_INNER_BROWSER:
                    if (!TextUtils.isEmpty(adBean.action.path)) {
                        // The listener built here routes the page's callbacks and intercepted URLs
                        // back into this handler.
                        QHActionUtils.openInnerBrowser(activity, adBean.action.path, new DefaultLandingPageListener(this, activity, adBean, eventListener), SDKProxy.getSdkProxy().getLandingPageView());
                        onLandingPageEvent(6, adBean, eventListener);
                        Logger.logTrace("openInnerBrowser");
                    } else {
                        EventReporter.reportAdError(50004, "innerlp path empty", null, adBean);
                    }

                    break;
                case AdAction.TYPE_DOWNLOAD:
                    if (TextUtils.isEmpty(adBean.action.path)) {
                        EventReporter.reportAdError(50004, "download path empty", null, adBean);
                    } else {
                        // The click is reported before the download flow, so it counts even if the
                        // user then declines the dialog.
                        EventReporter.reportAdEvent(adBean, EventParams.create(EventType.click, System.currentTimeMillis()));
                        handleDownloadAction(activity, adBean, eventListener);
                    }
                    break;
                case AdAction.TYPE_SYSTEM_BROWSER:
                    if (TextUtils.isEmpty(adBean.action.path)) {
                        EventReporter.reportAdError(50004, "systemlp path empty", null, adBean);
                    } else {
                        //判断浏览器或者其他
                        boolean openTargetBrowser = QHActionUtils.openTargetBrowser(adBean.action.browserPkg, adBean.action.path);
                        // When the browser named by browserPkg cannot open the path, the default
                        // system browser is used; either way event 5 is reported once.
                        if (openTargetBrowser) {
                            Logger.logTrace("openTargetBrowser");
                        } else {
                            QHActionUtils.openSystemBrowser(activity, adBean.action.path);
                            Logger.logTrace("openSystemBrowser");
                        }
                        onLandingPageEvent(5, adBean, eventListener);
                    }
                    break;
                default:
                    EventReporter.reportAdError(50005, "Action类型不能识别", null, adBean);
            }
        }
    }

    /**
     * Maps the custom dialog's callbacks to the same event codes the system-dialog listeners use:
     * positive sends 3 then 2, negative 4 then 2, and cancel 2 alone.
     */
    static final class CustomAlertListener implements DialogCallback {
        final ClickHandler handler;
        final AdBean adBean;
        final ClickEventListener eventListener;

        CustomAlertListener(ClickHandler handler, AdBean adBean, ClickEventListener eventListener) {
            this.handler = handler;
            this.adBean = adBean;
            this.eventListener = eventListener;
        }

        @Override
        public void onCancel() {
            handler.onAlertEvent(2, adBean, eventListener);
        }

        @Override
        public void onNegativeClicked(CustomAlertDialog dialog) {
            dialog.dismiss();
            handler.onAlertEvent(4, adBean, eventListener);
            handler.onAlertEvent(2, adBean, eventListener);
        }

        @Override
        public void onPositiveClicked(CustomAlertDialog dialog) {
            dialog.dismiss();
            // 3 comes before 2, so the download starts before the listener learns the dialog
            // closed.
            handler.onAlertEvent(3, adBean, eventListener);
            handler.onAlertEvent(2, adBean, eventListener);
        }
    }

    /**
     * System-dialog positive button; it keeps the same order as onPositiveClicked: 3, which
     * downloads, then 2.
     */
    static final class PositiveButtonListener implements DialogInterface.OnClickListener {
        final ClickHandler handler;
        final AdBean adBean;
        final ClickEventListener eventListener;

        PositiveButtonListener(ClickHandler handler, AdBean adBean, ClickEventListener eventListener) {
            this.handler = handler;
            this.adBean = adBean;
            this.eventListener = eventListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            handler.onAlertEvent(3, adBean, eventListener);
            handler.onAlertEvent(2, adBean, eventListener);
        }
    }

    /**
     * Negative button: 4, then the closing event 2.
     */
    static final class NegativeButtonListener implements DialogInterface.OnClickListener {
        final ClickHandler handler;
        final AdBean adBean;
        final ClickEventListener eventListener;

        NegativeButtonListener(ClickHandler handler, AdBean adBean, ClickEventListener eventListener) {
            this.handler = handler;
            this.adBean = adBean;
            this.eventListener = eventListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            handler.onAlertEvent(4, adBean, eventListener);
            handler.onAlertEvent(2, adBean, eventListener);
        }
    }

    /**
     * A cancel sends only 2, so the listener can tell it from a button press by the missing 3 or
     * 4.
     */
    static final class AlertCancelListener implements DialogInterface.OnCancelListener {
        final ClickHandler handler;
        final AdBean adBean;
        final ClickEventListener eventListener;

        AlertCancelListener(ClickHandler handler, AdBean adBean, ClickEventListener eventListener) {
            this.handler = handler;
            this.adBean = adBean;
            this.eventListener = eventListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            handler.onAlertEvent(2, adBean, eventListener);
        }
    }

    /**
     * Maps the inner browser's page callbacks to landing events: exit 7, started 8, finished 9,
     * error 10. Errors are also reported with the description and the failing URL.
     */
    static final class DefaultLandingPageListener implements ILandingPageListener {
        final ClickHandler handler;
        private Activity activity;
        private AdBean adBean;
        private ClickEventListener eventListener;

        public DefaultLandingPageListener(ClickHandler handler, Activity activity, AdBean adBean, ClickEventListener eventListener) {
            this.handler = handler;
            this.activity = activity;
            this.adBean = adBean;
            this.eventListener = eventListener;
        }

        @Override
        public void onPageExit() {
            handler.onLandingPageEvent(7, adBean, eventListener);
        }

        @Override
        public void onPageFinished(String url) {
            handler.onLandingPageEvent(9, adBean, eventListener);
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            handler.onLandingPageEvent(8, adBean, eventListener);
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            handler.onLandingPageEvent(10, adBean, eventListener);
            EventReporter.reportAdError(50002, "description:" + description + "  failingUrl:" + failingUrl, null, adBean);
        }

        @Override
        public boolean shouldOverrideUrlLoading(String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("sllgo://")) {
                    try {
                        Bundle bundle = handler.getSllGoBundle(url, adBean);
                        String key = bundle.getString("key");
                        String value = bundle.getString("value");
                        // The decoded value must be a JSON object; a null or malformed value
                        // throws and lands in the catch below, and the dispatch result is not
                        // used.
                        handler.dispatchSllGoAction(activity, key, new JSONObject(value), adBean, eventListener);
                    } catch (Exception e) {
                        EventReporter.reportAdError(50003, url, e, adBean);
                    }
                    return true;
                }
                if (url.endsWith(".apk")) {
                    handler.download(adBean, url);
                    return true;
                }
            }
            return false;
        }
    }
}
