/*
 * Holds the figures of one P2P connection attempt and turns them into a JSON string in toString.
 * Callers feed raw timestamps through setPunchStart and setStreamStart. The punch time is derived
 * from them when the report is serialized. Fields with no setter in this class stay at 0 or null.
 */
package com.mm.android.direct.gdmssphone;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PReport {
	/**
	"SID": SID号
	"P2PResult": P2P连接结果
	"ClientName": 发起连接的客户端名称
	"ClientOS"： 发起连接的客户端OS（操作系统）
	"ClientNetType"： 发起连接的客户端网络类型
	"DevIp"： 尝试连接的设备IP
	"ClientIp"： 尝试连接的客户端IP
	"P2PLibVer"： P2P库版本号
	"PunchCount"： P2P连接耗费设备打洞次数
	"PunchTime"： P2P连接耗费设备打洞时间
	"StreamTime"： 视频流传输耗费时间
	"StreamType"： 视频流传输通道类型
	 */
	private int p2pResult;
	private String clientName;
	private String clientOs;
	private String clientNetType;
	private String devIp;
	private String clientIp;
	private String p2pLibVer;
	private String streamInfo;
	private int devPort;
	private int clientPort;
	private int punchCount;
	private long punchTime;
	private long streamTime;
	private int streamType;
	
	/**
	 * Raw timestamps in whatever unit the caller uses; punchStart and streamStart are the inputs
	 * of getPunchTime.
	 */
	private long punchStart;
	private long streamStart;
	private long streamFirstFrame;

	public int getStreamType() {
		return streamType;
	}

	public void setPunchStart(long punchStart) {
		this.punchStart = punchStart;
	}

	public void setStreamStart(long streamStart) {
		this.streamStart = streamStart;
	}

	public void setStreamFirstFrame(long streamFirstFrame) {
		this.streamFirstFrame = streamFirstFrame;
	}

	public String getStreamInfo() {
		return streamInfo;
	}

	public int getP2pResult() {
		return p2pResult;
	}

	public void setStreamInfo(String streamInfo) {
		this.streamInfo = streamInfo;
	}

	
	public String getDevIp() {
		return devIp;
	}
	public int getDevPort() {
		return devPort;
	}
	public String getClientIp() {
		return clientIp;
	}
	public int getClientPort() {
		return clientPort;
	}
	public String getClientName() {
		return clientName;
	}

	public String getClientOs() {
		return clientOs;
	}

	public String getClientNetType() {
		return clientNetType;
	}

	public String getP2pLibVer() {
		return p2pLibVer;
	}

	public int getPunchCount() {
		return punchCount;
	}

	/**
	 * Recomputes and overwrites punchTime on every call as streamStart minus punchStart; for
	 * example, 1000 and 1450 give 450. If streamStart was never set, the result is the negative of
	 * punchStart.
	 */
	public long getPunchTime() {
		punchTime = streamStart - punchStart;
		return punchTime;
	}
	
	public long getStreamTime() {
		return streamTime;
	}
	/**
	 * JSONObject.put replaces an existing key, so the empty strings first put under PunchCount,
	 * PunchTime and StreamTime are overwritten by the numeric values further down. In org.json a
	 * null String value removes its key, so unset string fields are left out of the output.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("SID", "");
			json.put("P2PResult", getP2pResult());
			json.put("ClientName", getClientName());
			json.put("ClientOS", getClientOs());
			json.put("ClientNetType", getClientNetType());
			json.put("P2PLibVer", getP2pLibVer());
			json.put("PunchCount", "");
			json.put("PunchTime", "");
			json.put("StreamTime", "");

			json.put("StreamInfo", getStreamInfo());
			json.put("DevIp", getDevIp());
			json.put("DevPort",  getDevPort());
			json.put("ClientIp", getClientIp());
			json.put("ClientPort", getClientPort());
			json.put("PunchCount", getPunchCount());
			json.put("PunchTime", getPunchTime());
			json.put("StreamTime", getStreamTime());

			json.put("StreamType", getStreamType());
			
		} catch (JSONException e) {
			// A JSONException only prints a trace; the object filled so far is still returned.
			e.printStackTrace();
		}
		return json.toString();
	}
}
