/*
 * Turns alarm event-type and device-type strings into drawable ids and localized text for alarm
 * messages, and maps short device model names to longer model names. Every lookup is a chain of
 * case-insensitive comparisons against enum constant names or model codes, and the first match
 * wins. Input that matches nothing, including null, gets a default cover, the unknown-alarm string
 * or an empty string. Both getMessageText overloads read fields from their message and pass them
 * to buildAlarmText, which is the only place the text is chosen. Every method is static and no
 * state is kept between calls.
 */
package com.mm.android.messagemodule.support;

import android.content.Context;
import android.text.TextUtils;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.presenter.MessagePageCache;
import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.entity.DeviceSummary.DeviceModel;
import com.mm.android.mobilecommon.entity.message.AlarmEventType;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.PushMessage;

import java.util.Arrays;

/**
 * Stateless helper; callers use its static methods directly and never need an instance.
 */
public class AlarmMessageUtil {
    /**
     * Finds the cover drawable for an alarm type by testing alarmType against each AlarmEventType
     * name in turn. Many types share one image: all five power-related types get the low-battery
     * cover, and the three motion types get the PIR alarm cover. For example, "MOVEALARM" matches
     * moveAlarm without regard to case and returns the PIR alarm cover.
     */
    public static int getAlarmCoverRes(String alarmType) {
        // Default cover for a null type or any type not listed below, because
        // equalsIgnoreCase(null) is false for every branch.
        int res = R.drawable.message_module_common_defaultcover_small;
        // Order matters only if two constants could share a name ignoring case; otherwise each
        // branch is independent. The air-quality branch also accepts the literal "pm2.5Abnormal",
        // because a Java enum constant name cannot contain a dot, so pm25Abnormal.name() can never
        // match that spelling.
        if (AlarmEventType.lowPower.name().equalsIgnoreCase(alarmType)) {
            //电池电量低
            res = R.drawable.message_module_message_pir_lowbattery;
        } else if (AlarmEventType.electricity.name().equalsIgnoreCase(alarmType)) {
            //AD2 电量低
            res = R.drawable.message_module_message_pir_lowbattery;
        } else if (AlarmEventType.wireLessDevLowPower.name().equalsIgnoreCase(alarmType)) {
            //设备电量低
            res = R.drawable.message_module_message_pir_lowbattery;
        } else if (AlarmEventType.alkElec.name().equalsIgnoreCase(alarmType)) {
            //AD2交流供电异常
            res = R.drawable.message_module_message_pir_lowbattery;
        } else if (AlarmEventType.litElec.name().equalsIgnoreCase(alarmType)) {
            //AD2备用电池供电异常
            res = R.drawable.message_module_message_pir_lowbattery;

        } else if (AlarmEventType.moveAlarm.name().equalsIgnoreCase(alarmType)) {
            //移动侦测
            res = R.drawable.message_module_message_pir_alarm;
        } else if (AlarmEventType.noMoveAlarm.name().equalsIgnoreCase(alarmType)) {
            //静止侦测
            res = R.drawable.message_module_message_pir_alarm;
        } else if (AlarmEventType.alarmPIR.name().equalsIgnoreCase(alarmType)) {
            // pir侦测告警
            res = R.drawable.message_module_message_pir_alarm;
        } else if (AlarmEventType.magnetomerAlarm.name().equalsIgnoreCase(alarmType)) {
            //门窗检测器告警
            res = R.drawable.message_module_message_cover_openddoor;
        } else if (AlarmEventType.objectMoved.name().equalsIgnoreCase(alarmType)) {
            //物体移动告警
            res = R.drawable.message_module_message_cover_moving;
        } else if (AlarmEventType.sensorAbnormal.name().equalsIgnoreCase(alarmType)) {
            //传感器异常
            res = R.drawable.message_module_message_cover_dismantle;
        } else if (AlarmEventType.openDoorAbnormal.name().equalsIgnoreCase(alarmType)) {
            //开门异常告警
            res = R.drawable.message_module_message_cover_maliciousopen;
        } else if (AlarmEventType.engineOpenedDoor.name().equalsIgnoreCase(alarmType)) {
            //钥匙开门告警
            res = R.drawable.message_module_message_cover_maliciousopen;
        } else if (AlarmEventType.beOpenedDoor.name().equalsIgnoreCase(alarmType)) {
            //开门告警
            res = R.drawable.message_module_message_cover_open;
        } else if (AlarmEventType.pressTheDoor.name().equalsIgnoreCase(alarmType)) {
            //按钮触发告警
            res = R.drawable.message_module_message_cover_visitors;
        } else if (AlarmEventType.urgencyAlarm.name().equalsIgnoreCase(alarmType)) {
            //紧急按钮告警
            res = R.drawable.message_module_message_cover_emergencyalarm;
        } else if (AlarmEventType.waterAlarm.name().equalsIgnoreCase(alarmType)) {
            //水浸告警
            res = R.drawable.message_module_message_cover_waterimmersion;
        } else if (AlarmEventType.faultAlarm.name().equalsIgnoreCase(alarmType)) {
            //故障告警
            res = R.drawable.message_module_message_cover_fault;
        } else if (AlarmEventType.checkAlarm.name().equalsIgnoreCase(alarmType)) {
            //自检告警
            res = R.drawable.message_module_message_cover_check;
        } else if (AlarmEventType.smokeAlarm.name().equalsIgnoreCase(alarmType)) {
            //烟感告警
            res = R.drawable.message_module_message_cover_smoke;
        } else if (AlarmEventType.electricAbnormal.name().equalsIgnoreCase(alarmType)) {
            //电插座漏电异常
            res = R.drawable.message_module_message_pir_electricleakage;
        } else if (AlarmEventType.wirelessSignal.name().equalsIgnoreCase(alarmType)) {
            //设备无线信号异常
            res = R.drawable.message_module_message_pir_wirelessanomay;
        } else if (AlarmEventType.fireAlarm.name().equalsIgnoreCase(alarmType)) {
            //火警
            res = R.drawable.message_module_message_pir_firealarm;
        } else if (AlarmEventType.batteryAbnormal.name().equalsIgnoreCase(alarmType)) {
            //电池故障
            res = R.drawable.message_mudule_message_pir_batteryanomay;
        } else if (AlarmEventType.highTemAbnormal.name().equalsIgnoreCase(alarmType)) {
            //高温异常告警
            res = R.drawable.message_ad2_hightemperature;
        } else if (AlarmEventType.lowTemAbnormal.name().equalsIgnoreCase(alarmType)) {
            //低温异常告警
            res = R.drawable.message_ad2_lowtemperature;
        } else if (AlarmEventType.highHumAbnormal.name().equalsIgnoreCase(alarmType)) {
            //高湿异常告警
            res = R.drawable.message_ad2_highhumidity;
        } else if (AlarmEventType.lowHumAbnormal.name().equalsIgnoreCase(alarmType)) {
            //低湿异常告警
            res = R.drawable.message_ad2_lowhumidity;
        } else if (AlarmEventType.pm25Abnormal.name().equalsIgnoreCase(alarmType)
                || "pm2.5Abnormal".equalsIgnoreCase(alarmType)) {
            //pm25异常告警
            res = R.drawable.message_ad2_abnormal;
        } else if (AlarmEventType.vocAbnormal.name().equalsIgnoreCase(alarmType)) {
            //voc异常告警
            res = R.drawable.message_ad2_abnormal;
        }
        // Only one branch can assign res, so this is either one mapped drawable or the default.
        return res;
    }

