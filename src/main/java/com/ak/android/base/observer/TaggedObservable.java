/*
 * Observer registry in which each observer may subscribe to a set of tags. dispatch delivers an
 * event to untagged observers and to those whose list holds the event's tag. Delivery happens only
 * after setChanged, and dispatch clears the flag, so each setChanged allows one round. Observers
 * are called outside this object's monitor, either on the caller's thread or posted to the main
 * thread through UpdateRunnable.
 */
package com.ak.android.base.observer;

import android.os.Looper;

import com.ak.android.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.ak.android.base.app.AppContext;

/**
 * 将Observable和Observer改写成可定向消息发送的形式，另加入了主UI定向执行策略。
 */
public class TaggedObservable
{
    /**
     * Maps each Observer to its List of tags; the tag methods change these lists in place under
     * this object's monitor.
     */
    ConcurrentHashMap observerTags = new ConcurrentHashMap();

    boolean changed = false;

    /**
     * Posts to the main looper only when updateUI is set and the current thread is not the main
     * thread; otherwise update runs synchronously here.
     */
    private void notifyObserver(Observer observer, Event event, boolean updateUI)
    {
        if (updateUI && Looper.myLooper() != Looper.getMainLooper())
        {
            AppContext.postToMainThread(new UpdateRunnable(this, observer, event));
        }
        else
        {
            observer.update(this, event);
        }
    }

    private void notifyObservers(Event event)
    {
        // True exactly when called on the main thread.
        boolean updateUI = Looper.myLooper() == Looper.getMainLooper();
        dispatch(event, updateUI);
    }

    /**
     * Removing an observer's last tag leaves an empty list, which makes it receive every event
     * rather than none.
     */
    private void removeTags(Observer observer, Object[] tags)
    {
        if ((observer == null) || (tags == null))
        {
            throw new NullPointerException("QHObserver == null || tags == null");
        }

        synchronized (this)
        {
            if (observerTags.containsKey(observer))
            {
                List list = (List) observerTags.get(observer);

                for (Object object : tags)
                {
                    list.remove(object);
                }
            }
        }
    }

    private void clearChanged()
    {
        changed = false;
    }

    /**
     * Same effect as removing every tag: the observer then receives all events.
     */
    private void clearTags(Observer observer)
    {
        if (observer == null)
        {
            throw new NullPointerException("QHObserver == null");
        }

        synchronized (this)
        {
            if (observerTags.containsKey(observer))
            {
                List list = (List) observerTags.get(observer);
                list.clear();
            }
        }
    }

    private int countObservers()
    {
        return observerTags.size();
    }

    private boolean hasChanged()
    {
        return changed;
    }

    private void notifyAllObservers()
    {
        boolean updateUI = Looper.myLooper() == Looper.getMainLooper();
        dispatch(null, updateUI);
    }

    public final synchronized void clearObservers()
    {
        observerTags.clear();
    }

    public final void addObserver(Observer observer)
    {
        if (observer == null)
        {
            throw new NullPointerException("QHObserver == null");
        }

        synchronized (this)
        {
            // An observer that is already registered keeps its existing tags.
            if (!observerTags.containsKey(observer))
            {
                observerTags.put(observer, new ArrayList());
            }
        }
    }

    public final void addObserverWithTags(Observer observer, Object... tags)
    {
        if (observer == null)
        {
            throw new NullPointerException("QHObserver == null || tags == null");
        }

        addObserver(observer);

        synchronized (this)
        {
            if (observerTags.containsKey(observer))
            {
                List list = (List) observerTags.get(observer);

                // Tags already in the list are skipped, so repeated calls add no duplicates.
                for (Object object : tags)
                {
                    if (!list.contains(object))
                    {
                        list.add(object);
                    }
                }
            }
        }
    }

    public void dispatch(Event event, boolean updateUI)
    {
        ConcurrentHashMap observerMap = null;
        // The copy is taken under the monitor so that observers can be added or removed during
        // delivery without affecting this round, and the lock is not held while they run.
        synchronized (this)
        {
            if (changed)
            {
                changed = false;
                if (!observerTags.isEmpty())
                {
                    observerMap = new ConcurrentHashMap();
                    observerMap.putAll(observerTags);
                }
            }
        }

        if ((observerMap != null) && !observerMap.isEmpty())
        {
            Set entrySet = observerMap.entrySet();
            Iterator iterator = entrySet.iterator();
            // Example: A has tags [X] and B has none; an event tagged X reaches both, and one
            // tagged Y reaches only B.
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Observers without tags receive every event
                if (((List) entry.getValue()).size() == 0)
                {
                	notifyObserver((Observer) entry.getKey(), event, updateUI);
                }
                else if (((List) entry.getValue()).contains(event.tag))
                {
                	notifyObserver((Observer) entry.getKey(), event, updateUI);
                }
            }
        } 
        CollectionUtils.release(observerMap);
    }

    public final void setChanged()
    {
        changed = true;
    }

    public final synchronized void removeObserver(Observer observer)
    {
        observerTags.remove(observer);
    }
}
