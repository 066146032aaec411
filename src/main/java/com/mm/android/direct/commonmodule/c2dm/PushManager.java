/*
 * Turns device push payloads and account-server alarms into stored alarm records and system
 * notifications. parseMessage splits a "::"-separated header and an optional JSON detail into a
 * PushMessage, then resolves the device, the channel and the push rule. It also sets noAnswer and
 * matchedRule, which formatMessage and showNotification read together with the inherited message
 * field, so those two methods depend on running after the message has been parsed. formatMessage
 * appends the record to the "pushMessage" preferences, which work as a queue bounded by the
 * "first" and "last" keys; limitEventCount removes the oldest record and its images once the store
 * is full. dispatchAccountAlarm runs the trim, store and notify steps in that order for JSON
 * alarms.
 */
package com.mm.android.direct.commonmodule.c2dm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.messagemodule.support.MessageJson;
import com.mm.android.mobilecommon.eventbus.event.b.ResultEvent;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.device.PushRecord;
import com.mm.device.PushStateManager;
import com.mm.common.util.DateUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the flags for the message being handled, so each message must be parsed,
 * formatted and shown before the next one resets them.
 */
public class PushManager extends PushMessageHandler {

	/**
	 * The method is synchronized on the class, so concurrent first calls still create only one
	 * instance.
	 */
	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private static PushManager instance;

	/**
	 * True only for unanswered-call events (NoAnswerCall or CallNoAnswered). formatMessage then
	 * uses the call record layout, and showNotification adds the NoAnswerCall extra.
	 */
	private boolean noAnswer = false;

	/**
	 * This is the push rule found for the channel's part type and event. A null value makes
	 * parseMessage mark an own device's message invalid, and makes formatMessage write the channel
	 * number and mode 2 in its place.
	 */
	private PushRecord matchedRule = null;

	private PushManager() {
		LogHelper.d("C2DM", "CCTVDataCenter()", null);
	}

