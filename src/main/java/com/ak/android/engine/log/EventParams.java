/*
 * Carries one event's type and start time, fixed at creation, plus end time and offsets that stay
 * 0 until callers set them.
 */
package com.ak.android.engine.log;

/**
 * 上报参数类，便于传递参数
 * 
 */
public final class EventParams {

	public int type;

	public long startTime;

	public long endTime;

	public int offsetX;

	public int offsetY;

	private EventParams(int type, long startTime) {

		this.type = type;

		this.startTime = startTime;

	}

	public static EventParams create(int type, long startTime) {
		return new EventParams(type, startTime);
	}

}
