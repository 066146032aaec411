/*
 * Stores, reads, counts and deletes alarm messages in the messages table, mapping each row to an
 * AlarmMessage and back. Every method locks the DeviceDatabase singleton, the same monitor
 * DatabaseUpgrader holds, before using that singleton's database, so calls run one at a time. A
 * message's content, status and level live in the means, areano and zoneno columns that
 * upgradeTo113 adds. The read methods catch any exception and return what they have built so far:
 * a default message, a partial or empty list, or a count of 0.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	/**
	 * Created lazily by getInstance; the DAO holds no other state.
	 */
	private static MessageDao instance;

	public static synchronized MessageDao getInstance() {
		if (instance == null) {
			instance = new MessageDao();
		}
		return instance;
	}
	
	/**
	 * Never returns null. When no row has this id, or the query fails, the fields keep the
	 * AlarmMessage defaults, so a missing row shows up as a default object.
	 */
	public AlarmMessage getMessageById(int id) {
		synchronized (DeviceDatabase.getInstance()) {
		    AlarmMessage message =  new AlarmMessage();
			Cursor cursor = null;
			try { 
				cursor = DeviceDatabase.getInstance().getDatabase()
						.rawQuery("select * from messages where id = ?", new String[]{String.valueOf(id)});
				// If several rows matched, each would overwrite the same object and the last one
				// read would win.
				while (cursor.moveToNext()) {
					message.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					message.setDeviceSN(cursor.getString(cursor
							.getColumnIndex("sn")));
					message.setDeviceName(cursor.getString(cursor
							.getColumnIndex("devicename")));
			        message.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					message.setChannelNum(cursor.getInt(cursor
							.getColumnIndex("channelnum")));
					message.setAlarmType(cursor.getString(cursor
							.getColumnIndex("alarmtype")));
					message.setAlarmTime(cursor.getString(cursor
							.getColumnIndex("alarmtime")));
					// Flags are stored as integers, and any non-zero value reads as true.
					message.setChecked(cursor.getInt(cursor
							.getColumnIndex("checked")) != 0);
					message.setAlarmEnable(cursor.getInt(cursor
							.getColumnIndex("alarmenable")) != 0);
					// means maps to content, areano to status and zoneno to level, the reverse of
					// the mapping in saveMessage.
					message.setContent(cursor.getString(cursor.getColumnIndex("means")));
					message.setStatus(cursor.getInt(cursor.getColumnIndex("areano")));
					message.setLevel(cursor.getInt(cursor.getColumnIndex("zoneno")));	
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return message;
		}
	}

	/**
	 * Rows come highest id first; with no match the list is empty, and a failure part-way returns
	 * the messages read before it.
	 */
	public List<AlarmMessage> getMessagesBySn(String sn) {
		synchronized (DeviceDatabase.getInstance()) {
			List<AlarmMessage> messages = new ArrayList<AlarmMessage>();
			Cursor cursor = null;
			try { 
				cursor = DeviceDatabase.getInstance().getDatabase()
						.rawQuery("SELECT * FROM messages WHERE sn = ? ORDER BY id DESC", new String[]{sn});
				while (cursor.moveToNext()) {
					AlarmMessage message = new AlarmMessage();
					message.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					message.setDeviceSN(cursor.getString(cursor
							.getColumnIndex("sn")));
					message.setDeviceName(cursor.getString(cursor
							.getColumnIndex("devicename")));
			        message.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					message.setChannelNum(cursor.getInt(cursor
							.getColumnIndex("channelnum")));
					message.setAlarmType(cursor.getString(cursor
							.getColumnIndex("alarmtype")));
					message.setAlarmTime(cursor.getString(cursor
							.getColumnIndex("alarmtime")));
					message.setChecked(cursor.getInt(cursor
							.getColumnIndex("checked")) != 0);
					message.setAlarmEnable(cursor.getInt(cursor
							.getColumnIndex("alarmenable")) != 0);
					message.setContent(cursor.getString(cursor.getColumnIndex("means")));
					message.setStatus(cursor.getInt(cursor.getColumnIndex("areano")));
					message.setLevel(cursor.getInt(cursor.getColumnIndex("zoneno")));	
					messages.add(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return messages;
		}
	}

	/**
	 * Writes the same columns the readers map, but does not put id.
	 */
	public void saveMessage(AlarmMessage msg) {
		synchronized (DeviceDatabase.getInstance()) {
			ContentValues values = new ContentValues();
			values.put("sn", msg.getDeviceSN());
			values.put("devicename", msg.getDeviceName());
		    values.put("uid", msg.getUid());
			values.put("channelnum", msg.getChannelNum());
			values.put("alarmtype", msg.getAlarmType());
			values.put("alarmtime", msg.getAlarmTime());
			// Booleans are stored as 1 or 0, which the readers turn back with != 0.
			values.put("checked", (msg.isChecked() ? 1 : 0));
			values.put("alarmenable", (msg.isAlarmEnable() ? 1 : 0));
			values.put("means", msg.getContent());
			values.put("areano", msg.getStatus());
			values.put("zoneno", msg.getLevel());
		    // insert returns the new row id, or -1 when the insert fails; the value is only
		    // logged, and the caller gets no result.
		    long l = DeviceDatabase.getInstance().getDatabase()
					.insert("messages", "", values);
		    Log.i("info", "ll=" + l);
		}
	}

	public void deleteBySnAndChannel(String sn, int channel) {
		synchronized (DeviceDatabase.getInstance()) {
			// The channel is bound as its decimal string, and every row matching both sn and
			// channel is removed.
			DeviceDatabase.getInstance().getDatabase().delete("messages", "sn=? and channelnum =?", new String[]{sn, String.valueOf(channel)});
		}
	}
	
	public void deleteById(int id) {
		synchronized (DeviceDatabase.getInstance()) {
			// SQLite column names ignore case, so "ID" is the same id column used elsewhere.
			DeviceDatabase.getInstance().getDatabase().delete("messages", "ID = ?", new String[]{String.valueOf(id)});
		}
	}
	
	public void updateChecked(AlarmMessage msg) {
		synchronized (DeviceDatabase.getInstance()) {
			ContentValues values = new ContentValues();
			// A Boolean value is written to the database as 1 or 0, matching saveMessage and the
			// readers.
			values.put("checked", msg.isChecked());
			DeviceDatabase.getInstance().getDatabase().update("messages", values, "id=?", new String[]{String.valueOf(msg.getId())});
		}
	}
	
	public void deleteOldest() {
		synchronized (DeviceDatabase.getInstance()) {
			// Removes the single row with the lowest ID; on an empty table the subquery yields
			// NULL, so nothing matches.
			DeviceDatabase.getInstance().getDatabase().execSQL("DELETE FROM messages WHERE ID = (select min(ID) from messages)");
		}
	}
	
	public void deleteBySn(String sn) {
		synchronized (DeviceDatabase.getInstance()) {
			DeviceDatabase.getInstance().getDatabase().delete("messages", "sn = ?", new String[]{sn});
		}
	}
	
	public void deleteAll() {
		synchronized (DeviceDatabase.getInstance()) {
			// An empty where clause adds no WHERE, so every message row is deleted.
			DeviceDatabase.getInstance().getDatabase()
					.delete("messages", "", new String[] {});
		}
	}
	
	public int getMessageCount() {
		int count = 0;
		synchronized (DeviceDatabase.getInstance()) {
			Cursor cursor = null;
			try {
				String sql="SELECT COUNT(*) FROM messages";
				cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, null);
				// COUNT(*) always yields one row; count stays 0 only when the query throws.
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// The count is read while holding the lock but returned after releasing it, so it may
		// already be stale.
		return count;
	}
	
	/**
	 * Same as getMessageCount, limited to rows whose sn matches the argument.
	 */
	public int getMessageCountBySn(String sn) {
		int count = 0;
		synchronized (DeviceDatabase.getInstance()) {
			Cursor cursor = null;
			try {
				String sql="SELECT COUNT(*) FROM messages where sn = ?";
				cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, new String[]{sn});
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}
}