	@Override
	protected PushMessage parseMessage(String payload) {
		LogHelper.e("msg", payload, null);
		// Reset for every message, because the fields are otherwise kept from the previous one.
		noAnswer = false;
		matchedRule = null;
		PushMessage msgi = new PushMessage();
		// Header and JSON detail are separated by "::||". For example,
		// "Cam::ABC::3::VideoMotion::T::||{...}" gives two parts, and the header gives name,
		// serial, channel, event and time. A header with fewer than five fields throws before any
		// lookup.
		String[] parts = payload.split("::\\|\\|");
		String[] paramsList = parts[0].split("::");
		// The name from the payload is only provisional; it is replaced by the stored device name
		// once the device is found.
		msgi.deviceName = paramsList[0];
		msgi.deviceSn = paramsList[1];
		msgi.channelNum = paramsList[2];
		msgi.eventType = paramsList[3];
		msgi.alarmTime = paramsList[4];

		// 本地找不到设备时从云端数据库查询
		DeviceInfo deviceInfo = DeviceDao2.getInstance().getByUid(msgi.deviceSn);
		if (deviceInfo == null) {
			// Falls back to the account's cloud device table when the device is not found locally.
			// A serial the account doesn't hold either leaves the device null: the push is dropped.
			DeviceEntity cloudDevice = DeviceDao.getInstance(
					com.mm.android.session.AppSession.getApplicationHelper().getContext(),
					com.mm.android.session.AppSession.getAccountHelper().getUsername(3))
					.getDeviceBySN(msgi.deviceSn);
			deviceInfo = cloudDevice == null ? null : cloudDevice.toDevice();
		}
		// Only devices whose group id is 0 are accepted. For unknown devices and devices in other
		// groups, the method returns invalid before any JSON is read.
		if (null != deviceInfo && deviceInfo.getGroupId() == 0) {
			msgi.isValid = true;
			msgi.deviceId = deviceInfo.getId();
			msgi.deviceName = deviceInfo.getDeviceName();
		} else {
			msgi.isValid = false;
			return msgi;
		}

		// Event-specific fields come from the "EventDetail" object, and only when the split
		// produced exactly two parts.
		if (parts.length == 2) {
			try {
				JSONObject jObject = new JSONObject(parts[1]);
				if (jObject != null) {
					JSONObject detObject = jObject.getJSONObject("EventDetail");
					if (detObject != null) {
						// The call source is the sixth header field. The call id accepts both key
						// spellings, and "CallId" wins when both are present.
						if (msgi.eventType.equals("NoAnswerCall")) {
							noAnswer = true;
							msgi.callSource = paramsList[5];
							if (detObject.has("CallId")) {
								msgi.callId = detObject.getString("CallId");
							} else if (detObject.has("CallID")) {
								msgi.callId = detObject.getString("CallID");
							}
						} else if (msgi.eventType.equals("CallNoAnswered")) {
							noAnswer = true;
							msgi.callSource = "NULL";
							if (detObject.has("CallId")) {
								msgi.callId = detObject.getString("CallId");
							} else if (detObject.has("CallID")) {
								msgi.callId = detObject.getString("CallID");
							}
						} else {
							// The check uses contains, so any event type holding this substring
							// takes the SenseMethod branch.
							if (msgi.eventType.contains("ProfileAlarmTransmit")) {
								msgi.senseMethod = detObject.getString("SenseMethod");

							} else if (msgi.eventType.equals("FaceComparision")) {
								msgi.candidatePath = detObject.getString("CandPath");
								msgi.objectPath = detObject.getString("ObjPath");
								msgi.originalPath = detObject.getString("OriPath");
								msgi.range = detObject.getString("Range");
								msgi.similarity = detObject.getInt("Sim");
								msgi.faceName = detObject.getString("Name");
								msgi.channelName = detObject.getString("ChName");
								if (detObject.has("Mode")) {
									msgi.mode = detObject.getString("Mode");
									msgi.candidates = detObject
											.getString("Candidates");
									// When candidates is not the text "null" and mode is "1", mode
									// is rewritten to "0", so showNotification does not pick the
									// stranger title for a face that has candidates.
									if (!"null".equals(msgi.candidates)
											&& "1".equals(msgi.mode)) {
										msgi.mode = "0";
									}
									if (detObject.has("Face")) {
										JSONObject fObject = detObject
												.getJSONObject("Face");
										// Feature is compared with the text "null" because the
										// detail can carry it as a string. Only WearGlasses and
										// Smile are kept, and other features are ignored.
										if (fObject.has("Feature")
												&& !"null".equals(fObject
														.getString("Feature"))) {
											JSONArray features = fObject
													.getJSONArray("Feature");
											for (int i = 0; i < features
													.length(); i++) {
												String feature = features
														.getString(i);
												if ("WearGlasses".equals(feature)) {
													msgi.glasses = "WearGlasses";
												} else if ("Smile"
														.equals(feature)) {
													msgi.smile = "Smile";
												}
											}
										}
										if (fObject.has("Sex")) {
											msgi.sex = fObject.getString("Sex");
										}
										if (fObject.has("Age")) {
											msgi.age = fObject.getString("Age");
										}
										if (fObject.has("Mask")) {
											msgi.mask = fObject.getString("Mask");
										}
										if (fObject.has("Beard")) {
											msgi.beard = fObject.getString("Beard");
										}
									}
								}

							} else if (msgi.eventType.equals("CrossLineDetection")) {
								// An "Objects" array is preferred and only its first element is
								// read; otherwise a single "Object" is used. snap_FilePath sits on
								// the detail itself, while ObjectType and FilePath sit on the
								// object. An empty array throws JSONException.
								if (detObject.has("Objects")) {
									JSONObject object = detObject.getJSONArray(
											"Objects").getJSONObject(0);
									if (detObject.has("snap_FilePath")) {
										msgi.snapFilePath = detObject
												.getString("snap_FilePath");
									}
									if (object.has("ObjectType")) {
										msgi.objectType = object
												.getString("ObjectType");
									}
									if (object.has("FilePath")) {
										msgi.filePath = object
												.getString("FilePath");
									}

								} else if (detObject.has("Object")) {
									JSONObject object = detObject
											.getJSONObject("Object");
									if (object.has("ObjectType")) {
										msgi.objectType = object.getString("ObjectType");
									}
									if (detObject.has("snap_FilePath")) {
										msgi.snapFilePath = detObject
												.getString("snap_FilePath");
									}
									if (object.has("FilePath")) {
										msgi.filePath = object.getString("FilePath");
									}
								}
							} else if (msgi.eventType.equals("CrossRegionDetection")) {

								// This repeats the line-crossing extraction for region events,
								// with the same key rules.
								if (detObject.has("Objects")) {
									JSONObject object = detObject.getJSONArray(
											"Objects").getJSONObject(0);
									if (detObject.has("snap_FilePath")) {
										msgi.snapFilePath = detObject
												.getString("snap_FilePath");
									}
									if (object.has("ObjectType")) {
										msgi.objectType = object
												.getString("ObjectType");
									}
									if (object.has("FilePath")) {
										msgi.filePath = object
												.getString("FilePath");
									}

								} else if (detObject.has("Object")) {
									JSONObject object = detObject
											.getJSONObject("Object");
									if (object.has("ObjectType")) {
										msgi.objectType = object.getString("ObjectType");
									}
									if (detObject.has("snap_FilePath")) {
										msgi.snapFilePath = detObject
												.getString("snap_FilePath");
									}
									if (object.has("FilePath")) {
										msgi.filePath = object.getString("FilePath");
									}
								}
							} else if (msgi.eventType
									.equals("CoaxialHighTemperatureAlarm")
									|| msgi.eventType
											.equals("CoaxialLowTemperatureAlarm")) {
								if (detObject.has("Value")) {
									// A unit is appended to the raw value, for example
									// "Value":"38" gives "38℃"; the humidity branch below appends
									// "H".
									msgi.sensorValue = detObject.getString("Value") + "℃";
								}
							} else if (msgi.eventType
									.equals("CoaxialHighHumidityAlarm")
									|| msgi.eventType
											.equals("CoaxialLowHumidityAlarm")) {
								if (detObject.has("Value")) {
									msgi.sensorValue = detObject.getString("Value") + "H";
								}
							}
						}

					}
				}

			} catch (JSONException e) {
				// A JSON error marks the message invalid, but processing goes on. The
				// AlarmBoxAlarm branch and the shared-device branch below can still set isValid
				// back to true.
				msgi.isValid = false;
				e.printStackTrace();
				LogHelper.d("C2DM", "\ufffd\ufffd\ufffd\ufffdJson\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd", null);
			}
		} else {
			// Without JSON, call ids come from the header instead: fields six and seven for
			// NoAnswerCall, and field six for CallNoAnswered.
			if (msgi.eventType.equals("NoAnswerCall")) {
				noAnswer = true;
				msgi.callSource = paramsList[5];
				msgi.callId = paramsList[6];
			} else if (msgi.eventType.equals("CallNoAnswered")) {
				noAnswer = true;
				msgi.callSource = "NULL";
				msgi.callId = paramsList[5];
			}
		}

		// AlarmBoxAlarm events skip the channel and rule lookup and are always valid at this
		// point.
		if (msgi.eventType.contains("AlarmBoxAlarm")) {
			msgi.isValid = true;
			return msgi;
		}
		// 通道号超出范围时取最后一个通道
		int playNum = deviceInfo.getPlayNum();
		PartStatus channelInfo = null;
		// Shared devices take the channel from the account's cloud table by serial and number, and
		// the number is not clamped. A channel number that is not an integer throws
		// NumberFormatException here or below.
		if (deviceInfo.isShared()) {
			ChannelEntity sharedChannel = ChannelDao
					.getInstance(
							com.mm.android.session.AppSession.getApplicationHelper().getContext(),
							com.mm.android.session.AppSession.getAccountHelper().getUsername(3))
					.getChannelBySNAndNum(msgi.deviceSn,
							Integer.valueOf(msgi.channelNum).intValue());
			channelInfo = sharedChannel == null ? null : sharedChannel.toChannel();
		} else {
			// Worked example: playNum 4 and channelNum "7" give 3 < 7, so channel 3, the last one,
			// is used.
			if ((playNum - 1) < Integer.valueOf(msgi.channelNum)) {

				channelInfo = ChannelDao2.getInstance().getChannel(msgi.deviceId,
						(playNum - 1));
			} else {
				channelInfo = ChannelDao2.getInstance().getChannel(msgi.deviceId,
						Integer.valueOf(msgi.channelNum));
			}
		}
		if (channelInfo != null) {
			// The channel's getSn value replaces any channelName taken from the face detail, and
			// later appears after "_" in the notification title.
			msgi.channelName = channelInfo.getSn();
			matchedRule = PushStateManager.getInstance().getPushRecord(channelInfo.getPartType(),
					msgi.eventType);

			// 场景变更没有对应配置时按 SceneChange 类型查找
			if (matchedRule == null && msgi.eventType.contains("SceneChange")) {
				matchedRule = PushStateManager.getInstance().getPushRecord(channelInfo.getPartType(),
						"SceneChange");
			}
		}
		// A missing rule invalidates the message, but a shared device is made valid again just
		// below when a login token exists.
		if (matchedRule == null) {
			msgi.isValid = false;
		}

		String userToken = AppSession.getLoginHelper().getToken();
		// Shared devices depend only on the login token, not on the rule. isShared makes
		// showNotification omit pushType and makes formatMessage write "true" in the shared field.
		if (deviceInfo.isShared()) {
			if (!TextUtils.isEmpty(userToken)) {
				msgi.isValid = true;
				msgi.isShared = true;
				return msgi;
			}
			msgi.isValid = false;
			return msgi;
		}

		return msgi;
	}

