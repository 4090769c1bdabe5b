/*
 * A single TaggedObservable whose NetworkReceiver is registered with the application context for
 * connectivity changes and package installs. getInstance creates it lazily, using double-checked
 * locking on the volatile instance field.
 */
package com.ak.android.base.network;

import android.content.Context;
import android.content.IntentFilter;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.observer.TaggedObservable;

/**
 * 为监听网络变化的观察者模式类，网络状态的Observer可通过注册object为id来观察相关变化。
 */
public final class NetworkObservable extends TaggedObservable
{
    private static final Object lock = new Object();

    private static NetworkReceiver receiver;

    private static Context context = null;

    private static volatile NetworkObservable instance = null;
    
    public NetworkObservable()
    {
        context = AppContext.getContext();
        receiver = new NetworkReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, filter);
        // The same filter object is extended and registered a second time. With a data scheme now
        // set, it matches only intents whose data uses the package scheme, so connectivity
        // broadcasts are matched through the first registration.
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    /**
     * Uses the static context and receiver, so getInstance must have run first; otherwise context
     * is null and the call throws.
     */
    public static void registerActions(String... actions)
    {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
        {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
    }

    public static NetworkObservable getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new NetworkObservable();
                }
            }
        }
        return instance;
    }
}
