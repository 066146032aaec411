/*
 * Stores devices in the SQLite "devices" table and rebuilds them as DeviceInfo objects. Group 1
 * becomes PushDeviceInfo, groups 2 and 3 become ChannelGroup in most readers, and any other group
 * becomes plain DeviceInfo. Every method here that touches the database, except
 * generateUniqueName, holds the monitor of the DeviceDatabase instance, so those calls run one at
 * a time. insertDevice and updateDevice encrypt the password with CryptoUtil2, and most readers
 * decrypt it again. Group-1 devices keep push fields in a separate record through DoorDetailDao,
 * and deleting a device also clears its channels and that record.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.mm.common.util.CryptoUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceDao2 {

	/**
	 * Lazily created shared instance; the class has no other fields, so its behaviour depends only
	 * on the database and DAOs it reaches.
	 */
	private static DeviceDao2 instance;

	/**
	 * Synchronized on the class so two first callers cannot each create their own instance.
	 */
	public static synchronized DeviceDao2 getInstance() {
		if (instance == null) {
			instance = new DeviceDao2();
		}
		return instance;
	}

	/**
	 * Returns false only when building or inserting the row fails. An exception from the group-1
	 * extra record is not caught here and reaches the caller.
	 */
	public boolean insertDevice(DeviceInfo deviceInfo) {
		synchronized (DeviceDatabase.getInstance()) {
			try {
				ContentValues cv = new ContentValues();
				// The "type" column holds the group id, which every reader uses to choose the
				// subclass; 1 means PushDeviceInfo.
				cv.put("type", deviceInfo.getGroupId());
				// Columns and getters are crossed: "ip" receives getSn() and "uid" receives
				// getIp(). Every reader maps them back the same way, so both sides must change
				// together.
				cv.put("ip", deviceInfo.getSn()); //IP
				cv.put("port", deviceInfo.getPort()); //port	
				cv.put("username", deviceInfo.getUsername());
				// Readers pass this value back through decrypt, and most of them turn a failed
				// decrypt into an empty password.
				cv.put("password", CryptoUtil2.encrypt("PASSWORD_KEY_PLACEHOLDER", deviceInfo.getPassword()));
				cv.put("devicename", deviceInfo.getDeviceName());
				cv.put("channelcount", deviceInfo.getChannelCount());
				cv.put("uid", deviceInfo.getIp());
				cv.put("devicetype", deviceInfo.getType());
				// Booleans are stored as 1 or 0; some readers test == 1 and others != 0, which
				// agree only for these two values.
				cv.put("isSupportPreview", deviceInfo.isEnabled() ? 1 : 0);
				cv.put("previewType", deviceInfo.getPlayNum());
				cv.put("playbackType", deviceInfo.getSortIndex());
				cv.put("isAlarm", deviceInfo.isLive() ? 1 : 0);
				cv.put("isCloudLocal", deviceInfo.getState());
				// SQLiteDatabase.insert signals an error by returning -1 rather than throwing, so
				// that value has to be checked here.
				if (DeviceDatabase.getInstance().getDatabase().insert("devices", "", cv) == -1) {
					return false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// Reached only after a successful insert and still inside the lock, so no other method
			// of this class can insert a row between the insert and the sequence read.
			if (deviceInfo.getGroupId() == 1) {
				// The extra record is keyed by the value getSequence returns for "devices", the
				// same value addNewDevice later uses as the new device's id.
				int id = DeviceDatabase.getInstance().getSequence("devices");
				PushDeviceInfo pushDeviceInfo = (PushDeviceInfo) deviceInfo;
				DeviceExtra deviceExtra = new DeviceExtra(id, pushDeviceInfo.getMode(), pushDeviceInfo.getStatus(),
				        pushDeviceInfo.getPushId(), pushDeviceInfo.getPushToken());
				DoorDetailDao.getInstance().saveDoorDetail(deviceExtra);
			}
		}
		return true;
	}

	/**
	 * Writes every column except "type" and "hasVTO" to the row whose id equals
	 * deviceInfo.getId(), so the group cannot be changed here. The affected-row count is not
	 * checked, so an unknown id still yields true; only an exception while building or updating
	 * gives false.
	 */
	public boolean updateDevice(DeviceInfo deviceInfo) {
		synchronized (DeviceDatabase.getInstance()) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("ip", deviceInfo.getSn());
				cv.put("port", deviceInfo.getPort()); //port	
				cv.put("username", deviceInfo.getUsername());
				cv.put("password", CryptoUtil2.encrypt("PASSWORD_KEY_PLACEHOLDER", deviceInfo.getPassword()));
				cv.put("devicename", deviceInfo.getDeviceName());
				cv.put("channelcount", deviceInfo.getChannelCount());
				cv.put("devicetype", deviceInfo.getType());
				cv.put("isSupportPreview", deviceInfo.isEnabled() ? 1 : 0);
				cv.put("previewType", deviceInfo.getPlayNum());
				cv.put("playbackType", deviceInfo.getSortIndex());
				cv.put("isAlarm", deviceInfo.isLive() ? 1 : 0);
				// Same crossed mapping as insertDevice: getIp() goes to "uid".
				cv.put("uid", deviceInfo.getIp());
				
				cv.put("isCloudLocal", deviceInfo.getState());
				DeviceDatabase.getInstance().getDatabase().update("devices", cv, "id=?", new String[] { String.valueOf(deviceInfo.getId()) });
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// The group-1 extra record is updated under the device's own id; exceptions from this
			// step are not caught and reach the caller.
			if (deviceInfo.getGroupId() == 1) {
				PushDeviceInfo pushDeviceInfo = (PushDeviceInfo) deviceInfo;
				DeviceExtra deviceExtra = new DeviceExtra(pushDeviceInfo.getId(), pushDeviceInfo.getMode(), pushDeviceInfo.getStatus(),
				        pushDeviceInfo.getPushId(), pushDeviceInfo.getPushToken());
				DoorDetailDao.getInstance().updateDoorDetail(deviceExtra);
			}
		}
		return true;
	}

	/**
	 * Sets only "hasVTO", which the single-device readers load as the favorite flag. The result is
	 * always true, and any SQLException propagates to the caller.
	 */
	public boolean updateHasVTO(int hasVTO, int id) {
		synchronized (DeviceDatabase.getInstance()) {
			ContentValues cv = new ContentValues();
			cv.put("hasVTO", hasVTO);
			DeviceDatabase.getInstance().getDatabase().update("devices", cv, "id=?", new String[] { String.valueOf(id) });
		}
		return true;
	}

	/**
	 * Stores the value as given, without the encrypt step of insertDevice and updateDevice.
	 * Readers still pass it through decrypt; most turn a failure into an empty password, while
	 * getPasswordById keeps the stored text. The result is always true.
	 */
	public boolean updatePassword(String password, int id) {
		synchronized (DeviceDatabase.getInstance()) {
			ContentValues cv = new ContentValues();
			cv.put("password", password);
			DeviceDatabase.getInstance().getDatabase().update("devices", cv, "id=?", new String[] { String.valueOf(id) });
		}
		return true;
	}

	/**
	 * Deletes the device row, then its channels, then its extra record, with no other method of
	 * this class able to run between the steps. The steps are not one transaction: if a later
	 * deletion throws, the earlier ones stay done. The result is always true.
	 */
	public boolean deleteDevice(int id) {
		synchronized (DeviceDatabase.getInstance()) {
			DeviceDatabase.getInstance().getDatabase().delete("devices", "id=?", new String[] { String.valueOf(id) });
			ChannelDao2.getInstance().deleteChannels(id);
			DoorDetailDao.getInstance().deleteDoorDetail(id);
		}
		return true;
	}

	/**
	 * Looks up by the "uid" column, which holds the value set through setIp. Only group 1 gets a
	 * subclass here; groups 2 and 3 come back as plain DeviceInfo. If several rows share the uid,
	 * each pass replaces deviceInfo, so the last row wins; no match gives null.
	 */
	public DeviceInfo getByUid(String uid) {
		synchronized (DeviceDatabase.getInstance()) {
			DeviceInfo deviceInfo = null;
			Cursor cursor = DeviceDatabase.getInstance().getDatabase()
			        .rawQuery("SELECT * FROM devices where uid = ?", new String[] { String.valueOf(uid) });
			while (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if (type == 1) {
					deviceInfo = new PushDeviceInfo();
					// Push fields are copied only when DoorDetailDao returns a record; otherwise
					// the PushDeviceInfo keeps the values it was constructed with.
					DeviceExtra deviceExtra = DoorDetailDao.getInstance()
					        .getDoorDetail(cursor.getInt(cursor.getColumnIndex("id")));
					if (deviceExtra != null) {
						((PushDeviceInfo) deviceInfo).setStatus(deviceExtra.getStatus());
						((PushDeviceInfo) deviceInfo).setMode(deviceExtra.getMode());
						((PushDeviceInfo) deviceInfo).setPushId(deviceExtra.getPushId());
						((PushDeviceInfo) deviceInfo).setPushToken(deviceExtra.getPushToken());
					}
				} else {
					deviceInfo = new DeviceInfo();
				}
				deviceInfo.setGroupId(type);
				deviceInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("ip")));
				deviceInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
				deviceInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				try {
					// A failed decrypt leaves the device with an empty password rather than the
					// stored ciphertext.
					password = CryptoUtil2.decrypt("PASSWORD_KEY_PLACEHOLDER", password);
				} catch (Exception e) {
					e.printStackTrace();
					password = "";
				}
				deviceInfo.setPassword(password);
				deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
				deviceInfo.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
				deviceInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("previewType")));
				deviceInfo.setSortIndex(cursor.getInt(cursor.getColumnIndex("playbackType")));
				deviceInfo.setIp(cursor.getString(cursor.getColumnIndex("uid")));
				deviceInfo.setType(cursor.getInt(cursor.getColumnIndex("devicetype")));
				deviceInfo.setEnabled(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
				// Only a stored 1 counts as true here, so a stored 2 reads as false, unlike the
				// list readers.
				deviceInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
				deviceInfo.setLive(cursor.getInt(cursor.getColumnIndex("isAlarm")) == 1);
				deviceInfo.setState(cursor.getInt(cursor.getColumnIndex("isCloudLocal")));
			}
			if (cursor != null) {
				cursor.close();
			}
			return deviceInfo;
		}
	}
	
	/**
	 * Matches the "ip" column, which holds the serial-number field written from getSn(), not the
	 * field set through setIp. The last matching row wins; no match gives null.
	 */
	public DeviceInfo getDeviceByIp(String ip) {
		synchronized (DeviceDatabase.getInstance()) {
			DeviceInfo deviceInfo = null;
			Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("select * from devices where ip = ?", new String[] {ip});
			while (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if (type == 1) {
					deviceInfo = new PushDeviceInfo();
					DeviceExtra deviceExtra = DoorDetailDao.getInstance().getDoorDetail(cursor.getInt(cursor.getColumnIndex("id")));
					if (deviceExtra != null) {
						((PushDeviceInfo) deviceInfo).setStatus(deviceExtra.getStatus());
						((PushDeviceInfo) deviceInfo).setMode(deviceExtra.getMode());
						((PushDeviceInfo) deviceInfo).setPushId(deviceExtra.getPushId());
						((PushDeviceInfo) deviceInfo).setPushToken(deviceExtra.getPushToken());
					}
				} else if (type == 2) {
					// Groups 2 and 3 both map to ChannelGroup, so callers cannot tell them apart
					// by class, only by getGroupId().
					deviceInfo = new ChannelGroup();
				} else if (type == 3) {
					deviceInfo = new ChannelGroup();
				} else {
					deviceInfo = new DeviceInfo();
				}
				deviceInfo.setGroupId(type);
				deviceInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("ip")));
				deviceInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
				deviceInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				try {
					password = CryptoUtil2.decrypt("PASSWORD_KEY_PLACEHOLDER", password);
				} catch (Exception e) {
					e.printStackTrace();
					password = "";
				}
				deviceInfo.setPassword(password);
				deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
				deviceInfo.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
				deviceInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("previewType")));
				deviceInfo.setSortIndex(cursor.getInt(cursor.getColumnIndex("playbackType")));
				deviceInfo.setIp(cursor.getString(cursor.getColumnIndex("uid")));
				deviceInfo.setType(cursor.getInt(cursor.getColumnIndex("devicetype")));
				deviceInfo.setEnabled(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
				deviceInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
				deviceInfo.setLive(cursor.getInt(cursor.getColumnIndex("isAlarm")) == 1);
				deviceInfo.setState(cursor.getInt(cursor.getColumnIndex("isCloudLocal")));
			}
			if (cursor != null) {
				cursor.close();
			}
			return deviceInfo;
		}
	}
	
	/**
	 * Same row mapping as getDeviceByIp, selected by id; if no row has that id, null is returned.
	 */
	public DeviceInfo getDeviceById(int id) {
		synchronized (DeviceDatabase.getInstance()) {
			DeviceInfo deviceInfo = null;
			Cursor cursor = DeviceDatabase.getInstance().getDatabase()
			        .rawQuery("SELECT * FROM devices where id = ?", new String[] { String.valueOf(id) });
			while (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if (type == 1) {
					deviceInfo = new PushDeviceInfo();
					DeviceExtra deviceExtra = DoorDetailDao.getInstance()
					        .getDoorDetail(cursor.getInt(cursor.getColumnIndex("id")));
					if (deviceExtra != null) {
						((PushDeviceInfo) deviceInfo).setStatus(deviceExtra.getStatus());
						((PushDeviceInfo) deviceInfo).setMode(deviceExtra.getMode());
						((PushDeviceInfo) deviceInfo).setPushId(deviceExtra.getPushId());
						((PushDeviceInfo) deviceInfo).setPushToken(deviceExtra.getPushToken());
					}
				} else if (type == 2) {
					deviceInfo = new ChannelGroup();
				} else if (type == 3) {
					deviceInfo = new ChannelGroup();
				} else {
					deviceInfo = new DeviceInfo();
				}
				deviceInfo.setGroupId(type);
				deviceInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("ip")));
				deviceInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
				deviceInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				try {
					password = CryptoUtil2.decrypt("PASSWORD_KEY_PLACEHOLDER", password);
				} catch (Exception e) {
					e.printStackTrace();
					password = "";
				}
				deviceInfo.setPassword(password);
				deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
				deviceInfo.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
				deviceInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("previewType")));
				deviceInfo.setSortIndex(cursor.getInt(cursor.getColumnIndex("playbackType")));
				deviceInfo.setIp(cursor.getString(cursor.getColumnIndex("uid")));
				deviceInfo.setType(cursor.getInt(cursor.getColumnIndex("devicetype")));
				deviceInfo.setEnabled(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
				deviceInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
				deviceInfo.setLive(cursor.getInt(cursor.getColumnIndex("isAlarm")) == 1);
				deviceInfo.setState(cursor.getInt(cursor.getColumnIndex("isCloudLocal")));
			}
			if (cursor != null) {
				cursor.close();
			}
			return deviceInfo;
		}
	}
	
	/**
	 * Returns every device of the given group whose name contains name. The subclass is chosen
	 * from the type parameter, which equals each row's type because of the WHERE clause. Flags
	 * count any non-zero value as true, so a stored 2 reads true here but false in getDeviceById.
	 * "hasVTO" is not read into these objects.
	 */
	public List<DeviceInfo> searchDevicesByName(String name, int type) {
		synchronized (DeviceDatabase.getInstance()) {
			List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			Cursor cursor = DeviceDatabase.getInstance().getDatabase()
			        .rawQuery("SELECT * FROM devices where devicename LIKE ? and type =?",
			                new String[] { "%" + name + "%", String.valueOf(type) });
			while (cursor.moveToNext()) {
				DeviceInfo deviceInfo;
				if (type == 1) {
					deviceInfo = new PushDeviceInfo();
					DeviceExtra deviceExtra = DoorDetailDao.getInstance()
					        .getDoorDetail(cursor.getInt(cursor.getColumnIndex("id")));
					if (deviceExtra != null) {
						((PushDeviceInfo) deviceInfo).setStatus(deviceExtra.getStatus());
						((PushDeviceInfo) deviceInfo).setMode(deviceExtra.getMode());
						((PushDeviceInfo) deviceInfo).setPushId(deviceExtra.getPushId());
						((PushDeviceInfo) deviceInfo).setPushToken(deviceExtra.getPushToken());
					}
				} else if (type == 2) {
					deviceInfo = new ChannelGroup();
				} else if (type == 3) {
					deviceInfo = new ChannelGroup();
				} else {
					deviceInfo = new DeviceInfo();
				}
				deviceInfo.setGroupId(type);
				deviceInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("ip")));
				deviceInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
				deviceInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				try {
					password = CryptoUtil2.decrypt("PASSWORD_KEY_PLACEHOLDER", password);
				} catch (Exception e) {
					e.printStackTrace();
					password = "";
				}
				deviceInfo.setPassword(password);
				deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
				deviceInfo.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
				deviceInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("previewType")));
				deviceInfo.setSortIndex(cursor.getInt(cursor.getColumnIndex("playbackType")));
				deviceInfo.setIp(cursor.getString(cursor.getColumnIndex("uid")));
				deviceInfo.setType(cursor.getInt(cursor.getColumnIndex("devicetype")));
				deviceInfo.setEnabled(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) != 0);
				deviceInfo.setLive(cursor.getInt(cursor.getColumnIndex("isAlarm")) != 0);
				deviceInfo.setState(cursor.getInt(cursor.getColumnIndex("isCloudLocal")));
				deviceList.add(deviceInfo);
			}
			if (cursor != null) {
				cursor.close();
			}
			return deviceList;
		}
	}

	/**
	 * Same mapping as searchDevicesByName, but over every row of one group with no name filter; an
	 * empty list means the group has no rows.
	 */
	public List<DeviceInfo> getDecryptedDevicesByType(int type) {
		synchronized (DeviceDatabase.getInstance()) {
			List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			Cursor cursor = DeviceDatabase.getInstance().getDatabase()
			        .rawQuery("SELECT * FROM devices where type =?", new String[] { String.valueOf(type) });
			while (cursor.moveToNext()) {
				DeviceInfo deviceInfo;
				if (type == 1) {
					deviceInfo = new PushDeviceInfo();
					DeviceExtra deviceExtra = DoorDetailDao.getInstance()
					        .getDoorDetail(cursor.getInt(cursor.getColumnIndex("id")));
					if (deviceExtra != null) {
						((PushDeviceInfo) deviceInfo).setStatus(deviceExtra.getStatus());
						((PushDeviceInfo) deviceInfo).setMode(deviceExtra.getMode());
						((PushDeviceInfo) deviceInfo).setPushId(deviceExtra.getPushId());
						((PushDeviceInfo) deviceInfo).setPushToken(deviceExtra.getPushToken());
					}
				} else if (type == 2) {
					deviceInfo = new ChannelGroup();
				} else if (type == 3) {
					deviceInfo = new ChannelGroup();
				} else {
					deviceInfo = new DeviceInfo();
				}
				deviceInfo.setGroupId(type);
				deviceInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("ip")));
				deviceInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
				deviceInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				try {
					// A failed decrypt gives that device an empty password; the other devices in
					// the list are unaffected.
					password = CryptoUtil2.decrypt("PASSWORD_KEY_PLACEHOLDER", password);
				} catch (Exception e) {
					e.printStackTrace();
					password = "";
				}
				deviceInfo.setPassword(password);
				deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
				deviceInfo.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
				deviceInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("previewType")));
				deviceInfo.setSortIndex(cursor.getInt(cursor.getColumnIndex("playbackType")));
				deviceInfo.setIp(cursor.getString(cursor.getColumnIndex("uid")));
				deviceInfo.setType(cursor.getInt(cursor.getColumnIndex("devicetype")));
				deviceInfo.setEnabled(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) != 0);
				deviceInfo.setLive(cursor.getInt(cursor.getColumnIndex("isAlarm")) != 0);
				deviceInfo.setState(cursor.getInt(cursor.getColumnIndex("isCloudLocal")));
				deviceList.add(deviceInfo);
			}
			if (cursor != null) {
				cursor.close();
			}
			return deviceList;
		}
	}
	
	/**
	 * Passwords are returned as stored, without decryption.
	 */
	public List<DeviceInfo> getDevicesByType(int type) {
		synchronized (DeviceDatabase.getInstance()) {
			List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			// Declared outside the try so the finally block can close it on both the normal and
			// the failing path.
			Cursor cursor = null;
			try {
			cursor= DeviceDatabase.getInstance().getDatabase()
			        .rawQuery("SELECT * FROM devices where type =?", new String[] { String.valueOf(type) });
			while (cursor.moveToNext()) {
				DeviceInfo deviceInfo;
				if (type == 1) {
					deviceInfo = new PushDeviceInfo();
					DeviceExtra deviceExtra = DoorDetailDao.getInstance()
					        .getDoorDetail(cursor.getInt(cursor.getColumnIndex("id")));
					if (deviceExtra != null) {
						((PushDeviceInfo) deviceInfo).setStatus(deviceExtra.getStatus());
						((PushDeviceInfo) deviceInfo).setMode(deviceExtra.getMode());
						((PushDeviceInfo) deviceInfo).setPushId(deviceExtra.getPushId());
						((PushDeviceInfo) deviceInfo).setPushToken(deviceExtra.getPushToken());
					}
				} else if (type == 2) {
					deviceInfo = new ChannelGroup();
				} else if (type == 3) {
					deviceInfo = new ChannelGroup();
				} else {
					deviceInfo = new DeviceInfo();
				}
				deviceInfo.setGroupId(type);
				deviceInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("ip")));
				deviceInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
				deviceInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				deviceInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
				deviceInfo.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
				deviceInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("previewType")));
				deviceInfo.setSortIndex(cursor.getInt(cursor.getColumnIndex("playbackType")));
				deviceInfo.setIp(cursor.getString(cursor.getColumnIndex("uid")));
				deviceInfo.setType(cursor.getInt(cursor.getColumnIndex("devicetype")));
				deviceInfo.setEnabled(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) != 0);
				deviceInfo.setLive(cursor.getInt(cursor.getColumnIndex("isAlarm")) != 0);
				deviceInfo.setState(cursor.getInt(cursor.getColumnIndex("isCloudLocal")));
				deviceList.add(deviceInfo);
			}
			} catch (Exception e) {
				// A failure partway through the scan is swallowed and the devices built so far are
				// returned, so the caller cannot tell a partial list from a full one.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return deviceList;
		}
	}
	
	/**
	 * Compares the serial-number field, kept in the "ip" column, and the port against fixed string
	 * literals; both must match exactly, so a port of "37777 " with a trailing space fails. Does
	 * not use the database or the lock. A null deviceInfo gives false, while a null sn or port
	 * throws NullPointerException.
	 */
	public boolean isDefaultCloudDevice(DeviceInfo deviceInfo) {
		if (deviceInfo == null) {
			return false;
		}
		return deviceInfo.getSn().equals("203.0.113.65") && deviceInfo.getPort().equals("37777");
	}

	/**
	 * A count(*) query always returns exactly one row, so the loop runs once and the answer is
	 * whether that count is above zero.
	 */
	public boolean existsByNameAndType(String name, int type) {
		synchronized (DeviceDatabase.getInstance()) {
			Cursor cursor = DeviceDatabase.getInstance().getDatabase()
			        .rawQuery("SELECT count(*) FROM devices WHERE devicename = ? and type = ?",
			                new String[] { name, String.valueOf(type) });
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					// Closed here because the early return skips the close after the loop.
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
	 * Searches every group: true when any device has this name, or has ip in its "ip" column,
	 * which holds the serial-number field.
	 */
	public boolean existsByNameOrIp(String name, String ip) {
		synchronized (DeviceDatabase.getInstance()) {
			Cursor cursor = DeviceDatabase.getInstance().getDatabase()
			        .rawQuery("SELECT count(*) FROM devices WHERE (devicename = ? or ip = ? )",
			                new String[] { name, ip});
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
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
	 * Within the group, ip and port must both match; the port is bound and compared as text.
	 */
	public boolean existsByIpPortType(String ip,String port,int type) {
		synchronized (DeviceDatabase.getInstance()) {
			Cursor cursor = DeviceDatabase.getInstance().getDatabase()
					.rawQuery("SELECT count(*) FROM devices WHERE ip = ? and port = ? and type = ?",
							new String[] { ip, port, String.valueOf(type) });
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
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
	 * The parentheses make the type test apply to both alternatives. For example, with name
	 * "Gate", ip "S1" and port "80", a same-group device named "Gate" at any address counts, and
	 * so does one at "S1" and "80" under any name. A device at "S1" on port "81" with another name
	 * does not.
	 */
	public boolean existsByNameOrAddress(String name, String ip, String port, int type) {
		synchronized (DeviceDatabase.getInstance()) {
			Cursor cursor = DeviceDatabase.getInstance().getDatabase()
			        .rawQuery("SELECT count(*) FROM devices WHERE (devicename = ? or (ip = ? and port = ?)) and type = ?",
			                new String[] { name, ip, port, String.valueOf(type) });
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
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
	 * Counts rows of every group. Any failure, or a cursor with no row, leaves 0, so an error
	 * cannot be told apart from an empty table.
	 */
	public int countDevices() {
		synchronized (DeviceDatabase.getInstance()) {
			Cursor cursor = null;
			int count = 0;
			try {
				cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT COUNT(*) FROM devices", null);
				if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return count;
		}
	}

	/**
	 * Fills in default fields, inserts the device, then creates its first named channel and its
	 * alarm channels. insertDevice takes the same monitor again, which Java allows because the
	 * lock is reentrant; holding it here keeps the insert and the sequence read together. Every
	 * exception is swallowed, and an early return leaves no channels, with no signal to the
	 * caller.
	 */
	public void addNewDevice(DeviceInfo deviceInfo, String fac, String vendor) {
		synchronized (DeviceDatabase.getInstance()) {
			try {
				UUID uuid = UUID.randomUUID();
				deviceInfo.setChannelCount(1);
				// A random UUID string goes into the "uid" column, giving getByUid a distinct key
				// for this device.
				deviceInfo.setIp(uuid.toString().trim());
				// playNum goes to "previewType" and sortIndex to "playbackType" in insertDevice.
				deviceInfo.setPlayNum(1);
				deviceInfo.setSortIndex(2);
				if (!getInstance().insertDevice(deviceInfo)) {
					return;
				}

				// For group 1, insertDevice has already read this sequence for the extra record
				// under the same lock, so no insert through this class can come between the two
				// reads.
				int deviceId = DeviceDatabase.getInstance().getSequence("devices");
				if (deviceId == -1) {
					return;
				}

				// For example, fac "Camera" gives "Camera 01"; Locale.US keeps the digits ASCII
				// whatever the device locale is.
				String defaultChnName = String.format(Locale.US, "%s %02d", fac, 1);
				ChannelDao2.getInstance().replaceChannelNames(deviceId, new String[] { defaultChnName });
				AlarmChannelDao.getInstance().insertChannels(deviceId, 20, vendor);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the first name of the form name + number that no device of the given type uses.
	 */
	public String generateUniqueName(String name, int type) {
		List<String> deviceNameList = new ArrayList<String>();
		// The type is formatted straight into the SQL text as an int, while the name prefix goes
		// through the bound ? parameter. LIKE name% loads only names starting with the prefix,
		// which is enough because every candidate starts with it.
		String sql = String.format("SELECT %s FROM devices where %s = %s and %s like ?", "devicename", "type", type,
		        "devicename");
		Cursor cursor = null;
		try {
			cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, new String[] { name + "%" });
			while (cursor.moveToNext()) {
				deviceNameList.add(cursor.getString(cursor.getColumnIndex("devicename")));
			}
			// Tries name1, name2 and so on in order. For example, with name "Cam" and stored
			// "Cam1", "Cam2" and "Cam10", indexes 1 and 2 are taken and "Cam3" is returned. With
			// no stored names, the result is "Cam1". The loop always ends because the list is
			// finite.
			int index = 1;
			while (true) {
				String newName = name + index;
				boolean unique = true;
				for (String deviceName : deviceNameList) {
					newName = name + index;
					// equals is case-sensitive, so a stored "cam1" loaded by the case-insensitive
					// LIKE does not block "Cam1".
					if (deviceName.equals(newName)) {
						unique = false;
					}
				}
				if (unique) {
					return newName;
				}
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when the query or the scan throws.
		return null;
	}

	/**
	 * The count is put as a string. SQLite stores it according to the column's declared affinity.
	 * It goes to "previewType", the column read back as getPlayNum(), the channel count that
	 * login and the channel lists use; "channelcount" holds the preview stream.
	 */
	public void updateChannelCount(int id, int channelCount) {
		synchronized (DeviceDatabase.getInstance()) {
			ContentValues cv = new ContentValues();
			cv.put("previewType", String.valueOf(channelCount));
			// The affected-row count is not checked, so an unknown id changes nothing and reports
			// nothing.
			DeviceDatabase.getInstance().getDatabase().update("devices", cv, "id = ?", new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Returns the stored password if it cannot be decrypted.
	 */
	public String getPasswordById(int id) {
		synchronized (DeviceDatabase.getInstance()) {
			// Starts empty, so an id with no row returns "".
			String password = "";
			Cursor cursor = null;
			try {
				cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM devices where id = ?", new String[] { String.valueOf(id) });
			    while (cursor.moveToNext()) {
				    password = cursor.getString(cursor.getColumnIndex("password"));
				    password = CryptoUtil2.decrypt("PASSWORD_KEY_PLACEHOLDER", password);
			    }				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return password;
		}
	}

	/**
	 * Finds the device that owns a channel through that channel's "did" column. If no channel has
	 * that id, the subquery yields NULL, "id = NULL" matches no row, and null is returned.
	 */
	public DeviceInfo getDeviceByChannelId(int channelId) {
		synchronized (DeviceDatabase.getInstance()) {
			DeviceInfo deviceInfo = null;
			Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("SELECT * FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)", new String[] { String.valueOf(channelId) });
			// Only the first matching row is read, unlike the while loops elsewhere, where the
			// last row wins.
			if (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if (type == 1) {
					deviceInfo = new PushDeviceInfo();
					DeviceExtra deviceExtra = DoorDetailDao.getInstance().getDoorDetail(cursor.getInt(cursor.getColumnIndex("id")));
					if (deviceExtra != null) {
						((PushDeviceInfo) deviceInfo).setStatus(deviceExtra.getStatus());
						((PushDeviceInfo) deviceInfo).setMode(deviceExtra.getMode());
						((PushDeviceInfo) deviceInfo).setPushId(deviceExtra.getPushId());
						((PushDeviceInfo) deviceInfo).setPushToken(deviceExtra.getPushToken());
					}
				} else if (type == 2 || type == 3) {
					// Groups 2 and 3 map to ChannelGroup, as in getDeviceById; only getByUid
					// treats them as plain DeviceInfo.
					deviceInfo = new ChannelGroup();
				} else {
					deviceInfo = new DeviceInfo();
				}
				deviceInfo.setGroupId(type);
				deviceInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("ip")));
				deviceInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
				deviceInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				try {
					password = CryptoUtil2.decrypt("PASSWORD_KEY_PLACEHOLDER", password);
				} catch (Exception e) {
					e.printStackTrace();
					password = "";
				}
				deviceInfo.setPassword(password);
				deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
				deviceInfo.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
				deviceInfo.setPlayNum(cursor.getInt(cursor.getColumnIndex("previewType")));
				deviceInfo.setSortIndex(cursor.getInt(cursor.getColumnIndex("playbackType")));
				deviceInfo.setIp(cursor.getString(cursor.getColumnIndex("uid")));
				deviceInfo.setType(cursor.getInt(cursor.getColumnIndex("devicetype")));
				deviceInfo.setEnabled(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
				// Like the other single-device readers, this loads "hasVTO" as the favorite flag,
				// true only for a stored 1.
				deviceInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
				deviceInfo.setLive(cursor.getInt(cursor.getColumnIndex("isAlarm")) == 1);
				deviceInfo.setState(cursor.getInt(cursor.getColumnIndex("isCloudLocal")));
			}
			if (cursor != null) {
				cursor.close();
			}
			return deviceInfo;
		}
	}
}