	/**
	 * An alarm the account server pushes for one of the account's devices, as JSON: "did" its
	 * serial, "cid" the channel, "msgType" the event, "time" in seconds. It is kept with the other
	 * pushes, in the layout of a shared device's record (the device id is the account's, from
	 * 1000000 on), shown as a notification and told, as its JSON, to the open message centre and
	 * alarm list. A serial the account doesn't hold is dropped.
	 */
	public void dispatchAccountAlarm(Context context, String json) throws JSONException {
		// A malformed JSON string throws JSONException to the caller before any state is touched.
		MessageJson alarm = new MessageJson.Builder(json).build();
		DeviceEntity device = DeviceDao.getInstance(context, AppSession.getAccountHelper().getUsername(3))
				.getDeviceBySN(alarm.getDid());
		if (device == null) {
			return;
		}
		// The flags are reset so that values from the previous parseMessage call don't carry over.
		// A null matchedRule makes formatMessage use the channel number and mode 2.
		noAnswer = false;
		matchedRule = null;
		message = new PushMessage();
		message.deviceName = device.getDeviceName();
		message.deviceSn = alarm.getDid();
		message.deviceId = device.toDevice().getId();
		message.channelNum = alarm.getCid();
		message.eventType = alarm.getMsgType();
		// The time is written in the same pattern that limitEventCount passes to
		// DateUtils.formatCompact when it later deletes this record's image folder.
		message.alarmTime = DateFormatter.format(alarm.getTime(), "yyyy-MM-dd HH:mm:ss");
		message.isShared = true;
		message.fromCloud = true;
		message.isValid = true;
		// The order matters: the store is trimmed first, formatMessage then saves the record and
		// advances "last", and the same record string goes into the notification.
		limitEventCount(context);
		showNotification(context, formatMessage(context));
		// The raw JSON, not the stored record, is what listeners receive.
		EventBus.getDefault().post(new ResultEvent("event_message_new_alarm_message", json));
	}

