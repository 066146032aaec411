package com.mm.android.messagemodule.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The alarm messages of device channels: the pushes PushManager keeps as it receives them, in the
 * "pushMessage" preferences that the push list reads too. Each is a "::" record under its own key
 * (field 7): device name, device id, channel, event type, time ("yyyy-MM-dd HH:mm:ss", so times
 * compare in order), and its read flag ("1" read) where the push list reads it. Here a message names
 * its device by its serial, as the message centre does.
 */
public class AlarmMessageManager2 {
    private static volatile AlarmMessageManager2 instance;

    public static AlarmMessageManager2 getInstance() {
        if (instance == null) {
            synchronized (AlarmMessageManager2.class) {
                if (instance == null) {
                    instance = new AlarmMessageManager2();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    private static Context context() {
        return AppSession.getInstance().getContext();
    }

    private static SharedPreferences store() {
        return context().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
    }

    /** Where the push list reads a record's read flag: calls at 10, face comparisons at 15, others at 8. */
    private static int readFlagIndex(String[] fields) {
        if ("NoAnswerCall".equals(fields[3]) || "CallNoAnswered".equals(fields[3])) {
            return 10;
        }
        return fields[3].contains("FaceComparision") ? 15 : 8;
    }

    /** An account device (id 1000000 on) by its serial, the phone's own by the serial its pushes name it by. */
    private static String serialOf(int deviceId) {
        if (deviceId >= 1000000) {
            DeviceEntity device = DeviceDao.getInstance(context(), AppSession.getInstance().getUsername(3))
                    .getDeviceById(deviceId - 1000000);
            return device == null ? null : device.getSN();
        }
        DeviceInfo device = DeviceDao2.getInstance().getDeviceById(deviceId);
        return device == null ? null : device.getUid();
    }

    private static PushMessage toModel(String record) {
        String[] fields = record.split("::");
        PushMessage message = new PushMessage();
        message.setDeviceId(serialOf(Integer.parseInt(fields[1])));
        message.setTitle(message.getDeviceId());
        message.setSubtitle(fields[0]);
        message.setChannelId(fields[2]);
        message.setContent(fields[2]);
        message.setAlarmTypeStr(fields[3]);
        message.setAlarmTimeStr(fields[4]);
        message.setSendTime(message.getTimestamp());
        message.setMessageId(Long.parseLong(fields[7]));
        int flag = readFlagIndex(fields);
        message.setRead(fields.length > flag && "1".equals(fields[flag]));
        return message;
    }

    /** The stored messages the filter keeps, newest first. */
    private List<PushMessage> query(String deviceId, String channelId, String startTime, String endTime) {
        List<PushMessage> messages = new ArrayList<>();
        for (Object record : store().getAll().values()) {
            if (!(record instanceof String)) {
                continue;
            }
            PushMessage message = toModel((String) record);
            if ((deviceId == null || deviceId.equals(message.getDeviceId()))
                    && (channelId == null || channelId.equals(message.getChannelId()))
                    && (startTime == null || message.getAlarmTimeStr().compareTo(startTime) >= 0)
                    && (endTime == null || message.getAlarmTimeStr().compareTo(endTime) <= 0)) {
                messages.add(message);
            }
        }
        Collections.sort(messages, new Comparator<PushMessage>() {
            @Override
            public int compare(PushMessage l, PushMessage r) {
                int byTime = r.getAlarmTimeStr().compareTo(l.getAlarmTimeStr());
                return byTime != 0 ? byTime : Long.compare(r.getMessageId(), l.getMessageId());
            }
        });
        return messages;
    }

    public PushMessage getMessage(long alarmMessageId) {
        String record = store().getString(String.valueOf(alarmMessageId), null);
        return record == null ? null : toModel(record);
    }

    /**
     * The channel's messages within the time range, newest first.
     */
    public List<PushMessage> getMessages(String deviceId, String channelId, String startTime, String endTime) {
        return query(deviceId, channelId, startTime, endTime);
    }

    public PushMessage getLatestMessage(String deviceId, String channelId, String startTime, String endTime) {
        List<PushMessage> messages = query(deviceId, channelId, startTime, endTime);
        return messages.isEmpty() ? null : messages.get(0);
    }

    public boolean hasMessage(String deviceId, String channelId) {
        return !query(deviceId, channelId, null, null).isEmpty();
    }

    /** The page bounds the list marks are its own: the record keeps no flag for them. */
    public void updateFlag(long alarmMessageId, int queryFlag) {
    }

    public void markReadByIds(List<Long> msgIds) {
        SharedPreferences.Editor editor = store().edit();
        for (Long msgId : msgIds) {
            String record = store().getString(String.valueOf(msgId), null);
            if (record == null) {
                continue;
            }
            String[] fields = record.split("::");
            int flag = readFlagIndex(fields);
            if (fields.length > flag) {
                fields[flag] = "1";
                editor.putString(String.valueOf(msgId), android.text.TextUtils.join("::", fields));
            }
        }
        editor.commit();
    }

    /** The messages come from this store: what is saved back is only whether they were read. */
    public void saveEntities(List<PushMessage> messages) {
        List<Long> read = new ArrayList<>();
        for (PushMessage message : messages) {
            if (message.getStatus() == Message2.MessageStatus.Readed) {
                read.add(message.getMessageId());
            }
        }
        markReadByIds(read);
    }

    public void deleteEntities(List<PushMessage> messages) {
        SharedPreferences.Editor editor = store().edit();
        for (PushMessage message : messages) {
            editor.remove(String.valueOf(message.getMessageId()));
        }
        editor.commit();
    }

    public void deleteRange(String deviceId, String channelId, String startTime, String endTime) {
        deleteEntities(query(deviceId, channelId, startTime, endTime));
    }
}