    /**
     * Picks a device cover in two stages: an alarm-type check, then a device-type check that
     * overrides it. The device type therefore wins whenever it is recognised. Example: alarmType
     * "alarmPIR" with an unknown deviceType returns the PIR cover. The same alarm with the WD1
     * code returns the WD1 cover. An alarm type outside the four PIR-style types with an unknown
     * device keeps the default.
     */
    public static int getDeviceCoverRes(String alarmType, String deviceType){
        // Returned when neither stage matches, including when both arguments are null.
        int res = R.drawable.message_module_common_defaultcover_small;

        // Only these four alarm types affect the result. Any other alarm type leaves the default
        // unless the device type matches below.
        if(AlarmEventType.lowPower.name().equalsIgnoreCase(alarmType) ||
                AlarmEventType.alarmPIR.name().equalsIgnoreCase(alarmType) ||
                AlarmEventType.moveAlarm.name().equalsIgnoreCase(alarmType) ||
                AlarmEventType.noMoveAlarm.name().equalsIgnoreCase(alarmType))
            res = R.drawable.message_module_message_cover_pir;


        // Each branch pairs a short model code with a long model code. Short codes such as WD1 or
        // WM1 are compared with case-sensitive equals, while the long codes and SAK923, GASK9A and
        // AD2 ignore case. The LOCK code is split on commas, and deviceType must equal one of the
        // pieces exactly. A null deviceType matches nothing here, because split never yields null
        // elements.
        if(DeviceSummary.DeviceModel.WD1.getCode().equals(deviceType) ||
                DeviceSummary.DeviceModel.MAGNETOMER.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_wd1;
        else if(DeviceSummary.DeviceModel.WM1.getCode().equals(deviceType) ||
                DeviceSummary.DeviceModel.WM2.getCode().equals(deviceType) ||
                DeviceSummary.DeviceModel.MOBILESENSOR.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_wm1;
        else if(DeviceSummary.DeviceModel.WP2.getCode().equals(deviceType) ||
                DeviceSummary.DeviceModel.DEFENCE.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_wp2;
        else if(DeviceSummary.DeviceModel.WP3.getCode().equals(deviceType) ||
                DeviceSummary.DeviceModel.CURTAINSENSOR.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_wp3;
        else if(DeviceSummary.DeviceModel.WE1.getCode().equals(deviceType) ||
                DeviceSummary.DeviceModel.URGENCYBUTTON.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_we1;
        else if(Arrays.asList(DeviceSummary.DeviceModel.LOCK.getCode().split(",")).contains(deviceType) ||
                DeviceSummary.DeviceModel.SMARTLOCK.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_lock;
        else if(DeviceSummary.DeviceModel.WL1.getCode().equals(deviceType) ||
                DeviceSummary.DeviceModel.WATERDETECTOR.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_wl1;
        else if(DeviceSummary.DeviceModel.WS1.getCode().equals(deviceType) ||
                DeviceSummary.DeviceModel.SMOKEDETECTOR.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_ws1;
        else if(DeviceSummary.DeviceModel.SAK923.getCode().equalsIgnoreCase(deviceType) ||
                DeviceSummary.DeviceModel.SmokeAlarmDetector.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_firedetector;
        else if(DeviceSummary.DeviceModel.GASK9A.getCode().equalsIgnoreCase(deviceType) ||
                DeviceSummary.DeviceModel.CombustibleGasDetector.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_module_message_cover_detector;
        else if(DeviceSummary.DeviceModel.AD2.getCode().equalsIgnoreCase(deviceType))
            res = R.drawable.message_cover_ad2;

        // Device-stage match if any, otherwise the alarm-stage result or the default.
        return res;
    }

    /**
     * Text for a push notification. A null context or message gives the literal "error", not a
     * localized string.
     */
    public static String getMessageText(Context context, PushMessage message) {
        if (context == null || message == null) {
            return "error";
        }
        // Text already stored on the message takes precedence over anything derived from its event
        // type.
        String text = message.getText();
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls through to the
        // built text.
        if (!TextUtils.isEmpty(text)) return text;

        String deviceID = message.getDeviceId();
        String eventType = message.getEventType();
        String channelName = message.getChannelName();
        String messageType = message.getMessageType();
        // Only messageType and channelName influence the result beyond eventType, and only for a
        // few door and hijack events.
        return buildAlarmText(context, deviceID, eventType, channelName, messageType);
    }

    /**
     * Text for a channel message. Unlike the PushMessage overload, no stored text is checked
     * first, so the result always comes from the event type.
     */
    public static String getMessageText(Context context, ChannelMessage message) {
        if (context == null || message == null) {
            return "error";
        }
        String deviceID = message.getDeviceId();
        String eventType = message.getEventType();
        String channelName = message.getChannelName();
        String messageType = message.getMessageType();
        return buildAlarmText(context, deviceID, eventType, channelName, messageType);
    }

    /**
     * Chooses a string resource by matching eventType case-insensitively against AlarmEventType
     * names in order. Most branches only set msgTypeId and fall through to the single lookup at
     * the end. A few branches return early instead: human concatenates two strings. beOpenedDoor
     * from a Channel source, notOpenedDoor and hijackAlarm format their string with channelName as
     * the argument. Only openDoorAbnormal and beOpenedDoor read messageType, through
     * MessagePageCache.getMessageType, to pick between a channel title and a generic one.
     */
    private static String buildAlarmText(Context context, String deviceID, String eventType, String channelName, String messageType) {
        if (context == null) {
            return "error";
        }
        String value = context.getString(R.string.message_msgtype_unknownalarm);
        // Stays the unknown-alarm id when eventType is null or unlisted, because
        // equalsIgnoreCase(null) is false for every branch.
        int msgTypeId = R.string.message_msgtype_unknownalarm;
        // Several event types share one string: lowPower and wireLessDevLowPower share one,
        // alkElec and litElec share the low-power title, and pm25Abnormal, "pm2.5Abnormal" and
        // vocAbnormal share the air-quality text.
        if (AlarmEventType.alarmPIR.name().equalsIgnoreCase(eventType)) {
            //pir告警
            msgTypeId = R.string.message_msgtype_alarmpir;
        } else if (AlarmEventType.videoMotion.name().equalsIgnoreCase(eventType) || AlarmEventType.mobileDetect.name().equalsIgnoreCase(eventType)) {
            //移动侦测
            msgTypeId = R.string.message_msgtype_videomotion;
        } else if (AlarmEventType.lowPower.name().equalsIgnoreCase(eventType) ||
                AlarmEventType.wireLessDevLowPower.name().equalsIgnoreCase(eventType)) {
            //电池电量低,无线设备电量低告警
            msgTypeId = R.string.message_msgtype_wirelessdevlowpower;
        } else if (AlarmEventType.moveAlarm.name().equalsIgnoreCase(eventType)) {
            //移动侦测
            msgTypeId = R.string.message_msgtype_movealarm;
        } else if (AlarmEventType.noMoveAlarm.name().equalsIgnoreCase(eventType)) {
            //静止侦测
            msgTypeId = R.string.message_msgtype_nomovealarm;
        } else if (AlarmEventType.noZigbeeAir.name().equalsIgnoreCase(eventType)) {
            //配对空告警
            msgTypeId = R.string.message_msgtype_nozigbeeair;
        } else if (AlarmEventType.magnetomerAlarm.name().equalsIgnoreCase(eventType)) {
            //门窗检测器告警
            msgTypeId = R.string.message_msgtype_magnetomeralarm;
        } else if (AlarmEventType.objectMoved.name().equalsIgnoreCase(eventType)) {
            //物体移动告警
            msgTypeId = R.string.message_msgtype_objectmoved;
        } else if (AlarmEventType.sensorAbnormal.name().equalsIgnoreCase(eventType)) {
            //传感器异常
            msgTypeId = R.string.message_msgtype_sensorabnormal;
        } else if (AlarmEventType.human.name().equalsIgnoreCase(eventType)) {
            //智能侦测--人检测
            value = context.getString(R.string.message_msgtype_videomotion)
                    + context.getString(R.string.message_msgtype_humandetect);
            // Returns the video-motion text followed directly by the human-detect text, with
            // nothing between them, and skips the common lookup.
            return value;
        } else if (AlarmEventType.openDoorAbnormal.name().equalsIgnoreCase(eventType)) {
            //异常开门告警
            ChannelMessage.MessageSourceType messageSourceType = MessagePageCache.getMessageType(messageType);
            // Only the Channel source type selects the malicious-open title. Any other source,
            // including whatever getMessageType returns for an unrecognised messageType, selects
            // the generic text.
            if (messageSourceType == ChannelMessage.MessageSourceType.Channel) {
                // The id is resolved by the shared getString call at the end, like the other plain
                // branches.
                msgTypeId = R.string.message_title_malicious_open_the_door;
            } else {
                msgTypeId = R.string.message_msgtype_opendoorabnormal;
            }
        } else if (AlarmEventType.beOpenedDoor.name().equalsIgnoreCase(eventType)) {
            //开门告警
            ChannelMessage.MessageSourceType messageSourceType = MessagePageCache.getMessageType(messageType);
            // Same source test as openDoorAbnormal, but here the Channel case needs channelName
            // formatted into its text, so it returns early.
            if (messageSourceType == ChannelMessage.MessageSourceType.Channel) {
                // channelName fills the format argument of this string, so the caller's channel
                // name appears in the returned text.
                return context.getString(R.string.message_title_someone_gohome, channelName);
            } else {
                // Non-channel sources use the plain opened-door text without a channel name.
                msgTypeId = R.string.message_msgtype_beopeneddoor;
            }
        } else if (AlarmEventType.pressTheDoor.name().equalsIgnoreCase(eventType)) {
            //按钮触发告警
            msgTypeId = R.string.message_msgtype_pressthedoor;
        } else if (AlarmEventType.urgencyAlarm.name().equalsIgnoreCase(eventType)) {
            //紧急按钮告警
            msgTypeId = R.string.message_msgtype_urgencyalarm;
        } else if (AlarmEventType.waterAlarm.name().equalsIgnoreCase(eventType)) {
            //水浸告警
            msgTypeId = R.string.message_msgtype_wateralarm;
        } else if (AlarmEventType.faultAlarm.name().equalsIgnoreCase(eventType)) {
            //故障告警
            msgTypeId = R.string.message_msgtype_faultalarm;
        } else if (AlarmEventType.checkAlarm.name().equalsIgnoreCase(eventType)) {
            //自检告警
            msgTypeId = R.string.message_msgtype_checkalarm;
        } else if (AlarmEventType.smokeAlarm.name().equalsIgnoreCase(eventType)) {
            //烟感告警
            msgTypeId = R.string.message_msgtype_smokealarm;
        } else if (AlarmEventType.cloudStorageStrategyExpire.name().equalsIgnoreCase(eventType)) {
            //套餐即将过期/过期
            msgTypeId = R.string.message_msgtype_packageexpirationcontent;
        } else if (AlarmEventType.deviceShare.name().equalsIgnoreCase(eventType)) {
            //设备分享推送
            msgTypeId = R.string.message_msgtype_deviceshare;
        } else if (AlarmEventType.notOpenedDoor.name().equalsIgnoreCase(eventType)) {
            //有人试图开门
            return context.getString(R.string.message_title_someone_try_to_open_the_door, channelName);
        } else if (AlarmEventType.engineOpenedDoor.name().equalsIgnoreCase(eventType)) {
            //钥匙开门告警
            msgTypeId = R.string.message_title_opend_by_the_key;
        } else if (AlarmEventType.hoveringAlarm.name().equalsIgnoreCase(eventType)) {
            //门口徘徊
            msgTypeId = R.string.message_title_someone_wandering_outerside_the_door;
        } else if (AlarmEventType.hijackAlarm.name().equalsIgnoreCase(eventType)) {
            //胁迫告警
            return context.getString(R.string.message_title_someone_is_intimidated, channelName);
        } else if (AlarmEventType.callEvent.name().equalsIgnoreCase(eventType)) {
            //呼叫事件
            msgTypeId = R.string.message_title_call_from_someone;
        } else if (AlarmEventType.alkElec.name().equalsIgnoreCase(eventType)) {
            //AD2交流供电异常
            msgTypeId = R.string.message_title_low_power_of_equipment;
        } else if (AlarmEventType.litElec.name().equalsIgnoreCase(eventType)) {
            //AD2备用电池供电异常
            msgTypeId = R.string.message_title_low_power_of_equipment;
        } else if (AlarmEventType.electricAbnormal.name().equalsIgnoreCase(eventType)) {
            //电插座漏电异常
            msgTypeId = R.string.message_title_electric_abnormal;
        } else if (AlarmEventType.wirelessSignal.name().equalsIgnoreCase(eventType)) {
            //设备无线信号异常
            msgTypeId = R.string.message_title_wireless_signal;
        } else if (AlarmEventType.fireAlarm.name().equalsIgnoreCase(eventType)) {
            //火警
            msgTypeId = R.string.message_title_fire_alarm;
        } else if (AlarmEventType.batteryAbnormal.name().equalsIgnoreCase(eventType)) {
            //电池故障
            msgTypeId = R.string.message_title_battery_abnormal;
        } else if (AlarmEventType.highTemAbnormal.name().equalsIgnoreCase(eventType)) {
            //高温异常告警
            msgTypeId = R.string.message_msgtype_abnormal_high_tem;
        } else if (AlarmEventType.lowTemAbnormal.name().equalsIgnoreCase(eventType)) {
            //低温异常告警
            msgTypeId = R.string.message_msgtype_abnormal_low_tem;
        } else if (AlarmEventType.highHumAbnormal.name().equalsIgnoreCase(eventType)) {
            //高湿异常告警
            msgTypeId = R.string.message_msgtype_abnormal_high_hum;
        } else if (AlarmEventType.lowHumAbnormal.name().equalsIgnoreCase(eventType)) {
            //低湿异常告警
            msgTypeId = R.string.message_msgtype_abnormal_low_hum;
        } else if (AlarmEventType.pm25Abnormal.name().equalsIgnoreCase(eventType)
                || "pm2.5Abnormal".equalsIgnoreCase(eventType)
                || AlarmEventType.vocAbnormal.name().equalsIgnoreCase(eventType)) {
            //pm25(voc)异常告警
            msgTypeId = R.string.message_msgtype_abnormal_airquality;
        }
        // A single lookup serves every branch that did not return early, so adding a new plain
        // mapping only needs another msgTypeId assignment above.
        value = context.getString(msgTypeId);
        return value;
    }

    /**
     * Maps a short model name to the name of its long model constant, by comparing deviceType
     * case-insensitively with enum constant names, not with getCode values as getDeviceCoverRes
     * does. Example: "wm2" matches WM2 and returns "MOBILESENSOR". WR1 maps to MOBILESENSOR as
     * well, although getDeviceCoverRes has no WR1 branch. AD2 and the long names themselves are
     * not listed, so they return an empty string.
     */
    public static String normalizeDeviceType(String deviceType) {
        // Assigned in every non-returning branch, so it is always set when it reaches the final
        // return.
        DeviceModel deviceModel;
        if (DeviceModel.WD1.name().equalsIgnoreCase(deviceType)) {
            deviceModel = DeviceModel.MAGNETOMER;
        } else if (DeviceModel.WP2.name().equalsIgnoreCase(deviceType)) {
            deviceModel = DeviceModel.DEFENCE;
        } else if (DeviceModel.WP3.name().equalsIgnoreCase(deviceType)) {
            deviceModel = DeviceModel.CURTAINSENSOR;
        } else if (DeviceModel.WM1.name().equalsIgnoreCase(deviceType) ||
                DeviceModel.WM2.name().equalsIgnoreCase(deviceType) ||
                DeviceModel.WR1.name().equalsIgnoreCase(deviceType)) {
            // Three short names collapse onto the same long model, so normalizing cannot be
            // reversed to recover which one was given.
            deviceModel = DeviceModel.MOBILESENSOR;
        } else if (DeviceModel.WE1.name().equalsIgnoreCase(deviceType)) {
            deviceModel = DeviceModel.URGENCYBUTTON;
        } else if (DeviceModel.LOCK.name().equalsIgnoreCase(deviceType)) {
            // Here LOCK is matched by its constant name. The comma-separated LOCK code that
            // getDeviceCoverRes splits plays no part.
            deviceModel = DeviceModel.SMARTLOCK;
        } else if (DeviceModel.WL1.name().equalsIgnoreCase(deviceType)) {
            deviceModel = DeviceModel.WATERDETECTOR;
        } else if (DeviceModel.WS1.name().equalsIgnoreCase(deviceType)) {
            deviceModel = DeviceModel.SMOKEDETECTOR;
        } else if (DeviceModel.SAK923.name().equalsIgnoreCase(deviceType)) {
            deviceModel = DeviceModel.SmokeAlarmDetector;
        } else if (DeviceModel.GASK9A.name().equalsIgnoreCase(deviceType)) {
            deviceModel = DeviceModel.CombustibleGasDetector;
        } else {
            // An empty string, rather than null, signals no mapping, covering null, unknown names
            // and names that are already long.
            return "";
        }

        // Returns the constant identifier exactly as declared, so mixed-case names such as
        // SmokeAlarmDetector keep their casing.
        return deviceModel.name();
    }


}
