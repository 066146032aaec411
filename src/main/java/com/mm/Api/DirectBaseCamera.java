package com.mm.Api;

/**
 * A channel of a device the player logs in to directly.
 */
public abstract class DirectBaseCamera extends Camera {
	public LoginParam loginParam;
	public int channel;
	public int streamType;

	public LoginParam getLoginParam() {
		return loginParam;
	}

	public int getChannel() {
		return channel;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
}
