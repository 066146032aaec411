package com.mm.android.messagemodule.alarm;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.entity.message.dbEntity.AlarmPicURL;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores each picture URL of an alarm message as its own row, keyed by the message, device and
 * channel ids.
 */
public class AlarmPicUrlDao extends BaseDao<AlarmPicURL> {

    public AlarmPicUrlDao(Context context) {
        super(context);
    }

    @Override
    public Dao<AlarmPicURL, Integer> getDao() throws SQLException {
        return dbHelper.getDao(AlarmPicURL.class);
    }

    /**
     * Query picture urls of an alarm message, ordered by id.
     *
     * @param alarmId An alarm message's id.
     * @return picture urls, empty if none found or on error
     */
    public List<String> queryPicUrls(long alarmId) {
        List<String> picUrls = new ArrayList<>();

        try {
            QueryBuilder<AlarmPicURL, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("alarmMessageId", alarmId);
            queryBuilder.orderBy("id", true);
            // No matches and a SQLException both leave the list empty, so callers cannot tell "no
            // pictures" from a failed read.
            List<AlarmPicURL> alarmPicURLs = queryBuilder.query();
            for (AlarmPicURL ii : alarmPicURLs) {
                picUrls.add(ii.getPicURL());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return picUrls;
    }

    /**
     * Insert pictures of an alarm message to database.
     *
     * @param pushMessage Contains information about a certain alarm message and the pictures it refers to.
     * @return Become successful or not.
     */
    public boolean saveAlarmPics(PushMessage pushMessage) {
        if (pushMessage == null) {
            return false;
        }

        List<String> picUrls = pushMessage.getImages();
        boolean allSaved = true;
        // One row per URL with no duplicate check, so saving the same message twice stores every
        // URL twice.
        for (String url : picUrls) {
            AlarmPicURL picUrl = new AlarmPicURL();
            picUrl.setAlarmMessageId(pushMessage.getAlarmMessageId());
            picUrl.setAlarmDeviceId(pushMessage.getDeviceId());
            picUrl.setAlarmChannelId(pushMessage.getChannelId());

            picUrl.setPicURL(url);
            // A failed row makes the result false; the remaining rows are still attempted.
            if (!insertPicUrl(picUrl)) {
                allSaved = false;
            }
        }

        return allSaved;
    }

    /**
     * Insert picture url in database.
     *
     * @param picURL picture url data object
     * @return if succeed
     */
    public boolean insertPicUrl(AlarmPicURL picURL) {
        int result = -1;
        try {
            result = insert(picURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // BaseDao.insert reports a SQLException as -1, so any other count, including 0, counts as
        // success.
        return result != -1;
    }

    /**
     * Delete all pictures related to a device and channel.
     *
     * @param deviceId  device id
     * @param channelId channel id
     * @return Become successful or not.
     */
    public boolean deleteByDeviceAndChannel(String deviceId, String channelId) {
        try {
            DeleteBuilder<AlarmPicURL, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq("alarmDeviceId", deviceId).and().eq("alarmChannelId", channelId);
            // True means the statement ran, not that any rows matched.
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delete all pictures related to an alarm message by that alarm message's id.
     *
     * @param alarmId An alarm message's id.
     * @return Become successful or not.
     */
    public boolean deleteByAlarmMessageId(long alarmId) {
        try {
            DeleteBuilder<AlarmPicURL, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq("alarmMessageId", alarmId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

}
