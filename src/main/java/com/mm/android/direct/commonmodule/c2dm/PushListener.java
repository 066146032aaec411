package com.mm.android.direct.commonmodule.c2dm;

/**
 * Told by a push handler after it has stored a push and shown its notification.
 */
public interface PushListener {
	void onPushReceived();
}
