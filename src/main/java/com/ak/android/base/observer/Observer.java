package com.ak.android.base.observer;

/**
 * Called by a TaggedObservable, with itself and the Event being dispatched.
 */
public interface Observer
{
    void update(TaggedObservable observable, Event event);
}
