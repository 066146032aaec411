/*
 * Stores push subscription rows in the "pushs" table of the shared DeviceDatabase and reads them
 * back as PushRecord objects. Every read and write holds the lock of the DeviceDatabase instance,
 * so these calls run one at a time with any other code that locks the same object. All reads go
 * through one query helper that orders rows by id, and whether a device is subscribed comes only
 * from whether any of its rows exist.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The push subscriptions of each device, kept in the "pushs" table. A device counts as
 * subscribed while it has at least one record.
 */
public class PushStateManager {
    private static PushStateManager instance;

    public static synchronized PushStateManager getInstance() {
        if (instance == null) {
            instance = new PushStateManager();
        }
        return instance;
    }

    public void addRecord(PushRecord record) {
        synchronized (DeviceDatabase.getInstance()) {
            ContentValues values = new ContentValues();
            values.put("channelId", record.getChannelId());
            values.put("deviceId", record.getDeviceId());
            values.put("uid", record.getUid());
            values.put("type", record.getEventType());
            // The push mode goes in the "pushtype" column and the event type in "type"; query
            // reads the same names back.
            values.put("pushtype", record.getPushMode());
            values.put("period", record.getPeriod());
            DeviceDatabase.getInstance().getDatabase().insert("pushs", "", values);
        }
    }

    public List<PushRecord> getRecords(int deviceId) {
        return query("deviceId = ?", String.valueOf(deviceId));
    }

    /** The record for an event type on a channel, or null. */
    public PushRecord getPushRecord(int channelId, String eventType) {
        List<PushRecord> records = query("channelId = ? AND type = ?", String.valueOf(channelId), eventType);
        // When several rows match, the one with the lowest id is returned, since query orders by
        // id.
        return records.isEmpty() ? null : records.get(0);
    }

    public boolean isSubscribed(int deviceId) {
        return !getRecords(deviceId).isEmpty();
    }

    /**
     * Removing every row of the device makes isSubscribed return false for it.
     */
    public void clearRecords(int deviceId) {
        synchronized (DeviceDatabase.getInstance()) {
            DeviceDatabase.getInstance().getDatabase().delete("pushs", "deviceId = ?", new String[]{String.valueOf(deviceId)});
        }
    }

    private List<PushRecord> query(String where, String... args) {
        synchronized (DeviceDatabase.getInstance()) {
            List<PushRecord> records = new ArrayList<>();
            // A null column list reads all columns, each then found by name.
            Cursor c = DeviceDatabase.getInstance().getDatabase().query("pushs", null, where, args, null, null, "id");
            try {
                while (c.moveToNext()) {
                    records.add(new PushRecord(c.getInt(c.getColumnIndex("channelId")), c.getInt(c.getColumnIndex("deviceId")),
                            c.getString(c.getColumnIndex("uid")), c.getString(c.getColumnIndex("type")),
                            c.getInt(c.getColumnIndex("pushtype")), c.getLong(c.getColumnIndex("period"))));
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                c.close();
            }
            return records;
        }
    }
}
