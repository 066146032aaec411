package com.mm.android.messagemodule.alarm;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.data.ConvertingDataSource;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.entity.message.dbEntity.ChannelAlarmMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored alarm messages of device channels (the ChannelAlarmMessage table), converted to and from
 * PushMessage models. Times are "yyyy-MM-dd HH:mm:ss" strings, so they compare in order.
 */
public class AlarmMessageManager2 extends ConvertingDataSource<ChannelAlarmMessage, PushMessage> {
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

    private Dao<ChannelAlarmMessage, Integer> getDao() throws SQLException {
        return AppSession.getInstance().getDbHelper(AppSession.getInstance().getContext()).getDao(ChannelAlarmMessage.class);
    }

    private QueryBuilder<ChannelAlarmMessage, Integer> rangeQuery(String deviceId, String channelId, String startTime, String endTime) throws SQLException {
        QueryBuilder<ChannelAlarmMessage, Integer> queryBuilder = getDao().queryBuilder();
        queryBuilder.where().eq("deviceId", deviceId)
                .and().eq("channelId", channelId)
                .and().ge("alarmTimeStr", startTime)
                .and().le("alarmTimeStr", endTime);
        queryBuilder.orderBy("alarmTimeStr", false);
        return queryBuilder;
    }

    public PushMessage getMessage(long alarmMessageId) {
        try {
            List<ChannelAlarmMessage> found = getDao().queryForEq("alarmMessageId", alarmMessageId);
            if (!found.isEmpty()) {
                return toModel(found.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The channel's messages within the time range, newest first.
     */
    public List<PushMessage> getMessages(String deviceId, String channelId, String startTime, String endTime) {
        try {
            return convertToModels(rangeQuery(deviceId, channelId, startTime, endTime).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public PushMessage getLatestMessage(String deviceId, String channelId, String startTime, String endTime) {
        try {
            QueryBuilder<ChannelAlarmMessage, Integer> queryBuilder = rangeQuery(deviceId, channelId, startTime, endTime);
            queryBuilder.limit(1L);
            List<ChannelAlarmMessage> found = queryBuilder.query();
            if (!found.isEmpty()) {
                return toModel(found.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasMessage(String deviceId, String channelId) {
        try {
            return getDao().queryBuilder().where().eq("deviceId", deviceId).and().eq("channelId", channelId).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void updateColumn(long alarmMessageId, String column, int value) {
        try {
            UpdateBuilder<ChannelAlarmMessage, Integer> updateBuilder = getDao().updateBuilder();
            updateBuilder.where().eq("alarmMessageId", alarmMessageId);
            updateBuilder.updateColumnValue(column, value);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateFlag(long alarmMessageId, int queryFlag) {
        updateColumn(alarmMessageId, "alarmQueryFlag", queryFlag);
    }

    public void markReadByIds(List<Long> msgIds) {
        for (Long msgId : msgIds) {
            updateColumn(msgId, "checked", 1);
        }
    }

    public void saveEntities(List<PushMessage> messages) {
        save(messages);
    }

    public void deleteEntities(List<PushMessage> messages) {
        for (PushMessage message : messages) {
            try {
                DeleteBuilder<ChannelAlarmMessage, Integer> deleteBuilder = getDao().deleteBuilder();
                deleteBuilder.where().eq("alarmMessageId", message.getAlarmMessageId());
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteRange(String deviceId, String channelId, String startTime, String endTime) {
        try {
            DeleteBuilder<ChannelAlarmMessage, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq("deviceId", deviceId)
                    .and().eq("channelId", channelId)
                    .and().ge("alarmTimeStr", startTime)
                    .and().le("alarmTimeStr", endTime);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void write(List<ChannelAlarmMessage> messages) {
        for (ChannelAlarmMessage message : messages) {
            try {
                getDao().createOrUpdate(message);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<ChannelAlarmMessage> queryItems() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public List<PushMessage> convertToModels(List<ChannelAlarmMessage> entities) {
        List<PushMessage> messages = new ArrayList<>();
        for (ChannelAlarmMessage entity : entities) {
            messages.add(toModel(entity));
        }
        return messages;
    }

    @Override
    public List<ChannelAlarmMessage> convertToEntities(List<PushMessage> messages) {
        List<ChannelAlarmMessage> entities = new ArrayList<>();
        for (PushMessage message : messages) {
            ChannelAlarmMessage entity = new ChannelAlarmMessage();
            entity.setDeviceId(message.getDeviceId());
            entity.setChannelId(message.getChannelId());
            entity.setAlarmMessageId(message.getAlarmMessageId());
            entity.setAlarmTime(message.getAlarmTime());
            entity.setAlarmTimeStr(message.getAlarmTimeStr());
            entity.setAlarmTypeStr(message.getAlarmTypeStr());
            entity.setChecked(message.getStatus() == Message2.MessageStatus.Readed ? 1 : 0);
            entity.setQueryFlag(message.getQueryFlag());
            entities.add(entity);
        }
        return entities;
    }

    @Override
    public void clearCache() {
        try {
            TableUtils.clearTable(getDao().getConnectionSource(), ChannelAlarmMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private PushMessage toModel(ChannelAlarmMessage entity) {
        PushMessage message = new PushMessage();
        message.setDeviceId(entity.getDeviceId());
        message.setChannelId(entity.getChannelId());
        message.setAlarmMessageId(entity.getAlarmMessageId());
        message.setMessageId(entity.getAlarmMessageId());
        message.setAlarmTime(entity.getAlarmTime());
        message.setAlarmTimeStr(entity.getAlarmTimeStr());
        message.setAlarmTypeStr(entity.getAlarmTypeStr());
        message.setStatus(entity.getChecked() == 1 ? Message2.MessageStatus.Readed : Message2.MessageStatus.Unread);
        message.setQueryFlag(entity.getQueryFlag());
        return message;
    }
}
