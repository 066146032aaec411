package com.mm.android.messagemodule.alarm;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.dbEntity.ApAlarmMessage;
import com.mm.android.mobilecommon.utils.DateFormatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Alarm messages per accessory gateway and device. alarmQueryFlag marks day boundaries: 3 is the
 * only message of its day, 2 is the latest of a day with several, and 1 is the lower bound used by
 * queryAlarmMessages. All time filters compare alarmTimeStr as text. That follows time order only
 * while every value uses the fixed-width "yyyy-MM-dd HH:mm:ss" form.
 */
public class AlarmMessageDao extends BaseDao<ApAlarmMessage> {

    @Override
    public Dao<ApAlarmMessage, Integer> getDao() throws SQLException {
        return dbHelper.getDao(ApAlarmMessage.class);
    }

    public AlarmMessageDao(Context context) {
        super(context);
    }

    /**
     * Query alarm messages by start/end time from local database.
     *
     * @param gatewayId accessory gateway id
     * @param deviceId  device id
     * @param sTime     start time, the data included
     * @param eTime     end time, the data included
     * @return alarm messages found from local database
     */
    public List<ApAlarmMessage> queryAlarmMessages(String gatewayId, String deviceId, String sTime, String eTime) {
        List<ApAlarmMessage> alarmMessages = new ArrayList<>();
        try {
            // Find the latest message flagged 2 or 3 for time range [sTime, eTime].
            ApAlarmMessage latestAlarm = findLatestAlarm(gatewayId, deviceId, sTime, eTime);
            // If no such message is found in that time range, return an empty list.
            if (latestAlarm == null) {
                return alarmMessages;
            }
            // If the latest message has query flag 3, return it in list only.
            else if (latestAlarm.getQueryFlag() == 3) {
                alarmMessages.add(latestAlarm);
                return alarmMessages;
            } else {
                // The latest flag-1 message in the range becomes the lower bound of the query
                // below.
                ApAlarmMessage infinityAlarm = findAlarmWithFlag(gatewayId, deviceId, sTime, eTime, 1);

                // Query from database where:
                //  1. time range goes from the message with flag 1 to the latest message if there is one,
                //  2. else time range goes from sTime to eTime,
                //  3. related with a certain gateway and device.

                QueryBuilder<ApAlarmMessage, Integer> queryBuilder = getDao().queryBuilder();

                // Both bounds are inclusive, so the flag-1 message and the latest flagged message
                // are themselves returned.
                if (infinityAlarm != null) {
                    queryBuilder.where().eq("accessoryGatewayId", gatewayId)
                            .and().eq("alarmDeviceId", deviceId)
                            .and().le("alarmTimeStr", latestAlarm.getAlarmTimeStr())
                            .and().ge("alarmTimeStr", infinityAlarm.getAlarmTimeStr());
                } else {
                    queryBuilder.where().eq("accessoryGatewayId", gatewayId)
                            .and().eq("alarmDeviceId", deviceId)
                            .and().le("alarmTimeStr", eTime)
                            .and().ge("alarmTimeStr", sTime);
                }
                queryBuilder.orderBy("alarmTimeStr", false);

                List<ApAlarmMessage> gettedAlarms = queryBuilder.query();

                return gettedAlarms;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alarmMessages;
    }

    /**
     * Find the latest alarm message flagged 2 or 3 within a time range.
     */
    public ApAlarmMessage findLatestAlarm(String accessoryGatewayId, String deviceId, String sTime, String eTime) {
        try {
            /*
             * Query in time range [sTime, eTime] for alarm messages with following qualities
             *  1.related to a certain accessoryGateway
             *  2.related to a certain device
             *  3.query flag 2 or 3
             */

            QueryBuilder<ApAlarmMessage, Integer> queryBuilder = getDao().queryBuilder();

            // Each where call pushes a clause, and(...) joins the five before it, and or(...)
            // joins the two groups. The groups differ only in the flag, so this matches flag 2 or
            // 3 for this gateway and device within the inclusive time range.
            Where<ApAlarmMessage, Integer> where = queryBuilder.where();
            where.or(where.and(where.eq("alarmQueryFlag", 2),
                    where.eq("accessoryGatewayId", accessoryGatewayId),
                    where.eq("alarmDeviceId", deviceId),
                    where.ge("alarmTimeStr", sTime),
                    where.le("alarmTimeStr", eTime)),
                    where.and(where.eq("alarmQueryFlag", 3),
                            where.eq("accessoryGatewayId", accessoryGatewayId),
                            where.eq("alarmDeviceId", deviceId),
                            where.ge("alarmTimeStr", sTime),
                            where.le("alarmTimeStr", eTime)));

            // Descending order with limit 1 picks the newest match. The result is null when
            // nothing matches or on error.
            queryBuilder.orderBy("alarmTimeStr", false);
            queryBuilder.limit(1l);

            List<ApAlarmMessage> alarmMessages = queryBuilder.query();
            if (alarmMessages != null && alarmMessages.size() > 0) {
                return alarmMessages.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Find the latest alarm message with the given query flag within a time range.
     */
    private ApAlarmMessage findAlarmWithFlag(String accessoryGatewayId, String deviceId, String sTime, String eTime, int queryFlag) {
        try {
            QueryBuilder<ApAlarmMessage, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("alarmDeviceId", deviceId)
                    .and().eq("accessoryGatewayId", accessoryGatewayId)
                    .and().eq("alarmQueryFlag", queryFlag)
                    .and().ge("alarmTimeStr", sTime)
                    .and().le("alarmTimeStr", eTime);
            // Same newest-first, single-row pick as findLatestAlarm, but for exactly one flag
            // value.
            queryBuilder.orderBy("alarmTimeStr", false);
            queryBuilder.limit(1l);
            List<ApAlarmMessage> infinityMessages = queryBuilder.query();
            if (infinityMessages != null && infinityMessages.size() > 0) {
                return infinityMessages.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * According to the specified time range and alarm messages related to the device, find all alarm messages
     *
     * @return the messages, or null on error
     */
    private List<ApAlarmMessage> queryAlarmsInRange(String accessoryGatewayId, String deviceId, String sTime, String eTime) {
        try {
            QueryBuilder<ApAlarmMessage, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("alarmDeviceId", deviceId)
                    .and().eq("accessoryGatewayId", accessoryGatewayId)
                    .and().ge("alarmTimeStr", sTime)
                    .and().le("alarmTimeStr", eTime);
            queryBuilder.orderBy("alarmTimeStr", false);
            // Newest first; callers take index 0 as the latest message of the range.
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null rather than an empty list on failure; updateQueryFlagsForDay checks for
        // both.
        return null;
    }

    /**
     * insert message to storage
     */
    private boolean insertMessage(ApAlarmMessage message) {
        int result = -1;
        try {
            result = insert(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result != -1;
    }

    /**
     * Update the query flag based on a single specified alarm ID
     *
     * @return false if the update failed
     */
    public boolean updateQueryFlag(long alarmMessageId, int queryFlag) {
        try {
            UpdateBuilder<ApAlarmMessage, Integer> updateBuilder = getDao().updateBuilder();
            updateBuilder.where().eq("alarmMessageId", alarmMessageId);
            updateBuilder.updateColumnValue("alarmQueryFlag", queryFlag);
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Insert messages and update the query flag of the latest message of their day
     *
     * @return success
     */
    public boolean updateQueryFlagsForDay(List<ApAlarmMessage> dayMsgs) {
        // Null and empty lists both count as success with nothing to do.
        if (dayMsgs == null) {
            return true;
        }

        if (dayMsgs.isEmpty()) {
            return true;
        }

        // Inserted first so the day query below sees them when choosing the latest message. Insert
        // failures make the method return false.
        boolean success = true;
        for (ApAlarmMessage apAlarmMessage : dayMsgs) {
            if (!insertMessage(apAlarmMessage)) {
                success = false;
            }
        }

        // The day, gateway and device all come from the first message, so the list should hold one
        // day of one device.
        ApAlarmMessage msg = dayMsgs.get(0);
        Calendar calendar = Calendar.getInstance();
        Date date = DateFormatter.parse(msg.getAlarmTimeStr(), "yyyy-MM-dd HH:mm:ss");
        calendar.setTime(date);

        //Data message alarm time period between the 0:00-23:59
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date startTime = calendar.getTime();

        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        Date endTime = calendar.getTime();

        List<ApAlarmMessage> alarmMsgs = queryAlarmsInRange(msg.getAccessoryGatewayId(), msg.getAlarmDeviceId(), DateFormatter.format(startTime, "yyyy-MM-dd HH:mm:ss"), DateFormatter.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        if (alarmMsgs != null && !alarmMsgs.isEmpty()) {
            // Only the newest row of the day is updated; flags on the other rows of that day are
            // left as they are.
            if (alarmMsgs.size() == 1) {//Only one message on this day
                alarmMsgs.get(0).setQueryFlag(3);
            } else {//The latest message of this day
                alarmMsgs.get(0).setQueryFlag(2);
            }
            // The update matches on alarmMessageId, so every row sharing that id gets the flag.
            if (!updateQueryFlag(alarmMsgs.get(0).getAlarmMessageId(), alarmMsgs.get(0).getQueryFlag())) {
                success = false;
            }
        }

        // Returns false if any insert or the flag update failed.
        return success;
    }

    /**
     * Find an alarm message by its id.
     *
     * @return the message, or null if not found
     */
    public ApAlarmMessage findByMessageId(long alarmMessageId) {
        try {
            QueryBuilder<ApAlarmMessage, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("alarmMessageId", alarmMessageId);
            // If several rows share the id, only the first is returned.
            List<ApAlarmMessage> infinityMessages = queryBuilder.query();
            if (infinityMessages != null && infinityMessages.size() > 0) {
                return infinityMessages.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both ends are inclusive; failures are only logged.
     */
    public void deleteInRange(String gatewayId, String deviceId, String startTime, String endTime) {
        try {
            DeleteBuilder<ApAlarmMessage, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq("accessoryGatewayId", gatewayId)
                    .and().eq("alarmDeviceId", deviceId)
                    .and().ge("alarmTimeStr", startTime)
                    .and().le("alarmTimeStr", endTime);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mark single message has been read
     *
     * @param alarmMessageId message ID
     */
    public void markRead(long alarmMessageId) {
        try {
            UpdateBuilder<ApAlarmMessage, Integer> updateBuilder = getDao().updateBuilder();
            updateBuilder.where().eq("alarmMessageId", alarmMessageId);
            // This stores the ordinal of Readed, but AlarmMessageManager.toEntity treats only
            // checked == 1 as read. The two agree only while that ordinal is 1.
            updateBuilder.updateColumnValue("checked", Message2.MessageStatus.Readed.ordinal());
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete by accessory gateway's id and device id
     */
    public boolean deleteByGatewayAndDevice(String accessoryGatewayId, String deviceId) {
        try {
            DeleteBuilder<ApAlarmMessage, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq("accessoryGatewayId", accessoryGatewayId).and().eq("alarmDeviceId", deviceId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * By AccessoryGateway, device Id and message Id to delete
     */
    public boolean deleteByGatewayDeviceAndMessage(String accessoryGatewayId, String deviceId, long messageId) {
        try {
            DeleteBuilder<ApAlarmMessage, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq("accessoryGatewayId", accessoryGatewayId).and().eq("alarmDeviceId", deviceId).and().eq("alarmMessageId", messageId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

}
