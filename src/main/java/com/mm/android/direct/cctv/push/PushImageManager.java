package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The received alarm pushes kept in the "pushMessage" preferences: each record is "::"-separated
 * (device name, device id, channel, event type, time, ...), keyed by its index; "first" and "last"
 * are the index counters.
 */
public class PushImageManager {
    private static PushImageManager instance;
    private final SharedPreferences preferences;

    private PushImageManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
    }

    public static synchronized PushImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushImageManager(context);
        }
        return instance;
    }

    /**
     * "all" matches every record, "other" every one that is neither a face nor a motion alarm,
     * and any other type the records whose event type contains it.
     */
    private static boolean matches(String eventType, String alarmType) {
        if ("all".equals(alarmType)) {
            return true;
        }
        if ("other".equals(alarmType)) {
            return !eventType.contains("FaceDetection") && !eventType.contains("VideoMotion");
        }
        return eventType.contains(alarmType);
    }

    public ArrayList<String> getMessages(String alarmType) {
        ArrayList<String> messages = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String && matches(((String) entry.getValue()).split("::")[3], alarmType)) {
                messages.add((String) entry.getValue());
            }
        }
        return messages;
    }

    public void clearMessages(String alarmType) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String && matches(((String) entry.getValue()).split("::")[3], alarmType)) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    public void deleteByDeviceId(int deviceId) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String
                    && String.valueOf(deviceId).equals(((String) entry.getValue()).split("::")[1])) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    /**
     * Deletes the records of the local device with this serial.
     */
    public void deleteMessages(String serial) {
        DeviceInfo device = DeviceDao2.getInstance().getByUid(serial);
        if (device != null) {
            deleteByDeviceId(device.getId());
        }
    }
}
