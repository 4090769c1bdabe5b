package com.ak.android.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ak.android.bridge.Bridge;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.config.EndpointUrls;
import com.ak.android.stub.AdServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part, run under Robolectric against the ad server stand-in (not a test):
 * mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** A host-side DynamicObject that prints each callback the core makes. */
    static final class PrintingHost implements DynamicObject {
        final String name;
        /**
         * Each entry is {code, args array}, kept in arrival order. Both methods are synchronized
         * so a callback on another thread and the polling in waitFor do not race on the list.
         */
        final ArrayList<Object[]> calls = new ArrayList<>();

        PrintingHost(String name) {
            this.name = name;
        }

        @Override
        public synchronized Object invoke(int code, Object... args) {
            System.out.println("  host <- " + name + " " + code + " " + Arrays.toString(args));
            calls.add(new Object[]{code, args});
            // The host answers every callback with null.
            return null;
        }

        /**
         * Returns the arguments of the first recorded call with this code, or null while none has
         * arrived; waitFor polls it.
         */
        synchronized Object[] argsOf(int code) {
            for (Object[] call : calls) {
                if ((Integer) call[0] == code) {
                    return (Object[]) call[1];
                }
            }
            return null;
        }
    }

    /** Runs the main thread's queue until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s from now. On timeout the loop just ends without an error, so
        // callers read the result themselves.
        long end = System.currentTimeMillis() + 10000;
        // The do-while idles the looper at least once, even if the condition already holds.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(new File("stubs/server"));
        String base = server.start();
        EndpointUrls.ADSDK_URL = base + "/adsdk?pver=1";
        EndpointUrls.CLOUD_URL = base + "/cloud?pver=1";
        EndpointUrls.ERROR_URL = base + "/error?pver=1";
        System.out.println("ad server stand-in at " + base);
        Application app = RuntimeEnvironment.getApplication();

        Bridge bridge = new Bridge();
        System.out.println("1002 setConfig(log on), 1001 initSdk");
        // The two flags are log on and test off, in the order of IBridge.setConfig(isLog, isTest).
        bridge.invoke(1002, true, false);
        bridge.invoke(1001, app);

        System.out.println("1005 getNativeAdLoader(native_1), 4001 load");
        PrintingHost loaderHost = new PrintingHost("loader");
        // The arguments are context, position id, width 640, height 320 and the host that receives
        // the loader's callbacks. The loader comes back as a DynamicObject.
        DynamicObject loader = (DynamicObject) bridge.invoke(1005, app, "native_1", 640, 320, loaderHost);
        loader.invoke(4001);
        // The first argument of callback 3001 is the list of ads.
        waitFor(() -> loaderHost.argsOf(3001) != null);
        ArrayList ads = (ArrayList) loaderHost.argsOf(3001)[0];
        for (Object ad : ads) {
            System.out.println("  ad content (5001): " + ((DynamicObject) ad).invoke(5001));
        }

        DynamicObject downloadAd = (DynamicObject) ads.get(0);
        System.out.println("5002 shown: the download ad");
        downloadAd.invoke(5002);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("5003 clicked: the download ad; the user presses the alert's positive button");
        // A click takes the activity, the clicked view and a host for the click's own callbacks.
        // For the download ad an alert appears first.
        downloadAd.invoke(5003, activity, new View(activity), new PrintingHost("download ad"));
        // The alert is reached through Robolectric's record of the latest alert dialog, and its
        // positive button is clicked directly.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda store the intent it found.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        System.out.println("  install asked for: " + install[0].getData());

        System.out.println("5003 clicked: the inner-browser ad; its page opens in the host's activity, then back closes it");
        ((DynamicObject) ads.get(2)).invoke(5003, activity, new View(activity), new PrintingHost("landing-page ad"));
        // This page is started from the activity, so its intent is read from the activity's shadow
        // rather than the application's.
        Intent pageIntent = shadowOf(activity).getNextStartedActivity();
        System.out.println("  started " + pageIntent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the page activity is built by hand
        // from that intent.
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, pageIntent).setup().get();
        // A full back press is sent, key down then key up.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("  page finishing: " + page.isFinishing());

        // Waits until one of the recorded requests contains /track/dl_done.
        waitFor(() -> server.recorded().toString().contains("/track/dl_done"));
        System.out.println("the stand-in recorded:");
        for (String request : server.recorded()) {
            // Long requests are cut to 160 characters, and an ellipsis is added.
            System.out.println("  " + (request.length() > 160 ? request.substring(0, 160) + "…" : request));
        }
        server.stop();
    }
}
