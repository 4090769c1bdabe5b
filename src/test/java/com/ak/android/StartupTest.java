/*
 * Robolectric tests that call Bridge code 1001 with the application, or code 1002, against an
 * in-process AdServer, then check the files, static switches, preferences and requests that
 * follow. setUp resets the SDK's static singletons before each test. Work posted to the main
 * thread runs only while TestSupport.idleUntil pumps the looper, so asynchronous results are
 * waited for through it or through server.await.
 */
package com.ak.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ak.android.base.observer.Event;
import com.ak.android.base.observer.Observer;
import com.ak.android.base.util.Logger;
import com.ak.android.bridge.Bridge;
import com.ak.android.download.DownloadEvent;
import com.ak.android.download.DownloadManager;
import com.ak.android.engine.cloudcontrol.CloudSwitch;
import com.ak.android.engine.log.EventReporter;
import com.ak.android.stub.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so this starts null and each test must set it, because
     * tearDown stops it without a null check; the third test reassigns it after stopping the first
     * server, so tearDown stops the second.
     */
    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startSetsCloudSwitchesAndSavesTheCheckedCore() throws Exception {
        server = TestSupport.startServer();
        // Set false first so the later assertTrue proves the cloud answer turned it on, not a
        // value left by an earlier test.
        CloudSwitch.coreEnabled = false;
        new Bridge().invoke(1001, app);

        File core = new File(app.getFilesDir(), "sllak/core/newcore.jar");
        assertTrue(TestSupport.idleUntil(core::exists, 10000));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/core.jar").toPath()),
                Files.readAllBytes(core.toPath()));
        assertTrue(CloudSwitch.coreEnabled);
        assertFalse(CloudSwitch.cusBrowserEnabled);
        assertTrue(app.getSharedPreferences("sdk_config", Context.MODE_PRIVATE)
                .getBoolean("default_core_switch", false));
        // With a timeout of 0, await checks the recording once and then sleeps 20 ms and returns
        // null, so the cloud request must already be recorded by the time the core file exists.
        assertNotNull(server.await("POST /cloud", 0));
    }

    @Test
    public void coreWithWrongMd5IsDropped() throws Exception {
        File dir = temp.newFolder();
        new File(dir, "files").mkdir();
        Files.copy(new File("stubs/server/files/core.jar").toPath(), new File(dir, "files/core.jar").toPath());
        // Because cloud.json names its own md5, AdServer passes it through instead of computing
        // the jar's digest, so the SDK gets a checksum it must check the download against.
        Files.write(new File(dir, "cloud.json").toPath(),
                "{\"switch\":{},\"update\":{\"ver\":3,\"file\":\"core.jar\",\"md5\":\"00000000000000000000000000000000\"}}".getBytes());
        server = TestSupport.startServer(dir);
        new Bridge().invoke(1001, app);
        // The download's finish reaches every observer in one pass on the main thread.
        AtomicBoolean finished = new AtomicBoolean();
        DownloadManager.getInstance().addObserverWithTags(new Observer() {
            @Override
            public void update(com.ak.android.base.observer.TaggedObservable o, Event event) {
                // compareAndSet latches: once an event with payload type 6 sets true, later events
                // fail the expected-false check and can't reset it.
                finished.compareAndSet(false, ((DownloadEvent) event.payload).type == 6);
            }
        }, "cloud_update_download");

        assertTrue(TestSupport.idleUntil(finished::get, 10000));
        File coreDir = new File(app.getFilesDir(), "sllak/core");
        assertEquals(0, coreDir.list().length);
    }

    @Test
    public void failedReportIsCachedAndResentAtNextStartButExpiredOnesAreDropped() throws Exception {
        server = TestSupport.startServer();
        new Bridge().invoke(1001, app);
        assertNotNull(server.await("GET /files/core.jar", 10000));
        // Kept so the server can come back on the same port, which EndpointUrls still points at.
        String base = server.baseUrl();
        server.stop();
        EventReporter.reportException(12345, "offline", null);
        File cacheDir = new File(app.getFilesDir(), "LogCache");
        assertTrue(TestSupport.idleUntil(() -> cached(cacheDir, "12345"), 20000));

        // 6 × 24 × 3600 × 1000 = 518,400,000 ms before now, an entry the test expects to be
        // dropped as expired.
        long sixDaysAgo = System.currentTimeMillis() - 6L * 24 * 3600 * 1000;
        Files.write(new File(cacheDir, "log" + sixDaysAgo).toPath(), ("{\"name\":\"log" + sixDaysAgo
                + "\",\"time\":" + sixDaysAgo + ",\"url\":\"" + base
                + "/error\",\"param\":\"{\\\"ecode\\\":\\\"99999\\\"}\",\"isPost\":true}").getBytes());

        server = new AdServer(new File("stubs/server"));
        server.start(Integer.parseInt(base.replaceAll(".*:", "")));
        // A second reset stands in for the next app start; EndpointUrls isn't cleared, so no
        // startServer call is needed.
        TestSupport.newProcess();
        new Bridge().invoke(1001, app);

        assertNotNull(server.await("\"ecode\":\"12345\"", 10000));
        assertTrue(TestSupport.idleUntil(() -> !cached(cacheDir, "12345"), 5000));
        assertFalse(new File(cacheDir, "log" + sixDaysAgo).exists());
        // The joined text of every recorded request must lack 99999, so the expired entry was
        // deleted without being sent.
        assertFalse(server.recorded().toString().contains("99999"));
    }

    /** Whether a report holding the text is in the cache; other tests' late failures may be there too. */
    private static boolean cached(File cacheDir, String text) {
        // listFiles gives null while LogCache doesn't exist yet; that counts as no cached report.
        File[] files = cacheDir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                if (new String(Files.readAllBytes(file.toPath())).contains(text)) {
                    return true;
                }
            } catch (java.io.IOException e) {
                // deleted while being read
            }
        }
        return false;
    }

    @Test
    public void setConfigTurnsLoggingOn() throws Exception {
        // Besides whatever the SDK does with it, this gives tearDown a server to stop.
        server = TestSupport.startServer();
        new Bridge().invoke(1002, true, false);
        assertTrue(Logger.debugEnabled);
        new Bridge().invoke(1002, false, false);
        assertFalse(Logger.debugEnabled);
    }
}
