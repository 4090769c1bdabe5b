/*
 * Holds the process-wide executors for HttpTask: submit routes each task, by its request's
 * priority, to one of two cached thread pools. Those pools start a new thread when none is idle,
 * so tasks run at once instead of queueing behind each other. getInstance lazily creates the
 * single manager.
 */
package com.ak.android.base.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpManager
{
    public static int PRIORITY_NORMAL = 0;
    
    public static int PRIORITY_HIGH = 1;
    
    private static HttpManager instance = null;
    
    private static final long idleDelayMillis = 200L;

    private static ExecutorService normalPool = Executors.newCachedThreadPool();
    
    private static ExecutorService highPool = Executors.newCachedThreadPool();
    
    private Object lock = new Object();

    private HttpManager()
    {
    }

    public static HttpManager getInstance()
    {
        if (instance == null)
        {
            instance = new HttpManager();
        }
        return instance;
    }

    private static void shutdown()
    {
        normalPool.shutdown();
        highPool.shutdown();
        instance = null;
    }

    /**
     * Only PRIORITY_HIGH goes to highPool; every other value, including the default 0, goes to
     * normalPool, and a null task is ignored. submit already holds lock, and Java monitors are
     * reentrant, so taking it again here does not block.
     */
    private void executeTask(HttpTask task)
    {
        synchronized (lock)
        {
            if (task != null)
            {
                int priority = task.request.getPriority();
                if (priority == PRIORITY_HIGH)
                {
                    highPool.execute(task);
                }
                else
                {
                    normalPool.execute(task);
                }
            }
        }
    }

    public final void submit(HttpTask task)
    {
        synchronized (lock)
        {
            executeTask(task);
        }
    }
}
