/*
 * Keeps the alarmchannel table of the shared DeviceDatabase in step with each device's alarm
 * channels, keyed by device id (did) and zero-based channel index (num). Writers lock on the
 * DeviceDatabase instance so concurrent inserts, syncs and renames do not interleave;
 * queryChannels reads without that lock. insertChannels seeds a device's rows, syncChannels later
 * trims, updates or extends them from a live channel list, and renameChannel together with
 * isNameAvailable manage user-visible names.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlarmChannelDao {
    private static AlarmChannelDao instance;

    /**
     * Lazily creates the one shared instance on first call and returns the same object afterwards.
     */
    public static synchronized AlarmChannelDao getInstance() {
        AlarmChannelDao channelDao;
        synchronized (AlarmChannelDao.class) {
            if (instance == null) {
                instance = new AlarmChannelDao();
            }
            channelDao = instance;
        }
        return channelDao;
    }

    /**
     * Returns every stored channel of the device in cursor order, or an empty list when none
     * match; tag is left unset. On any exception the trace is printed and the rows read so far are
     * returned.
     */
    public List<AlarmChannel> queryChannels(int did) {
        List<AlarmChannel> list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM alarmchannel WHERE did = ?", new String[]{String.valueOf(did)});

            while(cursor.moveToNext()) {
                AlarmChannel channel = new AlarmChannel();
                channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                channel.setDid(cursor.getInt(cursor.getColumnIndex("did")));
                channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                channel.setState(cursor.getInt(cursor.getColumnIndex("state")));
                list.add(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Inserts count rows numbered 0 to count-1 with state 0 and names "tag N", N unpadded; count 3
     * with tag "Zone" gives "Zone 1", "Zone 2", "Zone 3". All inserts share one transaction, so an
     * exception skips setTransactionSuccessful and endTransaction rolls every row back.
     */
    public void insertChannels(int did, int count, String tag) {
        synchronized (DeviceDatabase.getInstance()) {
            DeviceDatabase.getInstance().getDatabase().beginTransaction();
            SQLiteStatement statement = null;
            try {
                statement = DeviceDatabase.getInstance().getDatabase().compileStatement("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)");

                for(int i = 0; i < count; ++i) {
                    // Each pass rebinds all four parameters, overwriting the previous row's values
                    // before execute.
                    statement.bindLong(1, (long)did);
                    statement.bindLong(2, i);
                    statement.bindString(3, tag + " " + String.format(Locale.US, "%d", i + 1));
                    statement.bindLong(4, 0);
                    statement.execute();
                }

                DeviceDatabase.getInstance().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (statement != null) {
                    statement.close();
                }
                DeviceDatabase.getInstance().getDatabase().endTransaction();
            }
        }
    }

    /**
     * Makes stored rows match chns: rows with num at or beyond chns.size() are deleted, the
     * remainder counted, then channels below that count get their state updated and the others are
     * inserted. With 2 stored rows and 4 channels (num 0 to 3), nums 0 and 1 are updated and 2 and
     * 3 inserted as "tag 03" and "tag 04". Comparing num against a count only lines up when stored
     * nums run 0 to count-1, as insertChannels writes them.
     */
    public void syncChannels(int did, List<AlarmChannel> chns, String channelTag) {
        synchronized (DeviceDatabase.getInstance()) {
            int num = 0;
            String sql = "SELECT count(*) FROM alarmchannel WHERE did = " + did;
            // The delete runs before the count so num reflects only the rows that are kept.
            DeviceDatabase.getInstance().getDatabase().delete("alarmchannel", "did=? and num >=?", new String[]{String.valueOf(did), String.valueOf(chns.size())});
            Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, (String[])null);

            // count(*) yields a single row, so num ends up as that count, or stays 0 if the cursor
            // is empty.
            while(cursor.moveToNext()) {
                num = cursor.getInt(0);
            }

            cursor.close();

            // Channels already stored only get their state updated; the rest are inserted with a default name.
            int i;
            AlarmChannel channel;
            for(i = 0; i < chns.size(); ++i) {
                channel = chns.get(i);
                ContentValues values;
                if (channel.getNum() < num) {
                    values = new ContentValues();
                    values.put("state", channel.getState());
                    DeviceDatabase.getInstance().getDatabase().update("alarmchannel", values, "did = ? and num = ?", new String[]{String.valueOf(did), String.valueOf(channel.getNum())});
                } else {
                    // Names here are zero-padded to two digits, unlike insertChannels, so num 0
                    // becomes "tag 01".
                    String chnName = channelTag + " " + String.format(Locale.US, "%02d", channel.getNum() + 1);
                    values = new ContentValues();
                    values.put("did", did);
                    values.put("num", channel.getNum());
                    values.put("name", chnName);
                    values.put("state", channel.getState());
                    DeviceDatabase.getInstance().getDatabase().insert("alarmchannel", "", values);
                }
            }
        }
    }

    /**
     * Sets the name of the row matching did and num; if no such row exists nothing changes.
     */
    public void renameChannel(String channel, int did, int num) {
        synchronized (DeviceDatabase.getInstance()) {
            ContentValues values = new ContentValues();
            values.put("name", channel);
            DeviceDatabase.getInstance().getDatabase().update("alarmchannel", values, "did = ? and num = ?", new String[]{String.valueOf(did), String.valueOf(num)});
        }
    }

    /**
     * True only when no row of this device already has exactly this name, so a channel's current
     * name also counts as taken.
     */
    public boolean isNameAvailable(int did, String name) {
        boolean isAvailable = true;
        synchronized (DeviceDatabase.getInstance()) {
            Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT id FROM alarmchannel WHERE did = ? and name = ?", new String[]{String.valueOf(did), name});
            if (cursor.getCount() > 0) {
                isAvailable = false;
            }

            cursor.close();
        }

        return isAvailable;
    }
}
