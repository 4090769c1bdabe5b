/*
 * Carries one observer, event and source observable to the main thread, where run delivers the
 * update posted by TaggedObservable.notifyObserver.
 */
package com.ak.android.base.observer;

final class UpdateRunnable implements Runnable
{
    final TaggedObservable observable;

    final Observer observer;

    final Event event;

    UpdateRunnable(TaggedObservable observable, Observer observer, Event event)
    {
        this.observable = observable;
        this.observer = observer;
        this.event = event;
    }

    public final void run()
    {
        observer.update(observable, event);
    }
}
