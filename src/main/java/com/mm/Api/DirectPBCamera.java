package com.mm.Api;

/**
 * Recorded video of a device channel between beginTime and endTime.
 */
public class DirectPBCamera extends DirectBaseCamera {
	public long beginTime;
	public long endTime;
}
