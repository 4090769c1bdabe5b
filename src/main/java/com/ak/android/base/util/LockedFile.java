package com.ak.android.base.util;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Every instance shares one read-write lock with all other LockedFile objects that have the same
 * absolute path. This lets access be coordinated per path rather than per object.
 */
public final class LockedFile extends File {
    /**
     * Held strongly: the path strings are new for each object, so weakly held keys would be
     * collected and a later object for the same path would get a new lock.
     */
    public static HashMap locksByPath = new HashMap();

    private LockedFile(File path, String name) {
        super(path, name);
        lock = getLockFor(getAbsolutePath());
    }

    private LockedFile(String path) {
        super(path);
        lock = getLockFor(getAbsolutePath());
    }

    private LockedFile(String path, String name) {
        super(path, name);
        lock = getLockFor(getAbsolutePath());
    }

    private LockedFile(URI uri) {
        super(uri);
        lock = getLockFor(getAbsolutePath());
    }

    private ReentrantReadWriteLock getLock() {
        return lock;
    }

    /**
     * @return an existing lock for the file at path or creates a new lock and returns it.
     */
    private static synchronized ReentrantReadWriteLock getLockFor(String path) {
        // The method is synchronized so that two threads asking for a new path cannot end up with
        // two different locks.
        ReentrantReadWriteLock lock = (ReentrantReadWriteLock)locksByPath.get(path);
        if (lock == null) {
            lock = new ReentrantReadWriteLock();
            locksByPath.put(path, lock);
        }

        return lock;
    }

    private ReentrantReadWriteLock lock = null;
}
