/*
 * Robolectric tests of the download manager against the stub AdServer. They cover resuming a
 * paused task from its temp file, picking another name when a file is already there, reporting an
 * HTTP failure, retrying from the failure notification, and reporting cloud config answers that
 * can't be used. setUp starts the SDK through Bridge code 1001 and makes sure the APK directory
 * exists, since the tests write temp and older files there directly. Saved bytes are always
 * compared with stubs/server/files/game.apk.
 */
package com.ak.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.ak.android.base.util.ApkUtils;
import com.ak.android.bridge.Bridge;
import com.ak.android.download.DownloadManager;
import com.ak.android.download.db.DownloadTaskDao;
import com.ak.android.download.model.DownloadEntry;
import com.ak.android.engine.ad.AdAction;
import com.ak.android.engine.ad.AdBean;
import com.ak.android.stub.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private AdServer server;
    private Application app;
    private String dir;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        new Bridge().invoke(1001, app);
        dir = ApkUtils.getDownloadDir(app);
        new File(dir).mkdirs();
        apk = Files.readAllBytes(new File("stubs/server/files/game.apk").toPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A paused download as the database holds it, with its temp file of the given length. */
    private DownloadEntry paused(String fileName, long fileSize, int tempLength) throws Exception {
        // The temp file sits next to the final one as fileName + .tmp and holds the first
        // tempLength bytes, as a download cut off at that point would.
        Files.write(new File(dir, fileName + ".tmp").toPath(), Arrays.copyOf(apk, tempLength));
        // The query string makes each URL unique, so the database lookup below finds only this row
        // and the server's log lines tell the files apart.
        String url = server.baseUrl() + "/files/game.apk?" + fileName;
        DownloadTaskDao dao = new DownloadTaskDao();
        dao.insertTask(new DownloadEntry().setUrl(url).setMarkId(fileName).setFilePath(dir)
                .setFileName(fileName).setFileSize(fileSize).setStatus(2).setTag("ad_apk"));
        // The row is read back, and that stored entry is what gets resumed.
        return dao.queryTasks("url=?", new String[]{url}).get(0);
    }

    @Test
    public void resumedDownloadAsksForTheRestOrStartsOverOnAStaleTempFile() throws Exception {
        // 3000 bytes are already on disk, so the resume asks only for the rest.
        DownloadManager.getInstance().resumeTask(paused("part.apk", apk.length, 3000));
        File part = new File(dir, "part.apk");
        // idleUntil polls for up to 10000 ms for the final file.
        assertTrue(TestSupport.idleUntil(part::exists, 10000));
        assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
        // A wait of 0 is enough: the finished file shows the ranged request was already made.
        assertNotNull(server.await("?part.apk [Range bytes=3000-]", 0));

        // A temp file as long as the whole file gets 416; it is dropped and the file fetched whole.
        DownloadManager.getInstance().resumeTask(paused("stale.apk", apk.length + 100, apk.length));
        File stale = new File(dir, "stale.apk");
        assertTrue(TestSupport.idleUntil(stale::exists, 10000));
        assertArrayEquals(apk, Files.readAllBytes(stale.toPath()));
        // With apk.length bytes kept, the requested range starts at apk.length, one past the
        // file's last byte.
        assertNotNull(server.await("?stale.apk [Range bytes=" + apk.length + "-]", 0));
    }

    @Test
    public void fileAlreadyThereUnderTheAppsNameIsKeptAndTheNewOneGetsAnotherName() throws Exception {
        // An older file already holds the name this app's APK would get.
        File older = new File(dir, "com_example_twice.apk");
        Files.write(older.toPath(), "older".getBytes());
        AdBean ad = new AdBean();
        ad.adId = "twice1";
        ad.action = new AdAction();
        ad.action.appPkg = "com.example.twice";
        com.ak.android.engine.download.DownloadManager.getInstance()
                .startDownload(ad, server.baseUrl() + "/files/game.apk?twice");

        // The new download takes a 1_ prefix instead, and the older file keeps its content.
        File downloaded = new File(dir, "1_com_example_twice.apk");
        assertTrue(TestSupport.idleUntil(downloaded::exists, 10000));
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        assertArrayEquals("older".getBytes(), Files.readAllBytes(older.toPath()));
    }

    @Test
    public void failedDownloadIsReportedWithItsHttpStatus() throws Exception {
        AdBean ad = new AdBean();
        ad.adId = "dl404";
        ad.action = new AdAction();
        com.ak.android.engine.download.DownloadManager.getInstance()
                .startDownload(ad, server.baseUrl() + "/files/missing.apk");

        // The failure report's code carries the 404 status; the poll waits until the report is
        // recorded.
        assertTrue(TestSupport.idleUntil(() -> server.recorded().toString().contains("67404"), 10000));
        String report = server.await("67404", 0);
        assertTrue(report, report.contains("\"adid\":\"dl404\""));
        // No file is kept under the URL's name after the failure.
        assertFalse(new File(dir, "missing.apk").exists());
    }

    @Test
    public void tappingAFailedDownloadsNotificationRetriesIt() throws Exception {
        // The files folder starts empty, so the first request gets 404.
        File files = Files.createTempDirectory("later").toFile();
        new File(files, "files").mkdir();
        AdServer later = TestSupport.startServer(files);
        try {
            AdBean ad = new AdBean();
            ad.adId = "later1";
            ad.action = new AdAction();
            ad.action.appPkg = "com.example.later";
            String url = later.baseUrl() + "/files/later.apk";
            com.ak.android.engine.download.DownloadManager.getInstance().startDownload(ad, url);
            assertTrue(TestSupport.idleUntil(() -> later.recorded().toString().contains("67404"), 5000));

            // The APK is put in place only after the failure, so only the retry can succeed.
            Files.write(new File(files, "files/later.apk").toPath(), apk);
            // The failure notification's id is the download task's id, read back by URL.
            int taskId = new DownloadTaskDao().queryTasks("url=?", new String[]{url}).get(0).getTaskId();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(TestSupport.idleUntil(() -> shadowOf(notifications).getNotification(taskId) != null, 2000));
            // Sending the content intent is what a tap on the notification does.
            shadowOf(notifications).getNotification(taskId).contentIntent.send();

            File downloaded = new File(dir, "com_example_later.apk");
            assertTrue(TestSupport.idleUntil(downloaded::exists, 10000));
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        } finally {
            later.stop();
        }
    }

    @Test
    public void cloudAnswersThatCantBeUsedAreReported() throws Exception {
        // Each start below is a new process, with its cloud request.
        TestSupport.newProcess();
        // The cloud URL points at a path the server lacks, so the start's cloud request gets 404
        // and 11404 is reported.
        com.ak.android.engine.config.EndpointUrls.CLOUD_URL = server.baseUrl() + "/missing";
        new Bridge().invoke(1001, app);
        assertNotNull(server.await("\"ecode\":\"11404\"", 5000));

        File noUpdate = Files.createTempDirectory("cloud").toFile();
        // A cloud answer with a switch but no update key.
        Files.write(new File(noUpdate, "cloud.json").toPath(), "{\"switch\":{\"CORE\":true}}".getBytes());
        AdServer other = TestSupport.startServer(noUpdate);
        try {
            TestSupport.newProcess();
            new Bridge().invoke(1001, app);
            // The doubled escapes match the quotes as they appear, escaped, inside the JSON report
            // body.
            String report = other.await("lack the key \\\"update\\\"", 5000);
            assertNotNull(other.recorded().toString(), report);
            // A cloud answer without its update key is reported as 12005.
            assertTrue(report, report.contains("\"ecode\":\"12005\""));
        } finally {
            other.stop();
        }
    }
}
