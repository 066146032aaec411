/*
 * Same shape as ChannelCommand: an Event subtype whose constructor only hands the id string up to
 * Event.
 */
package com.mm.android.direct.gdmssphone;

import com.mm.android.direct.gdmssphone.baseclass.Event;

public class DeviceCommand extends Event {
	public DeviceCommand(String id) {
		super(id);
	}
	
}
