/*
 * Reads and writes rows of the alarmpart table, turning each row into an AlarmPart and back. Every
 * database call runs inside a block synchronized on the DeviceDatabase singleton, so these methods
 * are serialised against each other and against any other code that locks the same object. A row
 * is identified by the pair of part sn and box sn: savePart refuses a pair that already exists,
 * and updatePart and deletePart select by it. mergeParts ties the pieces together by snapshotting
 * a box's rows with mapPartsByBox, wiping them with deletePartsByBox and re-inserting them through
 * savePart.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmPartDao {
    /**
     * Created on the first call to getInstance and never cleared; the DAO holds no other state, so
     * all data lives in the database.
     */
    private static AlarmPartDao instance;

    /**
     * Synchronized so that two threads calling at once cannot each see null and build separate
     * instances.
     */
    public synchronized static AlarmPartDao getInstance() {
        if(instance == null) {
            instance = new AlarmPartDao();
        }

        return instance;
    }

    /**
     * Looks up the part on a given port of a box. It always returns an object: when no row
     * matches, or the query throws, the caller gets a fresh AlarmPart with default field values
     * rather than null, so an absent part must be told apart by its fields.
     */
    public AlarmPart findPart(String boxSn, int port) {
        synchronized (DeviceDatabase.getInstance()) {
            AlarmPart part = new AlarmPart();
            String sql = String.format(Locale.US, "select * from %s where %s=? and %s=?"
                    , "alarmpart", AlarmPart.COLUMN_BOX_SN, AlarmPart.COLUMN_PORT);
            Cursor cursor = null;

            try {
                // rawQuery binds only String arguments, so the int port is passed as text, for
                // example 3 becomes "3".
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, new String[]{ boxSn, port +""});
                // Every matching row is copied into the same object, so if several rows share the
                // box and port, the last one read wins.
                while(cursor.moveToNext()) {
                    part.setBoxSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_BOX_SN)));
                    part.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ID)));
                    part.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_NAME)));
                    // Any nonzero stored value counts as enabled; savePart and updatePart write 1
                    // or 0.
                    part.setEnabled(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ENABLED)) == 0 ? false : true);
                    part.setPort(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PORT)));
                    part.setSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_SN)));
                    part.setZone(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ZONE)));
                    part.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PART_TYPE)));
                    part.setChannelIds(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_CHANNEL_IDS)));
                    part.setStatus(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_STATUS)));
                }
            } catch (Exception e) {
                // Errors are printed and swallowed; the finally block still closes the cursor, and
                // the method returns whatever fields were set before the failure.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return part;
        }
    }

    /**
     * Returns every part of one box in query order, each row as a new AlarmPart; an unknown box or
     * a failed query yields an empty list, never null.
     */
    public List<AlarmPart> listPartsByBox(String boxSn) {
        synchronized (DeviceDatabase.getInstance()) {
            List<AlarmPart> list = new ArrayList<>();
            Cursor cursor = null;

            try {
                // String.valueOf on a null box gives the text "null", so a null argument looks for
                // rows whose box column holds that text.
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM alarmpart where alarmboxsn =?", new String[]{String.valueOf(boxSn)});
                while (cursor.moveToNext()) {
                    AlarmPart part = new AlarmPart();
                    part.setBoxSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_BOX_SN)));
                    part.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ID)));
                    part.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_NAME)));
                    part.setEnabled(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ENABLED)) == 0 ? false : true);
                    part.setPort(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PORT)));
                    part.setSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_SN)));
                    part.setZone(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ZONE)));
                    part.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PART_TYPE)));
                    part.setChannelIds(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_CHANNEL_IDS)));
                    part.setStatus(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_STATUS)));
                    list.add(part);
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
    }

    /**
     * Inserts one part as a new row unless a row with the same sn and box already exists, in which
     * case the call does nothing; updatePart is the way to change an existing row. The part's id
     * is not written.
     */
    public void savePart(AlarmPart part) {
        if(exists(part.getSn(), part.getBoxSn()))
            return;

        synchronized (DeviceDatabase.getInstance()) {
            ContentValues values = new ContentValues();
            values.put(AlarmPart.COLUMN_BOX_SN, part.getBoxSn());
            values.put(AlarmPart.COLUMN_PORT, part.getPort());
            values.put(AlarmPart.COLUMN_ENABLED, part.isEnabled() ? 1 : 0);
            values.put(AlarmPart.COLUMN_NAME, part.getName());
            values.put(AlarmPart.COLUMN_SN, part.getSn());
            values.put(AlarmPart.COLUMN_ZONE, part.getZone());
            values.put(AlarmPart.COLUMN_PART_TYPE, part.getPartType());
            values.put(AlarmPart.COLUMN_CHANNEL_IDS, part.getChannelIds());
            values.put(AlarmPart.COLUMN_STATUS, part.getStatus());
            DeviceDatabase.getInstance().getDatabase().insert("alarmpart", "", values);
        }
    }

    /**
     * Replaces the stored parts of one box with the given list while keeping the name, type and
     * status already stored for each sn. A null or empty list changes nothing. The monitor is
     * reentrant, so the synchronized methods called from inside this block do not block on it.
     */
    public void mergeParts(List<AlarmPart> list ) {
        synchronized (DeviceDatabase.getInstance()) {
            if (list != null && !list.isEmpty()) {
                // The current rows must be read before the delete below, because once the box is
                // wiped they are the only source of the stored names, types and statuses. Only the
                // first part's box is read and cleared.
                Map<String, AlarmPart> map = mapPartsByBox(list.get(0).getBoxSn());

                //delete parts by box
                deletePartsByBox(list.get(0).getBoxSn());
                //save parts by box
                if(list.size() > 0) {
                    // For each incoming part, a stored row with the same sn overrides its status,
                    // part type and name, while port, zone, enabled and channel ids come from the
                    // incoming part. Example: stored sn A named Door with status 1, arriving as A
                    // named Zone3 with status 0, is saved as Door with status 1.
                    for (AlarmPart part : list) {
                        for(Map.Entry<String, AlarmPart>  entry : map.entrySet()) {
                            if(part.getSn().equals(entry.getValue().getSn())) {
                                part.setStatus(entry.getValue().getStatus());
                                part.setPartType(entry.getValue().getPartType());
                                part.setName(entry.getValue().getName());
                            }
                        }

                        // After the delete, savePart's existence check only finds a row for an sn
                        // that appears twice in the incoming list, so the second copy is dropped.
                        // Stored parts whose sn is not in the list are not re-inserted.
                        savePart(part);
                    }
                }
            }
        }
    }

    public boolean exists(String sn, String boxSn) {
        synchronized (DeviceDatabase.getInstance()) {
            // count(*) always yields exactly one row, so the loop runs once and the answer is
            // whether that count is above zero.
            Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT count(*) FROM alarmpart WHERE sn = ? AND alarmboxsn = ?", new String[]{sn, boxSn});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            return false;
        }
    }

    /**
     * Same mapping as listPartsByBox, but rows whose part type is one of the five values below are
     * dropped.
     */
    public List<AlarmPart> listFilteredParts(String boxSn) {
        synchronized (DeviceDatabase.getInstance()) {
            List<AlarmPart> list = new ArrayList<>();
            // part types left out of the result
            int type1 = 5;
            int type2 = 3;
            int type3 = 7;
            int type4 = 13;
            int type5 = 11;

            Cursor cursor = null;
            try {
                // Each value is bound as text. Because a comparison with NULL is never true in
                // SQL, a row whose partType is NULL is left out as well.
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM alarmpart where alarmboxsn =? AND partType <>? AND partType <>? AND partType <>? AND partType <>? AND partType <>?", new String[]{String.valueOf(boxSn),String.valueOf(type1),String.valueOf(type2),String.valueOf(type3),String.valueOf(type4),String.valueOf(type5)});
                while (cursor.moveToNext()) {
                    AlarmPart part = new AlarmPart();
                    part.setBoxSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_BOX_SN)));
                    part.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ID)));
                    part.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_NAME)));
                    part.setEnabled(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ENABLED)) == 0 ? false : true);
                    part.setPort(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PORT)));
                    part.setSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_SN)));
                    part.setZone(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ZONE)));
                    part.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PART_TYPE)));
                    part.setChannelIds(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_CHANNEL_IDS)));
                    part.setStatus(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_STATUS)));
                    list.add(part);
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
    }

    /**
     * Overwrites the stored row that matches the part's box and sn with its other fields; the sn
     * is used only to find the row, and the id is not written. If no row matches, nothing is
     * written and no row is inserted.
     */
    public void updatePart(AlarmPart part) {
        synchronized (DeviceDatabase.getInstance()) {
            ContentValues values = new ContentValues();
            values.put(AlarmPart.COLUMN_BOX_SN, part.getBoxSn());
            values.put(AlarmPart.COLUMN_PORT, part.getPort());
            values.put(AlarmPart.COLUMN_ENABLED, part.isEnabled()? 1 : 0);
            values.put(AlarmPart.COLUMN_NAME, part.getName());
            values.put(AlarmPart.COLUMN_ZONE, part.getZone());
            values.put(AlarmPart.COLUMN_PART_TYPE, part.getPartType());
            values.put(AlarmPart.COLUMN_CHANNEL_IDS, part.getChannelIds());
            values.put(AlarmPart.COLUMN_STATUS, part.getStatus());
            DeviceDatabase.getInstance().getDatabase().update("alarmpart", values, "alarmboxsn=? and sn=?", new String[]{part.getBoxSn(), part.getSn()});

        }
    }

    /**
     * Removes the row with this sn in this box; a row with the same sn in another box is kept.
     */
    public void deletePart(String sn, String boxSn) {
        synchronized(DeviceDatabase.getInstance()){
            DeviceDatabase.getInstance().getDatabase().delete("alarmpart", "sn=? AND alarmboxsn= ?", new String[]{sn, boxSn});
        }
    }

    /**
     * Searches every box for the sn. Returns null when no row matches or when the query fails
     * before a row is read; when the sn exists in several boxes, the last row read is returned.
     */
    public AlarmPart findPartBySn(String sn) {
        AlarmPart part = null;
        synchronized (DeviceDatabase.getInstance()) {
            Cursor cursor = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM alarmpart where sn =?", new String[]{String.valueOf(sn)});
                while (cursor.moveToNext()) {
                    part = new AlarmPart();
                    part.setBoxSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_BOX_SN)));
                    part.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ID)));
                    part.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_NAME)));
                    part.setEnabled(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ENABLED)) == 0 ? false : true);
                    part.setPort(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PORT)));
                    part.setSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_SN)));
                    part.setZone(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ZONE)));
                    part.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PART_TYPE)));
                    part.setChannelIds(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_CHANNEL_IDS)));
                    part.setStatus(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_STATUS)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return part;
        }
    }

    /**
     * Loads one box's parts keyed by sn; mergeParts uses this snapshot to carry stored values
     * over.
     */
    public Map<String, AlarmPart> mapPartsByBox(String boxSn) {
        synchronized (DeviceDatabase.getInstance()) {
            Map<String, AlarmPart> list = new HashMap<>();
            Cursor cursor = null;

            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM alarmpart where alarmboxsn =?", new String[]{String.valueOf(boxSn)});
                while(cursor.moveToNext()) {
                    AlarmPart part = new AlarmPart();
                    part.setBoxSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_BOX_SN)));
                    part.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ID)));
                    part.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_NAME)));
                    part.setEnabled(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ENABLED)) == 0 ? false : true);
                    part.setPort(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PORT)));
                    part.setSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_SN)));
                    part.setZone(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_ZONE)));
                    part.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_PART_TYPE)));
                    part.setChannelIds(cursor.getString(cursor.getColumnIndex(AlarmPart.COLUMN_CHANNEL_IDS)));
                    part.setStatus(cursor.getInt(cursor.getColumnIndex(AlarmPart.COLUMN_STATUS)));
                    // A later row with the same sn replaces an earlier one in the map.
                    list.put(part.getSn(), part);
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
    }

    /**
     * Removes every part of the box in one statement.
     */
    public void deletePartsByBox(String boxSn) {
        synchronized (DeviceDatabase.getInstance()) {
            DeviceDatabase.getInstance().getDatabase().delete("alarmpart", "alarmboxsn=?", new String[]{boxSn});
        }
    }

}
