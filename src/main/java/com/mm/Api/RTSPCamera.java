package com.mm.Api;

/**
 * A stream read from an RTSP url of a cloud device channel.
 */
public class RTSPCamera extends Camera {
	protected String rtspURL;
	protected String sn;
	protected int channelNum;

	public String getRtspURL() {
		return rtspURL;
	}

	public void setRtspURL(String rtspURL) {
		this.rtspURL = rtspURL;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}
}
