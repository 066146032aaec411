package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time as the player reports it: seconds since the epoch.
 */
public class Time {
	private final long seconds;

	public Time(long seconds) {
		this.seconds = seconds;
	}

	public long toSeconds() {
		return seconds;
	}

	/** The time of day, HH:mm:ss. */
	public String toShortString() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(seconds * 1000L));
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
	}
}
