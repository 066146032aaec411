package com.mm.android.direct.commonmodule.c2dm;

import android.content.Context;

/**
 * Base of the push handlers: a received payload is parsed, and when it belongs to a known device
 * the oldest stored record is dropped if the store is full, the push is stored and its
 * notification shown with the stored record.
 */
public abstract class PushMessageHandler {

	protected PushMessage message;

	protected PushListener listener;

	protected abstract PushMessage parseMessage(String msg);

	protected abstract void limitEventCount(Context context);

	protected abstract String formatMessage(Context context);

	protected abstract void showNotification(Context context, String msg);

	public void dispatch(Context context, String msg) {
		message = parseMessage(msg);
		if (message == null || !message.isValid) {
			return;
		}
		limitEventCount(context);
		String record = formatMessage(context);
		showNotification(context, record);
	}

	public void setListener(PushListener listener) {
		this.listener = listener;
	}

	public void addListener(PushListener listener) {
		this.listener = listener;
	}

	/** Lets go of the listener only if it is still the one given, not one set since. */
	public void removeListener(PushListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}
}
