/*
 * Stores and reads pre-channel settings in the "prechannels" table, under the same DeviceDatabase
 * lock used by GroupDao. Writes store a split value and a memory message. getPreChannel reads the
 * split value, and parses the column at position 2 as a comma-separated channel-id list through
 * parseChannelIds, keeping only ids that ChannelDao2 can still resolve.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PreChannelDao {
    private static PreChannelDao instance;

    public static synchronized PreChannelDao getInstance() {
        if (instance == null) {
            instance = new PreChannelDao();
        }
        return instance;
    }

    private List<Integer> parseChannelIds(String channelIdArrStr) {
        synchronized (DeviceDatabase.getInstance()) {
            List<Integer> result = new ArrayList<Integer>();
            // A null or empty string gives an empty list. Each entry is trimmed before parsing, so
            // " 3, 7" gives 3 and 7, and any entry that is not a number makes parseInt throw.
            if (TextUtils.isEmpty(channelIdArrStr)) {
                return result;
            }
            String[] channelIdArr = channelIdArrStr.split(",");

            for (int i = 0; i < channelIdArr.length; i++) {
                Integer channelId = Integer.parseInt(channelIdArr[i].trim());
                // Ids that ChannelDao2 no longer finds are dropped, so for " 3, 7" with channel 7
                // gone the result is [3].
                if (ChannelDao2.getInstance().getChannelById(channelId) != null)
                    result.add(channelId);
            }
            return result;
        }
    }

    /**
     * 插入
     */
    public boolean insertPreChannel(PreChannelEntity prechannel) {
        synchronized (DeviceDatabase.getInstance()) {
            try {
                ContentValues values = new ContentValues();
                values.put("split", prechannel.getSplit());
                values.put("memorymsg", prechannel.getMemoryMsg());
                // SQLiteDatabase.insert reports a failed insert by returning -1 rather than
                // throwing, so this can return true even when no row was written.
                DeviceDatabase.getInstance().getDatabase().insert("prechannels", "", values);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 查
     */
    public PreChannelEntity getPreChannel() {
        synchronized (DeviceDatabase.getInstance()) {

            String sql = "SELECT * FROM prechannels";
            Cursor cursor = null;
            PreChannelEntity preChannel = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, null);
                // Columns are read by position, 1 and 2, not by name. When there are several rows
                // the last one wins, and null is returned when the table is empty or the query
                // fails.
                while (cursor.moveToNext()) {
                    preChannel = new PreChannelEntity();
                    preChannel.setSplit(cursor.getInt(1));
                    preChannel.setChannelIds(parseChannelIds(cursor.getString(2)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return preChannel;
        }
    }


    /**
     * 修改
     */
    public boolean updatePreChannel(PreChannelEntity prechannel) {
        synchronized (DeviceDatabase.getInstance()) {
            try {
                ContentValues values = new ContentValues();
                values.put("split", prechannel.getSplit());
                values.put("memorymsg", prechannel.getMemoryMsg());
                // An empty where-clause adds no WHERE to the statement, so every row in the table
                // is overwritten.
                DeviceDatabase.getInstance().getDatabase().update("prechannels", values, "", null);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
