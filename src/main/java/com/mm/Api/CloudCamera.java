package com.mm.Api;

/**
 * A cloud stream: its url, the server address, the stream id and the device serial.
 */
public class CloudCamera extends Camera {
	protected String url;
	protected String serverAddr;
	protected String streamId;
	protected String sn;
	protected int protoType;
	protected long startTime;
	protected int timeout;

	public CloudCamera(String url, String serverAddr, String streamId, String sn, boolean encrypt) {
		this.url = url;
		this.serverAddr = serverAddr;
		this.streamId = streamId;
		this.sn = sn;
		this.isEncrypt = encrypt;
	}

	public void setProtoType(int protoType) {
		this.protoType = protoType;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
