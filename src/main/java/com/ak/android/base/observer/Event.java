/*
 * NetworkReceiver builds one per broadcast, with the Intent as payload and its action string as
 * tag.
 */
package com.ak.android.base.observer;

/**
 * One message of a TaggedObservable: its payload, and the tag that observers registered with tags
 * are matched on.
 */
public final class Event
{
    public final Object payload;

    public final Object tag;

    public Event(Object payload, Object tag)
    {
        this.payload = payload;
        this.tag = tag;
    }
}
