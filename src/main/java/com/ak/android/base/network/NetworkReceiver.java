/*
 * Turns system broadcasts into observer events. Each received intent becomes an Event, with the
 * intent as payload and its action string as tag, so observers registered for an action only see
 * that action's broadcasts.
 */
package com.ak.android.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ak.android.base.observer.Event;

/**
 * Hands every broadcast NetworkObservable registered for to its observers, tagged with the action.
 */
final class NetworkReceiver extends BroadcastReceiver
{
    private final NetworkObservable observable;

    NetworkReceiver(NetworkObservable observable)
    {
        this.observable = observable;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The observable is marked changed before every dispatch, so every broadcast counts as a
        // change.
        observable.setChanged();
        observable.dispatch(new Event(intent, intent.getAction()), true);
    }
}
