/*
 * Keeps alarm push messages in the local database for the rest of the app and converts them
 * between the PushMessage model and the ApAlarmMessage row. One lazily built instance owns an
 * AlarmMessageDao, and each public method maps to one or more DAO calls. Saving goes PushMessage →
 * toDbEntity → updateQueryFlagsForDay, which inserts the rows and then flags the newest row of the
 * day. Reading goes DAO query → toEntity. A model's deviceId and channelId are stored as the row's
 * gateway id and alarm device id.
 */
package com.mm.android.messagemodule.alarm;

import android.content.Context;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.data.ConvertingDataSource;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.entity.message.dbEntity.ApAlarmMessage;

import java.util.ArrayList;
import java.util.List;

public class AlarmMessageManager extends ConvertingDataSource<ApAlarmMessage, PushMessage> {
    /**
     * Volatile so that the null check outside the lock in getInstance sees a fully built instance.
     */
    private static volatile AlarmMessageManager instance;

    private AlarmMessageDao alarmDao;

    private AlarmMessageManager(Context context) {
        alarmDao = new AlarmMessageDao(context);
    }

    /**
     * Double-checked locking: only the first caller takes the lock and builds the instance, using
     * the context from AppSession.
     */
    public static AlarmMessageManager getInstance() {
        if (instance == null) {
            synchronized (AlarmMessageManager.class) {
                if (instance == null) {
                    instance = new AlarmMessageManager(AppSession.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Clears the shared instance, so the next getInstance call builds a new manager and DAO.
     */
    public void resetInstance() {
        instance = null;
    }

    /**
     * After the insert, the newest row on the day of the first message for that gateway and device
     * gets query flag 3 if it is the only row that day, otherwise 2.
     */
    public void saveAlarms(List<PushMessage> pushMessages) {
        alarmDao.updateQueryFlagsForDay(convertToEntities(pushMessages));
    }

    public void deleteAlarms(List<PushMessage> pushMessages) {
        for (PushMessage pushMessage : pushMessages) {
            // The model's deviceId is passed as the gateway id and channelId as the device id,
            // matching the field mapping in toDbEntity.
            alarmDao.deleteByGatewayDeviceAndMessage(pushMessage.getDeviceId(), pushMessage.getChannelId(), pushMessage.getAlarmMessageId());
        }
    }

    public void markReadByIds(List<Long> msgIds) {
        for (Long msgId : msgIds) {
            alarmDao.markRead(msgId);
        }
    }

    public PushMessage findByMessageId(long alarmMessageId) {
        ApAlarmMessage alarmMessage = alarmDao.findByMessageId(alarmMessageId);

        return toEntity(alarmMessage);
    }

    public List<PushMessage> queryAlarms(String gatewayId, String deviceId, String sTime, String eTime) {
        return convertToModels(alarmDao.queryAlarmMessages(gatewayId, deviceId, sTime, eTime));
    }

    /**
     * createOrUpdate inserts each row or overwrites the one with the same id, and it sets no query
     * flags, unlike saveAlarms.
     */
    @Override
    public void write(List<ApAlarmMessage> pushMessages) {
        for (ApAlarmMessage pushMessage : pushMessages) {
            alarmDao.saveOrUpdate(pushMessage);
        }
    }

    public boolean updateQueryFlag(long alarmMessageId, int infinityFlag) {
        return alarmDao.updateQueryFlag(alarmMessageId, infinityFlag);
    }

    public boolean deleteByGatewayAndDevice(String accessoryGatewayId, String deviceId) {
        return alarmDao.deleteByGatewayAndDevice(accessoryGatewayId, deviceId);
    }

    /**
     * Loads every row and scans in memory. A null gatewayId throws NullPointerException as soon as
     * any row exists.
     */
    public boolean hasMessage(String gatewayId, String deviceId) {
        for (ApAlarmMessage alarmMessage : alarmDao.queryAll()) {
            if (gatewayId.equals(alarmMessage.getAccessoryGatewayId()) && deviceId.equals(alarmMessage.getAlarmDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only rows flagged 2 or 3 between startTime and endTime count. Returns null when none is
     * found, because toEntity passes null through.
     */
    public PushMessage findLatestAlarm(String gatewayId, String deviceId, String startTime, String endTime) {
        return toEntity(alarmDao.findLatestAlarm(gatewayId, deviceId, startTime, endTime));
    }

    @Override
    public List<ApAlarmMessage> queryItems() {
        return alarmDao.queryAll();
    }

    @Override
    public List<PushMessage> convertToModels(List<ApAlarmMessage> ApAlarmMessages) {
        List<PushMessage> pushMessages = new ArrayList<PushMessage>();
        for (ApAlarmMessage msg : ApAlarmMessages) {
            pushMessages.add(toEntity(msg));
        }

        return pushMessages;
    }

    @Override
    public List<ApAlarmMessage> convertToEntities(List<PushMessage> pushMessages) {
        List<ApAlarmMessage> apAlarmMessages = new ArrayList<>();
        for (PushMessage pushMessage : pushMessages) {
            apAlarmMessages.add(toDbEntity(pushMessage));
        }

        return apAlarmMessages;
    }

    /**
     * Empties the whole alarm table for every gateway and device, not just one pair.
     */
    @Override
    public void clearCache() {
        alarmDao.clearTable(ApAlarmMessage.class);
    }

    public void deleteInRange(String accessoryGatewayId, String deviceId, String startTime, String endTime) {
        alarmDao.deleteInRange(accessoryGatewayId, deviceId, startTime, endTime);
    }

    private PushMessage toEntity(ApAlarmMessage apAlarmMessage) {
        if (apAlarmMessage == null) {
            return null;
        }

        PushMessage pushMessage = new PushMessage();
        // The model's deviceId holds the gateway id and channelId the alarm device id, the
        // inverse of toDbEntity.
        pushMessage.setDeviceId(apAlarmMessage.getAccessoryGatewayId());
        pushMessage.setApType(apAlarmMessage.getApType());
        // Linkage is stored as an int, and only 1 reads back as true.
        pushMessage.setHasLinkage(apAlarmMessage.getHasLinkage() == 1);

        pushMessage.setChannelId(apAlarmMessage.getAlarmDeviceId());
        pushMessage.setAlarmMessageId(apAlarmMessage.getAlarmMessageId());
        pushMessage.setAlarmTime(apAlarmMessage.getAlarmTime());
        pushMessage.setAlarmTimeStr(apAlarmMessage.getAlarmTimeStr());
        pushMessage.setSendTime(pushMessage.getTimestamp());
        pushMessage.setAlarmTypeStr(apAlarmMessage.getAlarmTypeStr());
        // Any checked value other than 1 reads as Unread.
        pushMessage.setStatus(apAlarmMessage.getChecked() == 1 ? Message2.MessageStatus.Readed : Message2.MessageStatus.Unread);
        pushMessage.setQueryFlag(apAlarmMessage.getQueryFlag());

        return pushMessage;
    }

    private ApAlarmMessage toDbEntity(PushMessage pushMessage) {
        if (pushMessage == null) {
            return null;
        }

        ApAlarmMessage apAlarmMessage = new ApAlarmMessage();
        apAlarmMessage.setAccessoryGatewayId(pushMessage.getDeviceId());
        apAlarmMessage.setApType(pushMessage.getApType());
        // Booleans and status are stored as 1 or 0 so that toEntity can read them back with its ==
        // 1 checks.
        apAlarmMessage.setHasLinkage(pushMessage.hasLinkage() ? 1 : 0);
        apAlarmMessage.setAlarmDeviceId(pushMessage.getChannelId());
        apAlarmMessage.setAlarmMessageId(pushMessage.getAlarmMessageId());
        apAlarmMessage.setAlarmTime(pushMessage.getAlarmTime());
        apAlarmMessage.setAlarmTimeStr(pushMessage.getAlarmTimeStr());
        apAlarmMessage.setAlarmTypeStr(pushMessage.getAlarmTypeStr());
        apAlarmMessage.setChecked(pushMessage.getStatus() == Message2.MessageStatus.Readed ? 1 : 0);
        apAlarmMessage.setQueryFlag(pushMessage.getQueryFlag());

        return apAlarmMessage;
    }
}
