/*
 * Static helpers for message alerts: cancelling posted notifications, keeping a shared set of
 * message type names, toggling two priority bits on a PushMessage, sorting alarm event ids into
 * groups by case-insensitive name matches, and deciding from a saved timestamp whether a message
 * type is due for update. saveTimestamp and isUpdateDue use the type string as the same
 * ConfigStore key, so the value one writes is the value the other compares against.
 */
package com.mm.android.messagemodule.support;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.mm.android.mobilecommon.entity.message.AlarmEventType;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.utils.ConfigStore;

import java.util.HashMap;
import java.util.Map;

public class MessageAlertUtils {

    private static volatile String lastMessageId = "";
    private static volatile long lastTimestamp = 0;
    private static Map<Integer, Integer> typeCounts = new HashMap<Integer, Integer>();
    /**
     * Maps type enum names to 1; addTypeName and removeTypeName use it as a set of names.
     */
    private static Map<String, Integer> typeNames = new HashMap<String, Integer>();

    private static int unreadCount = 0;

    public static void clearNotifications(Context context) {

        if (null == context) {
            return;
        }

        // cancelAll removes every notification this app has posted, and typeCounts is reset along
        // with them.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        MessageAlertUtils.typeCounts.clear();
    }

    /**
     * Stores under the type string itself as key; isUpdateDue reads the same key back.
     */
    public static void saveTimestamp(String type, long timestamp, Context context) {
        ConfigStore.getInstance(context).putLong(type, timestamp);
    }

    public static void clearFlagOne(PushMessage msg) {
        if(null == msg){
            return;
        }
        // Clears bit 0 and leaves the other bits: priority 3 becomes 3 & ~1 = 2, and 2 stays 2.
        msg.setPriority(msg.getPriority() & ~1);
    }

    public static void setFlagOne(PushMessage msg) {
        if(null == msg){
            return;
        }
        // Sets bit 0: priority 2 becomes 3, and an odd priority is unchanged.
        msg.setPriority(msg.getPriority() | 1);
    }

    public static void addTypeName(Message2.MessageType type) {
        if(null == type){
            return;
        }
        if (null == typeNames) {
            return;
        } else {
            typeNames.put(type.name(), 1);
        }
    }

    public static void removeTypeName(Message2.MessageType type) {
        if(null == type){
            return;
        }
        if (null == typeNames) {
            return;
        } else {
            typeNames.remove(type.name());
        }
    }

    /**
     * Returns false when type matches, ignoring case, any of the nine event names below; every
     * other string, including null, returns true.
     */
    public static boolean isNotAbnormalAlert(String type) {
        boolean isNotAbnormal = true;

        if (AlarmEventType.beOpenedDoor.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        if (AlarmEventType.engineOpenedDoor.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        if (AlarmEventType.highTemAbnormal.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        if (AlarmEventType.lowTemAbnormal.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        if (AlarmEventType.highHumAbnormal.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        if (AlarmEventType.lowHumAbnormal.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        if (AlarmEventType.faultAlarm.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        if (AlarmEventType.batteryAbnormal.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        if (AlarmEventType.electricAbnormal.name().equalsIgnoreCase(type)) {
            isNotAbnormal = false;
        }

        return isNotAbnormal;
    }

    public static boolean isUpdateDue(String type, long timestamp, Context context) {
        boolean update = false;

        long savedDate = ConfigStore.getInstance(context).getLong(type);
        // NiceDay is compared the other way round: it is due only when the saved value is later
        // than timestamp, while every other type is due when timestamp is later. With saved 100
        // and timestamp 150, a normal type is due and NiceDay is not; equal values are never due.
        if (TextUtils.equals(type, Message2.MessageType.NiceDay.name())) {
            if (savedDate > timestamp) {
                update = true;
            } else {
                update = false;
            }
        } else {
            if (timestamp > savedDate) {
                update = true;
            } else {
                update = false;
            }
        }

        return update;
    }

    public static void setFlagTwo(PushMessage msg) {
        if(null == msg){
            return;
        }
        // Sets bit 1: priority 1 becomes 1 | 2 = 3.
        msg.setPriority(msg.getPriority() | 2);
    }

    public static void clearFlagTwo(PushMessage msg) {
        if(null == msg){
            return;
        }
        // Clears bit 1: priority 3 becomes 1, and priority 1 stays 1.
        msg.setPriority(msg.getPriority() & ~2);
    }

    /**
     * True when eventId matches, ignoring case, one of five electricity or air-quality event
     * names.
     */
    public static boolean isElectricType(String eventId) {
        boolean isType = false;

        if (AlarmEventType.alkElec.name().equalsIgnoreCase(eventId)) {
            isType = true;
        }

        if (AlarmEventType.litElec.name().equalsIgnoreCase(eventId)) {
            isType = true;
        }

        if (AlarmEventType.electricity.name().equalsIgnoreCase(eventId)) {
            isType = true;
        }

        // Dots are stripped only for this check, so pm2.5Abnormal matches; eventId must be
        // non-null, because replace is called on it here.
        if (AlarmEventType.pm25Abnormal.name().equalsIgnoreCase(eventId.replace(".", ""))) {
            isType = true;
        }

        if (AlarmEventType.vocAbnormal.name().equalsIgnoreCase(eventId)) {
            isType = true;
        }
        return isType;
    }
}
