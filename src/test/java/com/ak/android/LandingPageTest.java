/*
 * Robolectric tests of the in-app landing page. A click on ad 2 of native_1 (lp1) starts the SDK's
 * landing-page activity, which loads the page in a WebView, closes on its close icon or the back
 * key, and reports the exit. Inside the page the back key walks the page history. A host view set
 * with Bridge 1003 takes over: it gets the page through 2001 and hands URLs back with 2002 for the
 * SDK to handle.
 */
package com.ak.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ak.android.bridge.Bridge;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.config.SdkConfig;
import com.ak.android.shell.LandingPageActivity;
import com.ak.android.stub.AdServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {
    private AdServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Index 2 of native_1 is the in-app page ad lp1; the returned Host records its click
     * callbacks.
     */
    private TestSupport.Host clickInnerBrowserAd() {
        ArrayList ads = NativeAdTest.load("native_1", new TestSupport.Host());
        TestSupport.Host host = new TestSupport.Host();
        ((DynamicObject) ads.get(2)).invoke(5003, activity, new View(activity), host);
        return host;
    }

    @Test
    public void innerBrowserAdOpensInTheHostActivityAndCloseReportsExit() throws Exception {
        TestSupport.Host host = clickInnerBrowserAd();
        // 3008, opened in the app, and nothing else yet.
        assertEquals(Arrays.asList(3008), host.codes);
        assertNotNull(server.await("GET /track/clk?adid=lp1", 5000));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent targets the SDK's landing-page activity and carries WindowFlags.
        assertEquals(SdkConfig.LANDING_PAGE_ACTIVITY, intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("WindowFlags"));

        // The activity is built from that same intent, as the system would launch it.
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        List<WebView> webViews = TestSupport.views(page.getWindow().getDecorView(), WebView.class);
        // The first WebView has loaded the ad's landing URL.
        assertEquals(server.baseUrl() + "/page/landing.html", shadowOf(webViews.get(0)).getLastLoadedUrl());

        List<ImageView> icons = TestSupport.views(page.getWindow().getDecorView(), ImageView.class);
        // The close icon is taken to be the last ImageView in the layout; its click finishes the
        // page and adds 3009.
        icons.get(icons.size() - 1).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList(3008, 3009), host.codes);

        // The back key, with no page history, closes the page too.
        LandingPageActivity again = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Key down alone does not finish; the page acts on key up.
        assertFalse(again.isFinishing());
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        // The second page reports its own exit to the same host, so 3009 appears twice.
        assertEquals(Arrays.asList(3008, 3009, 3009), host.codes);
    }

    @Test
    public void backKeyInThePageStepsBackOncePerPress() throws Exception {
        clickInnerBrowserAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        WebView webView = TestSupport.views(page.getWindow().getDecorView(), WebView.class).get(0);
        // Three history entries give the WebView somewhere to go back to.
        for (String visited : new String[]{"landing", "second", "third"}) {
            shadowOf(webView).pushEntryToHistory(server.baseUrl() + "/page/" + visited + ".html");
        }

        // A WebView hands its keys to its engine, which gives an unhandled key to the view's
        // OnKeyListener; Robolectric has no engine, so the listener is called as View does.
        Field infoField = View.class.getDeclaredField("mListenerInfo");
        // mListenerInfo and its mOnKeyListener are private in View, so they are read through
        // reflection.
        infoField.setAccessible(true);
        Object info = infoField.get(webView);
        Field keyField = info.getClass().getDeclaredField("mOnKeyListener");
        keyField.setAccessible(true);
        View.OnKeyListener onKey = (View.OnKeyListener) keyField.get(info);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Both the down and the up event are consumed.
            assertTrue(onKey.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
        }
        // Yet only one goBack runs for the whole press.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    /**
     * Builds a sllgo URL: the action, then = and the JSON in standard Base64.
     */
    private static String sllgo(String action, String json) {
        return "sllgo://" + action + "=" + Base64.getEncoder().encodeToString(json.getBytes());
    }

    @Test
    public void hostsOwnViewDrivesTheAdThroughTheListener() throws Exception {
        TestSupport.Host view = new TestSupport.Host();
        // Code 1003 installs the Host as the landing-page view, so the click goes to it instead of
        // to the activity.
        new Bridge().invoke(1003, view);
        TestSupport.Host host = clickInnerBrowserAd();
        // 2001 hands the view the activity, the landing URL and the page object that the view
        // calls back.
        Object[] open = view.await(2001, 1000);
        assertEquals(activity, open[0]);
        assertEquals(server.baseUrl() + "/page/landing.html", open[1]);
        DynamicObject page = (DynamicObject) open[2];

        // A plain page URL gives false, so the view loads it itself.
        assertEquals(false, page.invoke(2002, "http://127.0.0.1/next.html"));

        // true means the SDK took the URL; an open action starts the system browser and adds 3007.
        assertEquals(true, page.invoke(2002, sllgo("open", "{\"url\":\"http://127.0.0.1/shop\"}")));
        assertEquals(Uri.parse("http://127.0.0.1/shop"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(Arrays.asList(3008, 3007), host.codes);

        TestSupport.addDeepLinkTarget(app, "akdemo");
        // A deeplink action opens the scheme and hits each URL in its track list.
        assertEquals(true, page.invoke(2002, sllgo("deeplink", "{\"scheme\":\"akdemo://open?item=2\",\"track\":[\""
                + server.baseUrl() + "/track/dp_suc?from=page\"]}")));
        assertEquals(Uri.parse("akdemo://open?item=2"), shadowOf(activity).getNextStartedActivity().getData());
        assertNotNull(server.await("GET /track/dp_suc?from=page", 5000));

        // An APK URL is taken too, and its download starts.
        assertEquals(true, page.invoke(2002, server.baseUrl() + "/files/game.apk"));
        assertNotNull(server.await("GET /files/game.apk", 5000));

        // 2005 reports a load error with code -2, a description and the failing URL; it is sent as
        // a 50002 report carrying the ad's id.
        page.invoke(2005, -2, "net::ERR_FAILED", "http://127.0.0.1/broken");
        String report = server.await("\"ecode\":\"50002\"", 5000);
        assertTrue(report, report.contains("\"adid\":\"lp1\""));
    }
}
