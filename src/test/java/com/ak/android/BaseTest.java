/*
 * Robolectric tests of two base parts: AppContext.checkPermission, which passes only when every
 * listed permission is granted, and TaskManager, whose scheduled RepeatableTask must get its
 * execute called.
 */
package com.ak.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.task.RepeatableTask;
import com.ak.android.base.task.TaskManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The base parts that the jobs rest on: the permission check and the task scheduler. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void permissionCheckNeedsEveryPermission() {
        AppContext.init(RuntimeEnvironment.getApplication());
        assertTrue(AppContext.checkPermission("test", Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE));
        // One missing permission, here CAMERA, makes the whole check false even though INTERNET
        // passes.
        assertFalse(AppContext.checkPermission("test", Manifest.permission.INTERNET,
                Manifest.permission.CAMERA));
    }

    @Test
    public void scheduledTaskDoesItsWork() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        TaskManager.getInstance().scheduleTask(new RepeatableTask() {
            @Override
            protected void execute() {
                done.countDown();
            }
        });
        // The latch reaches zero only when execute runs; await gives up after five seconds and
        // returns false, which fails the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
