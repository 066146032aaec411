/*
 * Reads and writes door-station settings rows in the doordetail table, keyed by the deivceid
 * column, converting between rows and DeviceExtra. Each method holds the DeviceDatabase monitor
 * for its whole database call.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 	门口机相关设置
 * 
 */
public class DoorDetailDao {
	private static DoorDetailDao instance;

	public synchronized static DoorDetailDao getInstance() {
		if (instance == null) {
			instance = new DoorDetailDao();
		}
		return instance;
	}


	/**
	 * Returns null when no row matches; if several do, the bean from the last row the cursor
	 * yields wins. An exception is logged, and whatever bean was built by then is returned.
	 */
	public DeviceExtra getDoorDetail(int deviceId) {
		synchronized (DeviceDatabase.getInstance()) {
			DeviceExtra bean = null;
			Cursor c = null;
			try {
				String sql = "SELECT * FROM doordetail where deivceid = ?";
				c = DeviceDatabase.getInstance().getDatabase()
						.rawQuery(sql, new String[] { String.valueOf(deviceId)});
				while (c.moveToNext()) {
					bean = new DeviceExtra();
					bean.setDeviceId(c.getInt(c.getColumnIndex("deivceid")));
					bean.setSoundOnly(c.getInt(c.getColumnIndex("soundonly")));
					bean.setSubscribe(c.getInt(c.getColumnIndex("subscribe")));
					bean.setRoomNo(c.getString(c.getColumnIndex("roomno")));
					bean.setShowRoomNo(c.getString(c.getColumnIndex("showroomno")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return bean;
		}
	}

	/**
	 * insert does not look for an existing row, so saving twice for one device leaves two rows,
	 * and getDoorDetail then returns the last one the cursor yields.
	 */
	public boolean saveDoorDetail(DeviceExtra bean) {
		synchronized (DeviceDatabase.getInstance()) {
			ContentValues values = new ContentValues();
			values.put("deivceid", bean.getDeviceId());
			values.put("soundonly", bean.getSoundOnly());
			values.put("subscribe", bean.getSubscribe());
			values.put("roomno", bean.getRoomNo());
			values.put("showroomno", bean.getShowRoomNo());
			DeviceDatabase.getInstance().getDatabase()
					.insert("doordetail", "", values);
			return true;
		}
	}

	public boolean deleteDoorDetail(int deviceId) {
		synchronized (DeviceDatabase.getInstance()) {
			DeviceDatabase.getInstance().getDatabase()
					.delete("doordetail", "deivceid=?",
							new String[] { String.valueOf(deviceId) });
			return true;
		}
	}

	/**
	 * Matches every row for the bean's device id and leaves the id itself unchanged. With no
	 * matching row nothing is written, yet true is still returned.
	 */
	public boolean updateDoorDetail(DeviceExtra bean) {
		synchronized (DeviceDatabase.getInstance()) {
			ContentValues values = new ContentValues();
			values.put("soundonly", bean.getSoundOnly());
			values.put("subscribe", bean.getSubscribe());
			values.put("roomno", bean.getRoomNo());
			values.put("showroomno", bean.getShowRoomNo());
			DeviceDatabase.getInstance().getDatabase()
					.update("doordetail", values, "deivceid=?", new String[]{String.valueOf(bean.getDeviceId())});
			return true;
		}
	}
}
