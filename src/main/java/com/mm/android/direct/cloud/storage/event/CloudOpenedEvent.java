package com.mm.android.direct.cloud.storage.event;

/** Cloud storage was opened for a channel; listeners read the channel's state again. */
public class CloudOpenedEvent {
}
