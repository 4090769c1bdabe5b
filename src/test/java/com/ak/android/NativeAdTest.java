/*
 * Robolectric tests of loading native ads through the Bridge. They cover the ads returned for
 * native_1, the error codes for failing ad spaces and for HTTP errors, a bad element skipped from
 * a list, and the impression hit with its URL macros filled in. load is shared with the click and
 * landing-page tests.
 */
package com.ak.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ak.android.bridge.Bridge;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.config.EndpointUrls;
import com.ak.android.stub.AdServer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads an ad space the way the host does: Bridge 1005, then the loader's load code. */
    static ArrayList load(String adSpaceId, TestSupport.Host host) {
        // 1005 creates the loader with the app, the space id, 640 by 320 and the Host as its
        // listener. 4001 starts the load, and the first argument of callback 3001 is the ad list,
        // waited for up to 10 seconds.
        DynamicObject loader = (DynamicObject) new Bridge().invoke(1005, RuntimeEnvironment.getApplication(),
                adSpaceId, 640, 320, host);
        loader.invoke(4001);
        return (ArrayList) host.await(3001, 10000)[0];
    }

    @Test
    public void loadGivesTheHostItsAds() throws Exception {
        TestSupport.Host host = new TestSupport.Host();
        ArrayList ads = load("native_1", host);

        // native_1 on the stub server holds six ads.
        assertEquals(6, ads.size());
        // 5001 gives the ad's info as a JSONObject.
        JSONObject info = (JSONObject) ((DynamicObject) ads.get(1)).invoke(5001);
        assertEquals("Play the demo game", info.getString("desc"));
        // The request body is JSON with the space id and the width.
        String request = server.await("POST /adsdk", 0);
        assertTrue(request, request.contains("\"adspaceid\":\"native_1\"") && request.contains("\"width\":640"));
        // A loaded ad is not also reported failed.
        Thread.sleep(200);
        assertFalse(host.codes.contains(3002));
    }

    @Test
    public void failedLoadsGiveTheHostTheirCodes() throws Exception {
        String[] spaces = {"unknown", "empty", "broken"};
        // Each stub space maps to its code: unknown 40001, empty 40003, broken 40002; each failure
        // is also reported to the server.
        int[] codes = {40001, 40003, 40002};
        for (int i = 0; i < spaces.length; i++) {
            TestSupport.Host host = new TestSupport.Host();
            ((DynamicObject) new Bridge().invoke(1005, app, spaces[i], 640, 320, host)).invoke(4001);
            assertEquals(spaces[i], codes[i], host.await(3002, 10000)[0]);
            assertNotNull(server.await("\"ecode\":\"" + codes[i] + "\"", 5000));
        }
        // An HTTP status below 40000 is shifted into the 31xxx range.
        EndpointUrls.ADSDK_URL = server.baseUrl() + "/missing";
        TestSupport.Host host = new TestSupport.Host();
        ((DynamicObject) new Bridge().invoke(1005, app, "native_1", 640, 320, host)).invoke(4001);
        // A 404 comes out as 31404.
        assertEquals(31404, host.await(3002, 10000)[0]);
    }

    @Test
    public void badElementIsSkippedAndReported() throws Exception {
        ArrayList ads = load("mixed", new TestSupport.Host());
        // Of the mixed list, only the good ad is kept.
        assertEquals(1, ads.size());
        assertEquals("Good", ((JSONObject) ((DynamicObject) ads.get(0)).invoke(5001)).getString("title"));
        assertNotNull(server.await("\"ecode\":\"40007\"", 5000));
    }

    @Test
    public void shownHitsImpressionUrlsWithMacrosReplaced() throws Exception {
        ArrayList ads = load("native_1", new TestSupport.Host());
        // The network provider is the second one that the start adds.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // The latitude shows up in the hit as lat=39.9.
        location.setLatitude(39.9);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        ((DynamicObject) ads.get(0)).invoke(5002);
        String hit = server.await("GET /track/imp?adid=dl1", 5000);
        assertNotNull(hit);
        // t is a 13-digit millisecond time, net a single digit, and fp 36 characters of hex and
        // dashes, the UUID text form.
        assertTrue(hit, hit.matches("GET /track/imp\\?adid=dl1&t=\\d{13}&lat=39\\.9&net=\\d&fp=[0-9a-f-]{36}"));

        // An ad without impression URLs reports 40005 with its id.
        ((DynamicObject) ads.get(5)).invoke(5002);
        // emsg holds odd1, the id of the ad that has no impression URLs.
        String report = server.await("\"ecode\":\"40005\"", 5000);
        assertTrue(report, report.contains("\"emsg\":\"odd1\""));
    }
}
