/*
 * Base for work scheduled by TaskManager: run counts its invocations, calls execute, and cancels
 * its own schedule once the repeat budget is used. A repeatCount of 1 means a single run, and zero
 * or less means no limit.
 */
package com.ak.android.base.task;

import java.util.UUID;

public abstract class RepeatableTask implements Runnable {
	private int runCount = 0;

	protected long period = 0L;
	protected int repeatCount = 1;
	protected long initialDelay = 0L;
	protected UUID taskId = UUID.randomUUID();

	@SuppressWarnings("unused")
	private void setPeriod(final long period) {
		this.period = period;
	}

	@SuppressWarnings("unused")
	private void setInitialDelay(final long initialDelay) {
		this.initialDelay = initialDelay;
	}

	public final long getInitialDelay() {
		return this.initialDelay;
	}

	public final UUID getTaskId() {
		return this.taskId;
	}

	public final long getPeriod() {
		return this.period;
	}

	public final int getRepeatCount() {
		return this.repeatCount;
	}

	@Override
	public void run() {
		// Example: with repeatCount 3, calls one to three run execute; the fourth call finds
		// runCount 4 > 3, cancels the task and resets the counter to 0.
		if (this.repeatCount > 0) {
			runCount++;

			if (runCount > repeatCount) {
				TaskManager.getInstance().cancelTask(this);
				runCount = 0;

				return;
			}
		}

		execute();

		if (repeatCount == 1) {
			TaskManager.getInstance().cancelTask(this);
		}
	}

	protected abstract void execute();
}
