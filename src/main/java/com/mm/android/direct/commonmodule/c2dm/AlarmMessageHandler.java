package com.mm.android.direct.commonmodule.c2dm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmMessage;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;

/**
 * Handles alarm-box pushes, as PushManager handles the cameras' and DoorPushHandler the door
 * stations'. A push naming a stored alarm box (group 2) by the uid its subscription gave it, or by
 * its serial, is kept in the messages table that the alarm events screen and the push list read
 * (the oldest dropped once it holds 50), shown as a notification that opens the push list at it
 * (source 10), and the screen listing box messages is told.
 */
public class AlarmMessageHandler extends PushMessageHandler {
	private static final int MAX_MESSAGES = 50;

	private static AlarmMessageHandler instance;

	public synchronized static AlarmMessageHandler getInstance() {
		if (instance == null) {
			instance = new AlarmMessageHandler();
		}
		return instance;
	}

	/**
	 * "name::uid or serial::channel::eventType::time", optionally followed by "::||" and a JSON
	 * part. The stored box's serial and name replace those of the push.
	 */
	@Override
	protected PushMessage parseMessage(String msg) {
		PushMessage message = new PushMessage();
		String[] fields = msg.split("::\\|\\|")[0].split("::");
		DeviceInfo box = DeviceDao2.getInstance().getByUid(fields[1]);
		if (box == null) {
			box = DeviceDao2.getInstance().getDeviceByIp(fields[1]);
		}
		if (box == null || box.getGroupId() != 2) {
			return message;
		}
		message.isValid = true;
		message.deviceId = box.getId();
		message.deviceSn = box.getSn();
		message.deviceName = box.getDeviceName();
		message.channelNum = fields[2];
		message.eventType = fields[3];
		message.alarmTime = fields[4];
		return message;
	}

	@Override
	protected void limitEventCount(Context context) {
		if (MessageDao.getInstance().getMessageCount() >= MAX_MESSAGES) {
			MessageDao.getInstance().deleteOldest();
		}
	}

	/**
	 * Stores the push and returns the notification's record: "name::serial::channel::eventType::
	 * time::message id", as the push list reads it when the notification opens it.
	 */
	@Override
	protected String formatMessage(Context context) {
		AlarmMessage alarm = new AlarmMessage();
		alarm.setDeviceSN(message.deviceSn);
		alarm.setDeviceName(message.deviceName);
		alarm.setChannelNum(Integer.parseInt(message.channelNum));
		alarm.setAlarmType(message.eventType);
		alarm.setAlarmTime(message.alarmTime);
		int id;
		synchronized (DeviceDatabase.getInstance()) {
			MessageDao.getInstance().saveMessage(alarm);
			id = DeviceDatabase.getInstance().getSequence("messages");
		}
		return message.deviceName + "::" + message.deviceSn + "::" + message.channelNum + "::"
				+ message.eventType + "::" + message.alarmTime + "::" + id;
	}

	@TargetApi(16)
	@Override
	protected void showNotification(Context context, String record) {
		String title = CommonUtils2.getPushTypeText(context, message.eventType) + "    " + message.deviceName;
		Intent intent = new Intent();
		intent.putExtra("type", true);
		intent.putExtra("msg", record);
		intent.putExtra("source", 10);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
				.setTicker(title).setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[] { 100, 250, 100, 500 })
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.small_base_icon)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setContentTitle(title).setContentText(message.alarmTime);
		if (Build.VERSION.SDK_INT > 25) {
			String channel = CommonUtils3.getAppName(context) + "Alarm";
			manager.createNotificationChannel(new NotificationChannel(channel, channel,
					NotificationManager.IMPORTANCE_HIGH));
			builder.setChannelId(channel);
		}
		// The id is the camera alarms' own, so each new alarm replaces the one shown before.
		manager.notify(CommonUtils3.getAppNameResId(context), builder.build());

		if (listener != null) {
			listener.onPushReceived();
		}
	}
}
