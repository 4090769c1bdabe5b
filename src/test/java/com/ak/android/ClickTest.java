/*
 * Robolectric tests of what a click on each native ad does, against the stub AdServer. Each test
 * loads the six ads of native_1, clicks one by index with code 5003 and then checks the callback
 * codes the host gets, the tracking hits the server records and the intents that were started. By
 * index the ads are: download ad dl1 with a system alert, download ad dl3 with the custom dialog,
 * the in-app page ad, system browser ad web1, deep link ad deep1, and odd1 with an unknown action
 * type.
 */
package com.ak.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ak.android.base.util.ApkUtils;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.click.CustomAlertDialog;
import com.ak.android.stub.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClickTest {
    private AdServer server;
    private Application app;
    private Activity activity;
    private ArrayList ads;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loader's Host is separate from the per-click ones, so the code lists checked below
        // hold only click callbacks.
        ads = NativeAdTest.load("native_1", new TestSupport.Host());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each click gets a new Host as the action callback object, so its codes list starts empty;
     * the activity and a throwaway View fill the other two slots NativeAd expects.
     */
    private TestSupport.Host click(int index) {
        TestSupport.Host host = new TestSupport.Host();
        ((DynamicObject) ads.get(index)).invoke(5003, activity, new View(activity), host);
        return host;
    }

    /** Clicks the download ad, confirms, and waits until the APK is saved and install is asked for. */
    private TestSupport.Host clickAndDownload() throws Exception {
        TestSupport.Host host = click(0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The positive button confirms the download.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved name is the package name with dots turned into underscores: com.example.game
        // gives com_example_game.apk.
        File apk = new File(ApkUtils.getDownloadDir(app) + "com_example_game.apk");
        // A one-slot array lets the lambda keep the intent it finds; idleUntil polls for up to
        // 10000 ms for the install request.
        Intent[] install = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        // The saved bytes must equal the stub server's file, so a cut-off or doubled download
        // fails here.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/game.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        return host;
    }

    /**
     * Registers a launcher activity named packageName + .MainActivity, so the package manager
     * resolves a launcher for that package as it would for an installed app.
     */
    private void addLauncher(String packageName) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    @Test
    public void confirmedDownloadAdDownloadsTheApkAndReportsEachStep() throws Exception {
        TestSupport.Host host = clickAndDownload();

        // Show, positive button, dismiss: the alert callbacks in the order the host receives them.
        assertEquals(Arrays.asList(3003, 3005, 3004), host.codes);
        // Each step of the download flow must hit its own tracking URL for dl1 within five
        // seconds.
        for (String track : new String[]{"clk", "dl_btn", "dl_begin", "dl_done"}) {
            assertNotNull(track, server.await("GET /track/" + track + "?adid=dl1", 5000));
        }
        // A download notification must be posted within two seconds.
        assertTrue(TestSupport.idleUntil(() -> !shadowOf((android.app.NotificationManager)
                app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty(), 2000));
    }

    @Test
    public void installOfTheDownloadedAppReportsInstallAndActivation() throws Exception {
        clickAndDownload();
        addLauncher("com.example.game");

        // Sends the install broadcast, then idles the main looper so the receivers run before the
        // checks.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(server.await("GET /track/ins?adid=dl1", 5000));
        assertNotNull(server.await("GET /track/act?adid=dl1", 5000));
        // After the install is reported, the app's launcher activity is started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.game", "com.example.game.MainActivity"), opened.getComponent());
    }

    @Test
    public void systemAlertNegativeAndCancelGiveTheirEvents() {
        TestSupport.Host host = click(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button gives 3006 between show and dismiss.
        assertEquals(Arrays.asList(3003, 3006, 3004), host.codes);

        host = click(0);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling presses no button, so only show and dismiss arrive.
        assertEquals(Arrays.asList(3003, 3004), host.codes);
    }

    @Test
    public void customDialogShowsTheAdAndItsButtonsAct() throws Exception {
        TestSupport.Host host = click(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ad 1 uses the SDK's own dialog class rather than the system AlertDialog.
        assertTrue(dialog instanceof CustomAlertDialog && dialog.isShowing());
        // findText matches the end of the text, so the message may carry words before the app
        // name.
        assertNotNull(findText(dialog.getWindow().getDecorView(), "将为您下载应用 Demo Game"));
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Play the demo game"));
        // The custom dialog's negative button; its callbacks are checked without idling the
        // looper.
        findText(dialog.getWindow().getDecorView(), "容我想想").performClick();
        assertEquals(Arrays.asList(3003, 3006, 3004), host.codes);

        host = click(1);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载").performClick();
        assertEquals(Arrays.asList(3003, 3005, 3004), host.codes);
        // dl_btn is hit for dl3, the id of ad 1.
        assertNotNull(server.await("GET /track/dl_btn?adid=dl3", 5000));
    }

    /** The shown text view whose text is the given one, or ends with it. */
    private static TextView findText(View root, String text) {
        // Walks every TextView under root and skips any view that is not shown, so hidden copies
        // of the same text are not picked. It returns null when nothing matches, and a caller's
        // performClick on that result then throws.
        for (TextView view : TestSupport.views(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().endsWith(text)) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void installedAppIsOpenedInsteadOfDownloaded() throws Exception {
        // With a launcher already registered, the click opens the app: no dialog and so no
        // callback codes, and an open hit instead of a download.
        addLauncher("com.example.game");
        TestSupport.Host host = click(0);

        assertNotNull(server.await("GET /track/open?adid=dl1", 5000));
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(host.codes.isEmpty());
    }

    @Test
    public void resolvedDeepLinkOpensTheApp() throws Exception {
        // Registers a handler for the akdemo scheme so the deep link resolves.
        TestSupport.addDeepLinkTarget(app, "akdemo");

        click(4);

        assertNotNull(server.await("GET /track/dp_suc?adid=deep1", 5000));
        // The started intent carries the ad's deep link URI.
        assertEquals(Uri.parse("akdemo://open?item=1"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void systemBrowserAdOpensItsPage() throws Exception {
        TestSupport.Host host = click(3);

        // Only 3007: a system-browser open has no alert before it.
        assertEquals(Arrays.asList(3007), host.codes);
        assertEquals(Uri.parse(server.baseUrl() + "/page/web.html"), shadowOf(activity).getNextStartedActivity().getData());
        assertNotNull(server.await("GET /track/clk?adid=web1", 5000));

        // Without any browser, nor the stock one, the click opens nothing and doesn't crash.
        shadowOf(app).checkActivities(true);
        // The code still arrives even though nothing opens.
        assertEquals(Arrays.asList(3007), click(3).codes);
    }

    @Test
    public void unknownActionTypeIsReported() throws Exception {
        click(5);
        // The report body is JSON, and it must name odd1 as the adid.
        String report = server.await("\"ecode\":\"50005\"", 5000);
        assertTrue(report, report.contains("\"adid\":\"odd1\""));
    }
}
