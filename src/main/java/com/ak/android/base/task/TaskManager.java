/*
 * Singleton wrapper around a four-thread ScheduledThreadPoolExecutor. It keeps each task's
 * ScheduledFuture keyed by the task id, so a RepeatableTask can later be cancelled by that id.
 * Delays and periods are read in seconds.
 */
package com.ak.android.base.task;

import com.ak.android.base.util.CollectionUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskManager {
	private static TaskManager instance = null;
	private ScheduledThreadPoolExecutor executor = null;
	private ConcurrentHashMap futures = null;

	private TaskManager() {
		executor = new ScheduledThreadPoolExecutor(4);
		futures = new ConcurrentHashMap(8);
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	private void shutdownAll() {
		ScheduledFuture future = null;
		Iterator entries = this.futures.entrySet().iterator();

		while (entries.hasNext()) {
			Map.Entry thisEntry = (Map.Entry) entries.next();
			if (thisEntry != null) {
				future = (ScheduledFuture) thisEntry.getValue();
				if (future != null) {
					future.cancel(true);
				}
			}
		}

		CollectionUtils.clear(this.futures);
		executor.shutdown();
		instance = null;
	}

	public final void scheduleTask(RepeatableTask task) {
		ScheduledFuture future = null;

		if (task != null) {
			// A repeatCount of 1 gets a single delayed run; any other value, including zero or
			// less, gets a fixed-rate schedule using the task's period.
			if (task.getRepeatCount() == 1) {
				future = executor.schedule(task, task.getInitialDelay(),
						TimeUnit.SECONDS);
			} else {
				future = executor.scheduleAtFixedRate(task,
						task.getInitialDelay(), task.getPeriod(),
						TimeUnit.SECONDS);
			}

			// Scheduling the same task again replaces its stored future, so only the newest
			// schedule can be cancelled through cancelTask.
			this.futures.put(task.getTaskId(), future);
		}
	}

	public final void cancelTask(RepeatableTask task) {
		// A task that is not in the map, such as one already cancelled, is ignored.
		if (this.futures.containsKey(task.getTaskId())) {
			ScheduledFuture future = (ScheduledFuture) this.futures
					.get(task.getTaskId());
			future.cancel(true);
			this.futures.remove(task.getTaskId());
		}
	}
}
