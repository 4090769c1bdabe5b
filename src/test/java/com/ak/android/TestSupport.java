package com.ak.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.config.EndpointUrls;
import com.ak.android.stub.AdServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: a fresh process's singletons, the stand-in server, and a recording host. */
public final class TestSupport {

    /** Robolectric keeps static state between tests: clear what a new process would not have. */
    public static void newProcess() throws Exception {
        // Each name must match an SDK class and its field exactly; after a rename, Class.forName
        // or getDeclaredField throws and every setUp fails.
        clear("com.ak.android.engine.core.SDKProxy", "sdkProxy");
        clear("com.ak.android.base.network.NetworkObservable", "instance");
        clear("com.ak.android.engine.download.DownloadManager", "instance");
        clear("com.ak.android.download.DownloadManager", "instance");
        clear("com.ak.android.base.location.LocationHelper", "instance");
        clear("com.ak.android.engine.download.CoreUpdateDownloader", "instance");
        clear("com.ak.android.engine.cloudcontrol.CloudControl", "instance");
        clear("com.ak.android.base.util.StoragePaths", "filesDirPath");
        clear("com.ak.android.base.util.StoragePaths", "externalDirPath");
    }

    private static void clear(String className, String field) throws Exception {
        // getDeclaredField finds only fields declared on that class, not inherited ones, and
        // set(null, null) works only on a static, non-final field.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the stand-in on the given folder and points the SDK's endpoints at it. */
    public static AdServer startServer(File dir) throws IOException {
        AdServer server = new AdServer(dir);
        String base = server.start();
        // AdServer records the pver query but routes on the path alone, so the query never changes
        // which handler answers.
        EndpointUrls.ADSDK_URL = base + "/adsdk?pver=1";
        EndpointUrls.CLOUD_URL = base + "/cloud?pver=1";
        EndpointUrls.ERROR_URL = base + "/error?pver=1";
        return server;
    }

    public static AdServer startServer() throws IOException {
        return startServer(new File("stubs/server"));
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs every task already queued on the main looper, so main-thread callbacks
            // land before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // A condition that holds is reported even past the deadline, and with timeoutMs 0 the
            // looper is still idled and checked at least once.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The pause lets other threads make progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets an app of another package open deep links of the scheme. */
    public static void addDeepLinkTarget(Context context, String scheme) {
        ComponentName target = new ComponentName("com.example.shop", "com.example.shop.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        // The activity is registered before its filter so the filter has a component to attach to;
        // ACTION_VIEW intents in category BROWSABLE with this scheme then resolve to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /** The views of a type in a view tree, in drawing order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order depth-first: a matching group is listed before its matching children, e.g. a
        // LinearLayout holding a TextView, searched for View, gives [layout, textView].
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The host's side of a DynamicObject: records each call. */
    public static final class Host implements DynamicObject {
        /**
         * Parallel lists: the code at an index belongs to the argument array at the same index of
         * calls.
         */
        public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
        public final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());

        @Override
        public Object invoke(int method, Object... objs) {
            calls.add(objs);
            codes.add(method);
            // Every call gets null back.
            return null;
        }

        /** The arguments of the first call with this code, waiting for it up to timeoutMs. */
        public Object[] await(int code, long timeoutMs) {
            if (!idleUntil(() -> codes.contains(code), timeoutMs)) {
                throw new AssertionError("no call " + code + ", got " + codes);
            }
            // indexOf finds the first call with the code, and its arguments sit at the same index
            // in calls.
            return calls.get(codes.indexOf(code));
        }
    }
}
