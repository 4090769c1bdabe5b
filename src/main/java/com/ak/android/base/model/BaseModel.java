/*
 * Base for data models that keep a list of ModelListener and broadcast load start, success and
 * failure to each of them. The load-state queries return false, and loadData does nothing until a
 * subclass overrides them.
 */
package com.ak.android.base.model;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseModel implements Model
{

    /**
     * Copy-on-write, so each notify loop iterates a snapshot; listeners added or removed inside a
     * callback do not disturb the loop in progress.
     */
    private CopyOnWriteArrayList allListeners = new CopyOnWriteArrayList();

    /**
     * Null is ignored; a listener added twice is stored twice and notified twice per event.
     */
    public void addListener(ModelListener listener)
    {
        if (listener != null)
        {
            allListeners.add(listener);
        }
    }

    public boolean isDataLoaded()
    {
        return false;
    }

    public boolean isDataOutDated()
    {
        return false;
    }

    public boolean isLoadingData()
    {
        return false;
    }

    public void loadData()
    {
    }

    public void notifyModelLoadFailed(int errorCode, String errorMsg, Throwable ex)
    {
        for (ModelListener listener : (CopyOnWriteArrayList<ModelListener>) allListeners)
        {
            if (listener != null)
            {
                listener.onModelFailedLoad(this, errorCode, errorMsg, ex);
            }
        }
    }

    public void notifyModelLoadStart()
    {
        for (ModelListener listener : (CopyOnWriteArrayList<ModelListener>) allListeners)
        {
            if (listener != null)
            {
                listener.onModelStartLoad(this);
            }
        }
    }

    public void notifyModelLoadSuccess()
    {
        for (ModelListener listener : (CopyOnWriteArrayList<ModelListener>) allListeners)
        {
            if (listener != null)
            {
                listener.onModelSuccessLoad(this);
            }
        }
    }

    /**
     * Removes one occurrence, so a listener added twice needs two calls.
     */
    public void removeListener(ModelListener listener)
    {
        if (listener != null && allListeners.contains(listener))
        {
            allListeners.remove(listener);
        }
    }
}
