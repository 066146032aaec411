/*
 * Generates a simulated CallNoAnswered push for a device id saved in "simlutePush" preferences and
 * feeds it to the CCTV or door push handler. onCreate reads the id and, if it is positive, sets
 * the static running flag and queues message 4097 for 2 seconds later. The handler builds the
 * message from the device record and the current time and dispatches it once, since it does not
 * requeue. onDestroy clears running and the static instance and removes any queued 4097.
 */
package com.mm.android.direct.cctv.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.c2dm.DoorPushHandler;
import com.mm.android.direct.commonmodule.c2dm.PushManager;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class PushTestService extends Service {

	// Static, so other code can tell whether the simulation is active.
	public static boolean running = false;
	public static PushTestService instance = null;

	private Context context;
	public enum DeviceType{CCTV,DOOR};
	private DeviceType deviceType = DeviceType.CCTV;
	private int deviceId = -1;
	private int channelNum = 0;
	private String callId = "2";
	// Added to the name so each simulated message differs.
	private int sentCount = 0;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:// 发送一条模拟的 CallNoAnswered 推送
				// A message handled after onDestroy is dropped.
				if (!running) {
					return;
				}
				String deviceName = null;
				String password = null;
				switch (deviceType) {
				case CCTV:
					DeviceInfo device = DeviceDao2.getInstance()
							.getDeviceById(deviceId);
					if (device == null) {
						return;
					}
					// The id the camera's push subscription gave the device.
					deviceName = device.getUuid();
					password = device.getDeviceName();
					break;
				case DOOR:
					// For DOOR, the stored record must be a PushDeviceInfo, or the cast throws.
					PushDeviceInfo pushDevice = (PushDeviceInfo) DeviceDao2
							.getInstance().getDeviceById(deviceId);
					if (pushDevice == null) {
						return;
					}
					deviceName = pushDevice.getDeviceName();
					password = pushDevice.getPassword();
					break;
				default:
					break;
				}
				// The "::" fields are: the device name in <> with a counter, the device id, channel, event
				// type, time, 0, callId, 0, 0. A "||" JSON detail follows, with CallId fixed at 2.
				String pushMessage = "<" + password
						+ ">\u6a21\u62df\u63a8\u9001" + sentCount + "::"
						+ deviceName + "::" + channelNum
						+ "::CallNoAnswered::" + getTimeString() + "::0::"
						+ callId + "::0::0";
				// CCTV messages go to PushManager and door messages to DoorPushHandler, with the
				// same text.
				if(deviceType == DeviceType.CCTV){
					PushManager.getInstance().dispatch(context,
							pushMessage + "::||{EventDetail:{CallId:2}}");
				}else{
					DoorPushHandler.getInstance().dispatch(context,
							pushMessage + "::||{EventDetail:{CallId:2}}");
				}
				// Counted only after a dispatch; a missing device returns first.
				sentCount += 1;
				break;

			default:
				break;
			}
		}

	};

	protected String getTimeString() {
		long nowTime = System.currentTimeMillis();
		Date currentTime = new Date(nowTime);
		// The same pattern PushEventsTabActivity.buildArguments parses, here in the default
		// locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatdsStr = formatter.format(currentTime);
		return formatdsStr;
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Started only, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		SharedPreferences perfer = getSharedPreferences("simlutePush",
				Context.MODE_PRIVATE);
		deviceId = perfer.getInt("deviceId", -1);
		// A missing id reads as -1, so with no saved id, or with 0, nothing is queued and running
		// stays false.
		if (deviceId > 0) {
			running = true;
			handler.sendEmptyMessageDelayed(4097, 2000);
		}
		LogHelper.i("PushTestService", "PushTestService->onCreate,devID="
				+ deviceId, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.i("PushTestService", "PushTestService->onDestroy", null);
		running = false;
		handler.removeMessages(4097);
		if (instance != null) {
			instance = null;
		}
	}
}