	@Override
	protected void limitEventCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"pushMessage", Context.MODE_PRIVATE);
		int first = preferences.getInt("first", 0);
		int last = preferences.getInt("last", 0);
		SharedPreferences.Editor editor = preferences.edit();
		Map<String, ?> limitAllKey = preferences
				.getAll();
		// getAll also counts the "first" and "last" keys, so with both present, 52 entries means
		// 50 records. One call removes at most one record.
		if (limitAllKey.size() >= 52) {
			LogHelper.d("C2DM", "over count", null);
			// first moves past indexes that are already gone and stops once it passes last. If no
			// record is found, the null branch below only logs.
			while (!limitAllKey.containsKey(String.valueOf(first))) {
				first++;
				if (first > last) {
					break;
				}
			}
			String record = (String) limitAllKey.get(String
					.valueOf(first));
			if (record != null) {
				// Fields follow formatMessage's layout: index 3 is the event, index 4 the time,
				// and index 5 the sixth field, which names a folder. The folder path uses the
				// package suffix including its dot, for example "a.b.app" gives
				// "sdcard/.app/pushImage/...".
				String[] pushdata = record.split("::");
				String timeStr = pushdata[4];
				String sn = pushdata[5];
				String phoneName = context.getPackageName();
				CommonUtils3.deleteFileOrDir("sdcard/"
						+ phoneName
						.substring(phoneName.lastIndexOf(".")) + "/"
						+ "pushImage" + "/"
						+ context.getSharedPreferences("demoDevice", Context.MODE_PRIVATE)
						.getString("pushId", null) + "/" + sn + "/"
						+ DateUtils.formatCompact(timeStr, "yyyy-MM-dd HH:mm:ss") + "/");

				if (pushdata[3].equals("FaceComparision")) {
					// Index 7 holds the record's own index. The file names are built from the time
					// with spaces, colons and dashes removed, then that index, then the suffix.
					int num = Integer.parseInt(pushdata[7]);
					String mapNamestr = timeStr.replace(" ", "").replace(":",
							"").replace("-", "");
					String filePath = Environment.getExternalStorageDirectory()
							.getPath() + "/snapshot/faceComparision";
					CommonUtils3.deleteFile(filePath + "/" + mapNamestr + num
							+ "capture.jpg");
					CommonUtils3.deleteFile(filePath + "/" + mapNamestr + num
							+ "dataBase.jpg");
					CommonUtils3.deleteFile(filePath + "/" + mapNamestr + num
							+ "oriCap.jpg");
				}
				// The entry is removed and "first" advances past it; commit writes synchronously
				// before the method returns.
				editor.remove(String.valueOf(first));
				editor.putInt("first", first + 1);
				editor.commit();
			} else {
				LogHelper.d("C2DM", "delete push msg error", null);
			}

		}
	}

	@TargetApi(16)
	@Override
	protected void showNotification(Context context, String record) {
		String title = "";
		String pushType = CommonUtils2.getPushTypeText(context, message.eventType);

		// For face comparisons: mode "1" gives the stranger title, and candidates "null" gives the
		// face title. Otherwise the title is range-name followed by the check text, and a name of
		// "null" shows the no-name string.
		title = message.eventType.equals("FaceComparision") ? "1".equals(message.mode) ? context
				.getString(R.string.push_stranger)
				: "null".equals(message.candidates) ? context
						.getString(R.string.push_face)
						: message.range
								+ "-"
								+ (message.faceName.equals("null") ? context
										.getString(R.string.common_no_name)
										: message.faceName)
								+ " "
								+ context
										.getString(R.string.push_check)
				: pushType;
		title = message.eventType.equals("FaceComparision&FaceDetection") ? context
				.getString(R.string.push_face) : title;
		// The object text, sensor value, four spaces, device name and "_channel" are appended to
		// the title; for example, "Motion" becomes "Motion    Cam_ch1".
		title = title
				+ (message.objectType == null || message.objectType.equals("") ? "" : CommonUtils2
						.getAlarmObjectText(context, message.objectType))
				+ (message.sensorValue == null || message.sensorValue.equals("") ? "" : " "
						+ message.sensorValue) + "    " + message.deviceName + (message.channelName == null
				|| message.channelName.equals("") ? "" : "_" + message.channelName);
		// Battery events rebuild the title from the push type alone, so both the face wording and
		// the channel name are dropped.
		if (message.eventType.contains("BatteryLowPower")) {
			title = CommonUtils2.getPushTypeText(context, message.eventType)
					+ (message.objectType == null || message.objectType.equals("") ? "" : CommonUtils2
							.getAlarmObjectText(context, message.objectType))
					+ (message.sensorValue == null || message.sensorValue.equals("") ? ""
							: " " + message.sensorValue) + "    " + message.deviceName;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService("notification");
		Notification.Builder builder = new Notification.Builder(context)
				.setTicker(title).setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[] { 100, 250, 100, 500 })
				.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.small_base_icon);

		Intent intent = new Intent();

		intent.putExtra("type", true);
		intent.putExtra("msg", record);
		// Only own devices get a pushType extra: "AlarmBoxAlarm" when the record's event field
		// equals it exactly, and the rule's push mode otherwise.
		String[] recordFields = record.split("::");
		if (!message.isShared) {
			if (recordFields != null && recordFields.length >= 4
					&& recordFields[3].equals("AlarmBoxAlarm")) {
				intent.putExtra("pushType", "AlarmBoxAlarm");
			} else {
				intent.putExtra("pushType", matchedRule.getPushMode());
			}
		}
		intent.putExtra("source", 7);
		if (noAnswer) {
			intent.putExtra("NoAnswerCall", true);
		}

		// Starting an activity from a non-activity context needs NEW_TASK; CLEAR_TOP brings an
		// existing MainActivity to the front instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT means every alarm shares one PendingIntent,
		// whose extras are replaced by the latest record. The fixed notify id below likewise makes
		// each alarm replace the previous notification.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pIntent);
		builder.setContentTitle(title).setContentText(message.alarmTime);
		// API 26 and above require a channel. Recreating an existing channel with the same id has
		// no effect, so this runs safely on every alarm.
		if (Build.VERSION.SDK_INT > 25) {
			NotificationChannel channel = new NotificationChannel(
					CommonUtils3.getAppName(context) + "Alarm",
					CommonUtils3.getAppName(context) + "Alarm",
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			builder.setChannelId(CommonUtils3.getAppName(context) + "Alarm");
		}
		Notification notification = builder.build();
		notificationManager.notify(CommonUtils3.getAppNameResId(context),
				notification);

		// The listener is told only after the notification has been posted.
		if (listener != null) {
			listener.onPushReceived();
		}
	}

	@Override
	protected String formatMessage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"pushMessage", Context.MODE_PRIVATE);
		// The current "last" value is both the preference key for this record and its eighth
		// field, which limitEventCount later reads back.
		int index = preferences.getInt("last", 0);
		// A message without a rule (a shared device's) takes its channel number and push type 2.
		String ruleFields = matchedRule == null ? message.channelNum + "::" + 2
				: matchedRule.getChannelId() + "::" + matchedRule.getPushMode();
		String record = null;
		SharedPreferences.Editor editor = preferences.edit();
		if (noAnswer) {
			record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
					+ message.eventType + "::" + message.alarmTime + "::"
					+ ruleFields
					+ "::" + index + "::" + message.callSource + "::" + message.callId
					+ "::" + 0;

		} else if (message.eventType.contains("AlarmBoxAlarm")) {
			// AlarmBoxAlarm records put "0" and "AlarmBoxAlarm" where the rule's channel id and
			// push mode would go.
			record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
					+ message.eventType + "::" + message.alarmTime + "::" + 0 + "::"
					+ "AlarmBoxAlarm" + "::" + index + "::" + 0 + "::"
					+ "false";
		} else if (message.eventType.contains("FaceComparision")) {
			if ("0".equals(message.mode) || "1".equals(message.mode)) {
				record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
						+ message.eventType + "::" + message.alarmTime + "::"
						+ ruleFields
						+ "::" + index + "::" + message.range + "::"
						+ message.similarity + "::" + message.objectPath + "::" + message.candidatePath
						+ "::" + message.originalPath + "::" + message.faceName + "::"
						+ message.channelName + "::" + 0 + "::"
						+ ((!message.isShared) ? "false" : "true") + "::"
						+ message.mode + "::" + message.sex + "::"
						+ message.age + "::" + message.glasses + "::"
						+ message.smile + "::" + message.mask + "::"
						+ message.beard;
			} else {
				record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
						+ message.eventType + "::" + message.alarmTime + "::"
						+ ruleFields
						+ "::" + index + "::" + message.range + "::"
						+ message.similarity + "::" + message.objectPath + "::" + message.candidatePath
						+ "::" + message.originalPath + "::" + message.faceName + "::"
						+ message.channelName + "::" + 0 + "::"
						+ ((!message.isShared) ? "false" : "true");
			}
			// Mode "0" with "null" candidates overrides the record built above: the event is
			// stored as "FaceComparision&FaceDetection" with the full attribute list.
			if ("0".equals(message.mode) && "null".equals(message.candidates)) {
				record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
						+ message.eventType + "&FaceDetection" + "::"
						+ message.alarmTime + "::" + ruleFields + "::" + index + "::"
						+ message.range + "::" + message.similarity + "::"
						+ message.objectPath + "::" + message.candidatePath + "::" + message.originalPath
						+ "::" + message.faceName + "::" + message.channelName + "::" + 0
						+ "::" + ((!message.isShared) ? "false" : "true") + "::"
						+ message.mode + "::" + message.sex + "::"
						+ message.age + "::" + message.glasses + "::"
						+ message.smile + "::" + message.mask + "::"
						+ message.beard;
			}
		} else if (message.eventType.contains("CrossLineDetection")
				&& (message.objectType != null && !message.objectType.equals(""))) {
			record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
					+ message.eventType + "::" + message.alarmTime + "::"
					+ ruleFields
					+ "::" + index + "::" + 0 + "::"
					+ ((!message.isShared) ? "false" : "true") + "::" + message.objectType
					+ "::" + message.filePath + "::" + message.snapFilePath;
		} else if (message.eventType.contains("CrossRegionDetection")
				&& (message.objectType != null && !message.objectType.equals(""))) {
			record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
					+ message.eventType + "::" + message.alarmTime + "::"
					+ ruleFields
					+ "::" + index + "::" + 0 + "::"
					+ ((!message.isShared) ? "false" : "true") + "::" + message.objectType
					+ "::" + message.filePath + "::" + message.snapFilePath;
		} else if (message.eventType.contains("CoaxialHighTemperatureAlarm")
				|| message.eventType.contains("CoaxialLowTemperatureAlarm")
				|| message.eventType.contains("CoaxialHighHumidityAlarm")
				|| message.eventType.contains("CoaxialLowHumidityAlarm")) {
			// The sensor value is stored with the unit that parseMessage appended.
			record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
					+ message.eventType + "::" + message.alarmTime + "::"
					+ ruleFields
					+ "::" + index + "::" + 0 + "::"
					+ ((!message.isShared) ? "false" : "true") + "::" + message.sensorValue;
		} else if (!message.isShared) {
			record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
					+ message.eventType + "::" + message.alarmTime + "::"
					+ matchedRule.getChannelId() + "::" + matchedRule.getPushMode()
					+ "::" + index + "::" + 0 + "::"
					+ ((!message.isShared) ? "false" : "true");
		} else {
			// Shared alarms of other types write the channel number and mode 2 in the rule slots,
			// matching ruleFields when no rule exists.
			record = message.deviceName + "::" + message.deviceId + "::" + message.channelNum + "::"
					+ message.eventType + "::" + message.alarmTime + "::" + message.channelNum
					+ "::" + 2 + "::" + index + "::" + 0 + "::"
					+ ((message.isShared) ? "true" : "false");
		}

		LogHelper.d("C2DM", "deal message : " + record, null);
		editor.putString(String.valueOf(index), record);
		int last = index + 1;
		// The first record ever stored (index 0) also sets "first" to 0, so the queue starts out
		// bounded.
		if (last == 1) {
			editor.putInt("first", 0);
		}
		editor.putInt("last", last);

		// Only device ids below 1000000 are committed, and the alarms the account server pushes for
		// the account's devices. For others, neither the record nor the counters are saved, but the
		// string is still returned.
		if (message.deviceId < 1000000 || message.fromCloud) {
			editor.commit();
		}
		return record;
	}

}
