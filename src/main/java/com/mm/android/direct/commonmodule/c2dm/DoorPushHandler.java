/*
 * Turns door-station push payloads into validated messages, then into notifications or call
 * screens, and keeps a capped history of them in shared preferences. parseMessage splits the raw
 * text, looks up the device locally and then in the cloud table, and sets needsNoAnswer for call
 * events. showNotification reads that flag and the inherited message field to choose between a
 * ringing notification, a plain notification, or starting the call activity. formatMessage appends
 * the message to the stored history, and limitEventCount trims its oldest entry. needsNoAnswer is
 * instance state on a shared singleton, so parseMessage must run before the other methods for the
 * same push.
 */
package com.mm.android.direct.commonmodule.c2dm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorPushHandler extends PushMessageHandler {
    private static DoorPushHandler instance;

    /**
     * Shared-preferences file holding the history: integer keys "first" and "last", plus one
     * string entry per message keyed by its index.
     */
    private static final String PREFERENCE_DOOR_MESSAGES = "door_pushMessages";

    /**
     * Set by parseMessage for call events (unanswered calls, and bell events from cloud devices)
     * and read by showNotification to pick the call path.
     */
    private boolean needsNoAnswer = false;

    /**
     * Lazily creates the single handler; synchronized so concurrent first calls share one
     * instance.
     */
    public synchronized static DoorPushHandler getInstance() {
        if (instance == null) {
            instance = new DoorPushHandler();
        }
        return instance;
    }

    /**
     * Builds and posts a notification whose tap opens intent. isPlayRing selects the bundled
     * doorbell sound; otherwise the default sound is used. The body text is the current message's
     * content.
     */
    @TargetApi(16)
    private void showNotification(Context context, String title, Intent intent, boolean isPlayRing) {

        NotificationManager managet = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(title)
                .setVibrate(new long[]{100, 250, 100, 500});

        builder.setSmallIcon(R.drawable.small_base_icon);
        if (isPlayRing) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.doorbell));

        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a later push updates the extras of the
        // existing pending intent instead of adding another one.
        Notification notification = builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(title)
                .setContentText(message.content)
                .build();

        // From Android O a channel is required, so the builder gets a channel and is rebuilt. Ring
        // and non-ring use separate channels because an app cannot change a channel's sound once
        // it is created. The ids are the version name plus "VTO" or "Alarm", so each app version
        // gets its own pair of channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ANDROID_CHANNEL_ID = CommonUtils3.getVersionName(context) + "VTO";
            String ANDROID_CHANNEL_ID1 = CommonUtils3.getVersionName(context) + "Alarm";
            if (isPlayRing) {
                NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.doorbell), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                builder.setChannelId(ANDROID_CHANNEL_ID);
                managet.createNotificationChannel(notificationChannel);
                notification = builder.build();
            } else {
                NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID1, ANDROID_CHANNEL_ID1, NotificationManager.IMPORTANCE_DEFAULT);
                builder.setChannelId(ANDROID_CHANNEL_ID1);
                managet.createNotificationChannel(notificationChannel);
                notification = builder.build();
            }

        }
        // Applied after any rebuild so the notification is dismissed when tapped
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The id is the app name resource id and no tag is used, so each new door notification
        // replaces the previous one.
        managet.notify(CommonUtils3.getAppNameResId(context), notification);
    }

    /**
     * Reports how the app's own process is running: 1 when no process matches or the list is null;
     * 3 for background, service, foreground-service or visible importance; 2 for any other
     * importance, such as foreground. The first process whose name ends with the package name
     * decides.
     */
    private int handleCallState(Context context) {
        int inCallstatus = 1;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.processName.endsWith(context.getPackageName())) {
                    LogHelper.d("C2DM", "Door processName=" + info.processName + ",importance=" + info.importance, null);

                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                            || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                            || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
                            || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        inCallstatus = 3;
                    } else {
                        inCallstatus = 2;
                    }
                    break;
                }
            }
        }
        return inCallstatus;
    }

    /**
     * Expects "name::serial::channel::eventType::content[::extra...]", optionally followed by
     * "::||" and a JSON object. For example, "Gate::SN1::0::CallNoAnswered::text::77" with no JSON
     * gives callInfo "NULL" and callId "77". A top part with fewer than five fields throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected PushMessage parseMessage(String msg) {
        // Cleared first so a flag from the previous push on this shared instance does not carry
        // over.
        needsNoAnswer = false;
        PushMessage message = new PushMessage();
        // The regex splits on the literal "::||"; the second part, if present, is parsed as JSON.
        String[] dataAry = msg.split("::\\|\\|");
        String[] topDataAry = dataAry[0].split("::");
        message.deviceName = topDataAry[0];
        message.deviceSn = topDataAry[1];
        message.channel = topDataAry[2];
        message.eventType = topDataAry[3];
        message.content = topDataAry[4];

        DeviceInfo deviceInfo = null;
        // Looks in the local device list first, then in the cloud device table by the same serial
        // (the door push subscription names the door by its serial, kept in the "ip" column).
        deviceInfo = DeviceDao2.getInstance().getDeviceByIp(message.deviceSn);

        if (deviceInfo == null) {
            DeviceEntity cloudDevice = DeviceDao.getInstance(AppSession.getAppProvider().getContext(), AppSession.getAccountProvider().getUsername(3))
                    .getDeviceBySN(message.deviceSn);
            deviceInfo = cloudDevice == null ? null : cloudDevice.toDevice();
        }

        // Only door stations (group 1) are accepted, and the stored name replaces the name in the push.
        if (deviceInfo != null && deviceInfo.getGroupId() == 1) {
            message.isValid = true;
            message.deviceId = deviceInfo.getId();

            message.deviceName = deviceInfo.getName();
            // With a JSON part, the call id comes from EventDetail under "CallId" or else
            // "CallID". NoAnswerCall still takes callInfo from the sixth top field.
            if (dataAry.length == 2) {
                try {
                    JSONObject pushData = new JSONObject(dataAry[1]);
                    if (pushData != null) {
                        // getJSONObject throws when EventDetail is missing, which lands in the
                        // catch and marks the message invalid.
                        JSONObject eventDetailData = pushData.getJSONObject("EventDetail");
                        if (eventDetailData != null) {
                            if (message.eventType.equals("NoAnswerCall")) {
                                needsNoAnswer = true;
                                message.callInfo = topDataAry[5];
                                if (eventDetailData.has("CallId"))
                                    message.callId = eventDetailData.getString("CallId");
                                else if (eventDetailData.has("CallID"))
                                    message.callId = eventDetailData.getString("CallID");
                            } else if (message.eventType.equals("CallNoAnswered")) {
                                needsNoAnswer = true;
                                message.callInfo = "NULL";
                                if (eventDetailData.has("CallId"))
                                    message.callId = eventDetailData.getString("CallId");
                                else if (eventDetailData.has("CallID"))
                                    message.callId = eventDetailData.getString("CallID");
                            } else if (message.eventType.contains("ProfileAlarmTransmit")) {
                                // Alarm transmits carry the sensor kind in SenseMethod, which
                                // later picks the title and the stored type text.
                                message.senseMethod = eventDetailData.getString("SenseMethod");
                            }
                        }
                    }
                } catch (JSONException e) {
                    message.isValid = false;
                    e.printStackTrace();
                    LogHelper.d("C2DM", "JSONException", null);
                }
            } else {
                // Without JSON the ids are positional: NoAnswerCall needs seven top fields
                // (callInfo, then callId), and CallNoAnswered needs six (callId only).
                if (message.eventType.equals("NoAnswerCall")) {
                    needsNoAnswer = true;
                    message.callInfo = topDataAry[5];
                    message.callId = topDataAry[6];
                } else if (message.eventType.equals("CallNoAnswered")) {
                    needsNoAnswer = true;
                    message.callInfo = "NULL";
                    message.callId = topDataAry[5];
                }
            }
            // Local devices return here and keep the validity set above. Cloud devices are
            // accepted only while a user is signed in, are marked valid here whatever happened
            // above, and treat a CallBellEvent as a call.
            String userName = AppSession.getUserProvider().getCurrentUserName();
            if (!deviceInfo.isCloudDevice()) {
                return message;
            } else if (!TextUtils.isEmpty(userName)) {
                if (message.eventType.equalsIgnoreCase("CallBellEvent")) {
                    needsNoAnswer = true;
                }
                message.isValid = true;
                message.fromCloud = true;
                return message;
            }
        }
        // Reached for unknown devices, devices other than door stations, and cloud devices with no
        // signed-in user.
        message.isValid = false;
        return message;
    }

    @Override
    protected void limitEventCount(Context context) {
        SharedPreferences settings
                = context.getSharedPreferences(PREFERENCE_DOOR_MESSAGES, Context.MODE_PRIVATE);
        int first = settings.getInt("first", 0);
        int last = settings.getInt("last", 0);

        SharedPreferences.Editor editor = settings.edit();

        Map<String, ?> pushMsgs = settings.getAll();
        int sizes = pushMsgs.size();
        if (sizes >= 52) {
            LogHelper.d("C2DM", "door over count", null);
            while (!pushMsgs.containsKey(String.valueOf(first))) {
                first++;
                if (first > last)
                    break;
            }
            // Null when the scan ran past last without finding an entry; in that case nothing is
            // removed and only a log line is written.
            if (pushMsgs.get(String.valueOf(first)) != null) {
                editor.remove(String.valueOf(first));
                first++;
                editor.putInt("first", first);
                editor.commit();
            } else {
                LogHelper.d("C2DM", "door delete push msg error", null);
            }
        }

    }


    @Override
    protected void showNotification(Context context, String msg) {
        String type = message.eventType;
        String titleName = message.eventType;
        if (message.eventType.contains("ProfileAlarmTransmit")) {
            type = message.senseMethod;
            titleName = CommonUtils2.getPushTypeText(context, type);
        } else
            titleName = CommonUtils2.getPushTypeText(context, titleName);
            // Sits outside the else, so the device name is appended for every event type.
            titleName += "    " + message.deviceName;
        if (needsNoAnswer) {
            // Status 1 falls through to 3, so a missing process and a non-front process both get a
            // ringing notification that reopens MainActivity. Status 2 starts DoorCallActivity at
            // once from the current activity, and does nothing when there is none.
            switch (handleCallState(context)) {
                case 1:

                case 3:
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("source", 0x08);
                    intent.putExtra("type", true);
                    intent.putExtra("msg", msg);
                    intent.putExtra("NoAnswerCall", true);
                    intent.putExtra("status_background", true);
                    intent.setClass(context, MainActivity.class);
                    showNotification(context, titleName, intent, true);
                    break;
                case 2:
                    intent = new Intent();
                    intent.putExtra("source", 0x08);
                    intent.putExtra("type", true);
                    intent.putExtra("msg", msg);
                    intent.putExtra("NoAnswerCall", true);
                    intent.setClass(context, DoorCallActivity.class);
                    if (MyApplication.getInstance().getCurrentActivity() != null) {
                        MyApplication.getInstance().getCurrentActivity().startActivity(intent);
                    }
                    break;
            }
        } else {
            // Non-call events get a default-sound notification that opens MainActivity with "open"
            // set.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("source", 0x08);
            intent.putExtra("type", true);
            intent.putExtra("msg", msg);
            intent.putExtra("NoAnswerCall", false);
            intent.putExtra("open", true);

            intent.setClass(context, MainActivity.class);
            showNotification(context, titleName, intent, false);
        }
        // The listener is notified after either path.
        if (listener != null) {
            listener.onPushReceived();
        }

    }

    @Override
    protected String formatMessage(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_DOOR_MESSAGES, Context.MODE_PRIVATE);
        int last = settings.getInt("last", 0);

        SharedPreferences.Editor editor = settings.edit();

        String typeStr = "call";
        if (message.eventType.contains("ProfileAlarmTransmit"))
            typeStr = CommonUtils2.getPushTypeText(context, message.senseMethod);
        String push = "";
        if (message.fromCloud) {
            push += +last + "::" + message.eventType + "::" + typeStr + "::" + message.deviceId + "::" +
                    message.callId + "::" + message.callInfo + "::" + message.content + "::0" + "::" + (message.fromCloud ? "true" : "false");
        } else {
            push += +last + "::" + message.eventType + "::" + typeStr + "::" + message.deviceId + "::" +
                    message.callId + "::" + message.callInfo + "::" + message.content + "::0";
        }

        LogHelper.d("C2DM", "deal message : " + push, null);
        editor.putString(String.valueOf(last), push);
        last++;
        if (last == 1) {
            editor.putInt("first", 0);
        }
        editor.putInt("last", last);
        // The edits are committed only when the device id is below 1000000; otherwise nothing is
        // written, but the record is still returned.
        if (message.deviceId < 1000000)
            editor.commit();

        return push;
    }
}
