package com.mm.android.direct.commonmodule.c2dm;

/**
 * One push as parsed by a PushMessageHandler: the "::" fields of the payload, the detail read from
 * its JSON part, and whether the push belongs to a known device (isValid).
 */
public class PushMessage {
	public String deviceName;
	public String deviceSn;
	public String channelNum;
	public String channel;
	public String eventType;
	public String alarmTime;
	public String content;
	public int deviceId;
	public boolean isValid;
	public boolean isShared;
	public boolean fromCloud;
	public String callSource;
	public String callInfo;
	public String callId;
	public String senseMethod;
	public String candidatePath;
	public String objectPath;
	public String originalPath;
	public String range;
	public int similarity;
	public String faceName;
	public String channelName;
	public String mode;
	public String candidates;
	public String glasses;
	public String smile;
	public String sex;
	public String age;
	public String mask;
	public String beard;
	public String snapFilePath;
	public String objectType;
	public String filePath;
	public String sensorValue;
}
