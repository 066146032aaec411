package com.mm.android.direct.commonmodule.c2dm;

/**
 * Keeps the screen that lists alarm-box messages, to be told of new ones.
 */
public class AlarmMessageHandler {
	private static AlarmMessageHandler instance;

	private PushListener listener;

	public synchronized static AlarmMessageHandler getInstance() {
		if (instance == null) {
			instance = new AlarmMessageHandler();
		}
		return instance;
	}

	public void addListener(PushListener listener) {
		this.listener = listener;
	}
}
