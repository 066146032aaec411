/*
 * Reads and writes one device's rows in the SQLite "channels" table and turns them into PartStatus
 * objects or name lists. Rows come in two kinds, told apart by previewno. A value of -1 marks a
 * normal channel, and the queries here count those and match them by num from 0 up. Any other
 * value marks a preview group row, stored with a negative num. Apart from getInstance and
 * getPreviewChannelsByDeviceId, each method locks the shared DeviceDatabase instance. Because Java
 * monitors are reentrant, syncChannelNames can call count, delete, update and insert in turn while
 * holding that lock. The two batch inserts wrap their rows in one transaction.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cloud.nosaas.oem.OEMMoudle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelDao2 {
    /**
     * Lazily created singleton; it holds no other state, since every query goes through
     * DeviceDatabase.getInstance().
     */
    private static ChannelDao2 instance;

    /**
     * The static synchronized method locks the class, so concurrent first calls cannot create two
     * instances.
     */
    public static synchronized ChannelDao2 getInstance() {
        if (instance == null)
            instance = new ChannelDao2();
        return instance;
    }

    /**
     * count(*) always yields exactly one row; the loop reads it, and cnt stays 0 only if no row is
     * returned. Only rows with previewno = -1 are counted.
     */
    public int countNormalChannels(int deviceId) {
        synchronized (DeviceDatabase.getInstance()) {
            Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT count(*) FROM channels WHERE did = ? and previewno = -1", new String[]{String.valueOf(deviceId)});
            int cnt = 0;
            while (cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            }
            cursor.close();
            return cnt;
        }
    }

    /**
     * Returns null when no row matches or the query throws. If several rows share did and num,
     * each one overwrites channel and the last row read wins.
     */
    public PartStatus getChannel(int deviceId, int channelNum) {
        synchronized (DeviceDatabase.getInstance()) {
            Cursor cursor = null;
            PartStatus channel = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM channels where did = ? and num = ?", new String[]{String.valueOf(deviceId), String.valueOf(channelNum)});
                while (cursor.moveToNext()) {
                    channel = new PartStatus();
                    channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    channel.setDeviceId(cursor.getInt(cursor.getColumnIndex("did")));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    channel.setFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
                    channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
                    // isVTO maps to true only when the stored value is exactly 1; any other
                    // number, including 2, reads back as false.
                    channel.setVto(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return channel;
        }
    }


    /**
     * Stores status unchanged, so callers should pass 1 or 0 for getChannel's == 1 check to
     * round-trip. An update matching no row changes nothing and raises no error.
     */
    public void setVtoFlag(int status, int deviceId, int channelNum) {
        synchronized (DeviceDatabase.getInstance()) {
            ContentValues cv = new ContentValues();
            cv.put("isVTO", status);
            DeviceDatabase.getInstance().getDatabase().update("channels", cv, "did = ? and num = ?", new String[]{String.valueOf(deviceId), String.valueOf(channelNum)});
        }
    }


    /**
     * Builds names as "<channel> NN", numbered from 1 and padded to two digits; for example,
     * channel "CH" with count 3 gives "CH 01", "CH 02", "CH 03". Locale.US keeps the digits ASCII
     * on any device locale. A count of 0 inserts nothing, and a negative count throws when the
     * array is sized.
     */
    public void insertChannelNames(int deviceId, int count, String channel) {
        synchronized (DeviceDatabase.getInstance()) {
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = String.format(Locale.US, "%s %02d", channel, i + 1);
            }
            replaceChannelNames(deviceId, names);
        }
    }


    /**
     * Only inserts rows and deletes nothing; num is the array index, so names[0] gets num 0. It
     * does not set previewno. A null array throws at names.length, before the transaction starts.
     */
    public void replaceChannelNames(int deviceId, String[] names) {
        synchronized (DeviceDatabase.getInstance()) {
            int count = names.length;
            DeviceDatabase.getInstance().getDatabase().beginTransaction();
            SQLiteStatement statement = null;
            try {
                statement = DeviceDatabase.getInstance().getDatabase().compileStatement("INSERT INTO channels(did,num,name) VALUES(?,?,?)");
                for (int i = 0; i < count; i++) {
                    statement.bindLong(1, deviceId);
                    statement.bindLong(2, i);
                    statement.bindString(3, names[i]);
                    statement.executeInsert();
                }
                // Reached only if every insert succeeded. If any executeInsert throws,
                // endTransaction in the finally block rolls back all rows of this batch.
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
     * A disabled device loses its preview rows and gets none inserted. For an enabled device this
     * only appends rows and removes none first.
     */
    public void insertChannelsForDevice(DeviceInfo device, int count) {
        synchronized (DeviceDatabase.getInstance()) {
            if (!device.isEnabled()) {
                deletePreviewChannels(device.getId());
                return;
            }
            int chnCount;
            int previewNo;
            // Worked values: count 8 gives 8/4 = 2 rows with previewNo 4; count 6 gives 1 row;
            // count 3 gives 0 rows. count 20 gives 20/16 = 1 row with previewNo 16, and count 32
            // gives 2 rows.
            if (count <= 8) {
                chnCount = count / 4;
                previewNo = 4;
            } else {
                chnCount = count / 16;
                previewNo = 16;
            }
            DeviceDatabase.getInstance().getDatabase().beginTransaction();
            SQLiteStatement statement = null;
            try {
                statement = DeviceDatabase.getInstance().getDatabase().compileStatement("INSERT INTO channels(did,num,name,previewNo) VALUES(?,?,?,?)");
                for (int i = 0; i < chnCount; i++) {
                    statement.bindLong(1, device.getId());
                    // Preview rows are numbered -1, -2, … so they never collide with normal
                    // channel nums from 0 up. deleteChannelsFrom with a non-negative index
                    // therefore leaves them in place.
                    statement.bindLong(2, -(i + 1));
                    // Names are "0Channel-" plus the 0-based loop index, so the row with num -1 is
                    // named "0Channel-0".
                    statement.bindString(3, "0Channel-" + i);
                    statement.bindLong(4, previewNo);
                    statement.executeInsert();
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
     * A null name leaves the row untouched. An empty name is replaced by the OEM default name plus
     * channelNum + 1, padded to two digits, so channelNum 0 becomes "<default> 01".
     */
    public void updateChannelName(String name, int deviceId, int channelNum) {
        synchronized (DeviceDatabase.getInstance()) {
            String znewName = name;
            if (znewName != null) {
                if (TextUtils.isEmpty(znewName))
                    znewName = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), channelNum + 1);
                ContentValues cv = new ContentValues();
                cv.put("name", znewName);
                DeviceDatabase.getInstance().getDatabase().update("channels", cv, "did = ? and num = ?", new String[]{String.valueOf(deviceId), String.valueOf(channelNum)});
            }
        }
    }

    /**
     * Same column mapping as getChannel but matched on the row id. It returns null when nothing
     * matches or the query throws.
     */
    public PartStatus getChannelById(int channelId) {
        synchronized (DeviceDatabase.getInstance()) {
            Cursor cursor = null;
            PartStatus channel = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM channels where id = ?", new String[]{String.valueOf(channelId)});
                while (cursor.moveToNext()) {
                    channel = new PartStatus();
                    channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    channel.setDeviceId(cursor.getInt(cursor.getColumnIndex("did")));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    channel.setFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
                    channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
                    channel.setVto(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return channel;
        }
    }


    /**
     * Deletes every row of the device whose num is at least chnIndex, whatever its previewno, so
     * syncChannelNames can trim surplus normal channels.
     */
    public void deleteChannelsFrom(int deviceId, int chnIndex) {
        synchronized (DeviceDatabase.getInstance()) {
            DeviceDatabase.getInstance().getDatabase().delete("channels", "did=? and num >=?", new String[]{String.valueOf(deviceId), String.valueOf(chnIndex)});
        }
    }


    /**
     * Makes the normal channels match names by position. Worked example: with 4 stored rows and 2
     * names, rows with num >= 2 are deleted and nums 0 and 1 are renamed. With 2 stored rows and 4
     * names, nums 0 and 1 are renamed and 2 and 3 are inserted. It assumes the existing normal
     * rows are numbered 0 to count1 - 1. The steps run without a transaction, so an exception part
     * way leaves the earlier changes in place.
     */
    public void syncChannelNames(int deviceId, String[] names) {
        synchronized (DeviceDatabase.getInstance()) {
            if (names == null)
                return;
            try {
                int count2 = names.length;
                int count1 = countNormalChannels(deviceId);
                if (count2 < count1)
                    deleteChannelsFrom(deviceId, count2);
                for (int i = 0; i < count2; i++) {
                    if (i < count1) {
                        // A null entry keeps the stored name (see updateChannelName), and an empty
                        // entry becomes the default name.
                        updateChannelName(names[i], deviceId, i);
                    } else {
                        // A null entry here gets the default name, but an empty string is stored
                        // as is, unlike the update path.
                        insertChannel(names[i], deviceId, i);
                    }
                }
                // The device's channel count is set to the number of names, and is skipped if
                // anything above threw.
                DeviceDao2.getInstance().updateChannelCount(deviceId, names.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a null name falls back to "<default> NN" with channelNum + 1. previewno is not set
     * here. SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
     * and that result is ignored.
     */
    public void insertChannel(String name, int deviceId, int channelNum) {
        synchronized (DeviceDatabase.getInstance()) {
            String znewName = name;
            if (znewName == null)
                znewName = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), channelNum + 1);
            ContentValues cv = new ContentValues();
            cv.put("did", deviceId);
            cv.put("num", channelNum);
            cv.put("name", znewName);

            DeviceDatabase.getInstance().getDatabase().insert("channels", "", cv);
        }
    }


    /**
     * Removes all rows of the device, normal and preview alike.
     */
    public void deleteChannels(int did) {
        synchronized (DeviceDatabase.getInstance()) {
            DeviceDatabase.getInstance().getDatabase().delete("channels", "did=?", new String[]{String.valueOf(did)});
        }
    }


    /**
     * Removes only the preview rows and keeps the normal channels.
     */
    public void deletePreviewChannels(int did) {
        synchronized (DeviceDatabase.getInstance()) {
            DeviceDatabase.getInstance().getDatabase().delete("channels", "did=? and previewno != -1", new String[]{String.valueOf(did)});
        }
    }

    /**
     * Returns every row of the device, of both kinds. There is no ORDER BY, so the order is
     * whatever SQLite yields. On an exception it returns the rows read so far, never null.
     */
    public List<PartStatus> getChannels(int did) {
        synchronized (DeviceDatabase.getInstance()) {
            List<PartStatus> channelList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM channels WHERE did = ?", new String[]{String.valueOf(did)});
                while (cursor.moveToNext()) {
                    PartStatus channel = new PartStatus();
                    channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    channel.setDeviceId(cursor.getInt(cursor.getColumnIndex("did")));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    channel.setFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
                    channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
                    channel.setVto(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
                    channelList.add(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return channelList;
        }
    }

    /**
     * Loads all of the device's rows and keeps those whose previewno is not -1, filtering in Java
     * rather than in the SQL.
     */
    public List<PartStatus> getPreviewChannels(int did) {
        synchronized (DeviceDatabase.getInstance()) {
            List<PartStatus> channelList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM channels WHERE did = ?", new String[]{String.valueOf(did)});
                while (cursor.moveToNext()) {
                    PartStatus channel = new PartStatus();
                    channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    channel.setDeviceId(cursor.getInt(cursor.getColumnIndex("did")));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    channel.setFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
                    channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
                    channel.setVto(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
                    if (channel.getPreviewNo() != -1)
                        channelList.add(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return channelList;
        }
    }

    /**
     * The counterpart of getPreviewChannels: it reads all rows and keeps only those with previewno
     * == -1.
     */
    public List<PartStatus> getNormalChannels(int did) {
        synchronized (DeviceDatabase.getInstance()) {
            List<PartStatus> channelList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM channels WHERE did = ?", new String[]{String.valueOf(did)});
                while (cursor.moveToNext()) {
                    PartStatus channel = new PartStatus();
                    channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    channel.setDeviceId(cursor.getInt(cursor.getColumnIndex("did")));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    channel.setFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
                    channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
                    channel.setVto(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
                    if (channel.getPreviewNo() == -1)
                        channelList.add(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return channelList;
        }
    }

    /**
     * Filters in SQL and returns just the names, in cursor order, with no sort applied.
     */
    public List<String> getNormalChannelNames(int did) {
        synchronized (DeviceDatabase.getInstance()) {
            List<String> channelList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM channels WHERE did = ? and previewno = -1", new String[]{String.valueOf(did)});
                while (cursor.moveToNext()) {
                    channelList.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return channelList;
        }
    }


    /**
     * The argument is passed to DeviceDao2 as a channel id to find the owning device. If no device
     * is found, an empty list is returned. It takes no lock itself; locking happens inside
     * getPreviewChannels.
     */
    public List<PartStatus> getPreviewChannelsByDeviceId(int channelId) {
        List<PartStatus> channelList = new ArrayList<>();
        DeviceInfo device = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
        if (device == null)
            return channelList;
        return getPreviewChannels(device.getId());
    }
}
