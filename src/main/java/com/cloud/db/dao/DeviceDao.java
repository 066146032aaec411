/*
 * Keeps device rows in an ORMLite Dao and serves lists filtered by sets of numeric "devType"
 * values, by name substring, by SN, by id and by "devPlatform". updateAll reconciles the table
 * against a fresh device list. It inserts or updates each incoming device by SN, then removes
 * stored devices that are absent from the list, along with their channels (through ChannelDao) and
 * their push records (through PushStateManager). SQL errors are printed and swallowed, so queries
 * return an empty list, null or 0 instead of throwing.
 */
package com.cloud.db.dao;

import android.content.Context;

import com.cloud.db.DatabaseHelper;
import com.cloud.db.entity.DeviceEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mm.device.PushStateManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceDao {
	private Dao<DeviceEntity, Integer> deviceDao;
	private DatabaseHelper helper;
	/**
	 * Kept, together with dbName, only to open a ChannelDao on the same database inside updateAll.
	 */
	private Context context;
	private String dbName;

	public static DeviceDao getInstance(Context context,String dbName) {
		return new DeviceDao(context,dbName);
	}

	public DeviceDao(Context context,String dbName) {
		this.context = context;
		this.dbName = dbName;
		helper = DatabaseHelper.getHelper(context,dbName);
		try {
			deviceDao = helper.getDao(DeviceEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有设备
	 */
	public synchronized void deleteAll() {
		try {
			// Reads all rows, then deletes them as one collection.
			deviceDao.delete(deviceDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除设备
	 * 
	 */
	public synchronized void deleteById(int id) {
		try {
			deviceDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量添加
	 * 
	 * @param deviceList
	 */
	public synchronized void addAll(List<DeviceEntity> deviceList) {
		// Each insert is separate, so one failing device is logged and the loop continues.
		for (DeviceEntity deviceEntity : deviceList) {
			add(deviceEntity);
		}
	}

	/**
	 * 获取所有设备
	 * 
	 * @return
	 */
	public synchronized List<DeviceEntity> getALLDeviceList() {
		// Starts as an empty list so that an exception yields an empty result rather than null; a
		// successful query replaces it.
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			// updateAll also uses this type set (2, 3, 5, 6, 7) to find stale rows, so devices of
			// any other type are never removed there.
			queryBuilder.where().in("devType", 2, 3, 5, 6, 7);
			mlist = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlist;
	}
	
	public synchronized List<DeviceEntity> getALLPreviewDeviceList() {
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			// Same as getALLDeviceList but without type 6.
			queryBuilder.where().in("devType", 2, 3, 5, 7);
			mlist = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 获取指定类型的设备
	 * 
	 * @param types
	 * @return
	 */
	public synchronized List<DeviceEntity> getAllDeviceListWithNeed(Object... types) {
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			// The varargs array goes straight into IN, so only devices whose devType equals one of
			// the given values are returned.
			queryBuilder.where().in("devType", types);
			mlist = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 获取某一类设备,根据用户给定的类型数组
	 * 
	 * @param nameKeyWord
	 * @param types
	 * @return
	 */
	public synchronized List<DeviceEntity> getAllDeviceListLikeNameWithNeed(String nameKeyWord, Object... types) {
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			Where<DeviceEntity, Integer> deviceWhere = queryBuilder.where();
			// The keyword is wrapped in % on both sides so that it matches anywhere in devicename;
			// for example "cam" matches "Front cam 1". A null keyword becomes the text "%null%".
			deviceWhere.in("devType", types).and().like("devicename", "%" + nameKeyWord + "%");
			mlist = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 获取名称包含某关键字的设备列表
	 * 
	 * @param nameKeyWord
	 * @return
	 */
	public synchronized List<DeviceEntity> getAllDeviceListLikeName(String nameKeyWord) {
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			Where<DeviceEntity, Integer> deviceWhere = queryBuilder.where();
			// Uses the same type set as getALLDeviceList, listed in a different order.
			deviceWhere.in("devType", 2, 3, 5, 7, 6).and().like("devicename", "%" + nameKeyWord + "%");
			mlist = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 获取设备列表
	 * 
	 * @return
	 */
	public synchronized List<DeviceEntity> getDeviceList() {
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			// Narrower than getALLDeviceList: only types 2, 3 and 7.
			queryBuilder.where().in("devType", 2, 3, 7);
			mlist = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 获取门磁列表
	 * 
	 * @return
	 */
	public synchronized List<DeviceEntity> getDoorDeviceList() {
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			// Only types 5 and 6.
			queryBuilder.where().in("devType", 5, 6);
			mlist = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 添加一条设备信息
	 * 
	 * @param entity
	 */
	public synchronized void add(DeviceEntity entity) {
		try {
			deviceDao.create(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据ID取得设备信息
	 * @param id
	 * @return DeviceEntity
	 */
	public synchronized DeviceEntity getDeviceById(int id) {
		DeviceEntity device = null;
		try {
			// Null when no row has this id or when the query fails.
			device = deviceDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * 获取名称包含某关键字的门磁列表
	 * 
	 * @return
	 */
	public synchronized List<DeviceEntity> getDoorDeviceListLikeName(String nameKeyWord) {
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			Where<DeviceEntity, Integer> deviceWhere = queryBuilder.where();
			// Only type 5, whereas getDoorDeviceList also includes type 6.
			deviceWhere.in("devType", 5).and().like("devicename", "%" + nameKeyWord + "%");
			mlist = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 获取名称包含某关键字的设备列表
	 * 
	 * @param nameKeyWord
	 * @return
	 */
	public synchronized List<DeviceEntity> getDeviceListLikeName(String nameKeyWord) {
		List<DeviceEntity> mlist = new ArrayList<DeviceEntity>();
		try {
			QueryBuilder<DeviceEntity, Integer> queryBuilder = deviceDao.queryBuilder();
			Where<DeviceEntity, Integer> deviceWhere = queryBuilder.where();
			// Only types 2 and 3; type 7, which getDeviceList includes, is left out.
			deviceWhere.in("devType", 2, 3).and().like("devicename", "%" + nameKeyWord + "%");
			mlist = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 根据设备SN号查找设备
	 * 
	 * @param sn
	 * @return
	 */
	public synchronized DeviceEntity getDeviceBySN(String sn) {
		List<DeviceEntity> mlist = null;
		try {
			mlist = deviceDao.queryForEq("sn", sn);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (mlist == null || mlist.size() <= 0) {
			return null;
		}
		// If several rows share the SN, only the first is returned.
		return mlist.get(0);
	}

	/**
	 * 更新设备列表，并删除不在新列表中的设备及其通道
	 * 
	 * @param list
	 */
	public synchronized void updateAll(List<DeviceEntity> list) {
		for (DeviceEntity deviceEntity : list) {
			DeviceEntity oldDevice = getDeviceBySN(deviceEntity.getSN());
			if (oldDevice == null) {
				add(deviceEntity);
				
			} else {
				// Keeps the stored id so that update rewrites the existing row, and carries over
				// the stored cloudFreePwd, because update writes every field and would otherwise
				// replace it with the incoming value.
				deviceEntity.setId(oldDevice.getId());
				deviceEntity.setCloudFreePwd(oldDevice.getCloudFreePwd());
				updateDevice(deviceEntity);
			}
		}
		// Re-reads the table after the inserts and updates; the contains check uses
		// DeviceEntity.equals, so what counts as being in the new list depends on that method.
		List<DeviceEntity> oldlist = getALLDeviceList();
		for(DeviceEntity deviceEntity : oldlist){
			if(!list.contains(deviceEntity)){
				// Removes the device row first, then its channels by SN, then the push records by
				// id; both database deletes log their own errors, so one that fails does not stop
				// the later steps.
				deleteById(deviceEntity.getId());
				ChannelDao.getInstance(context,dbName).deleteBySn(deviceEntity.getSN());
				PushStateManager.getInstance().clearRecords(deviceEntity.getId());
			}
		}
	}

	public synchronized void updateDevice(DeviceEntity device) {
		try {
			deviceDao.update(device);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole entity exactly like updateDevice, not just the name column.
	 */
	public synchronized void updateDeviceName(DeviceEntity deviceEntity) {
		try {
			deviceDao.update(deviceEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized int getMaxId(){
		int maxId = 0;
		GenericRawResults<String[]> queryRaw= null;
		try {
			// This raw SQL names the CloudDevices table directly. MAX(id) on an empty table yields
			// SQL NULL, which leaves maxId at 0.
			queryRaw = deviceDao.queryRaw("select MAX(id) from CloudDevices");
			for (String[] resultArray : queryRaw) {
				if(resultArray != null && resultArray[0] != null && !"".equals(resultArray[0])){
					maxId = Integer.parseInt(resultArray[0]);
				}
				// Only the first result row is read.
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (queryRaw != null) {
				try {
					// Closing in finally releases the raw results even when parseInt throws.
					queryRaw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return maxId;
	}
	
	/**
	 * 删除所有易4ip设备
	 */
	public synchronized void deleteEasy4ip(){
		DeleteBuilder<DeviceEntity, Integer> builder = deviceDao.deleteBuilder();
		try {
			// Matches rows whose devPlatform is 1; getEasy4ip uses the same filter.
			builder.where().eq("devPlatform", 1);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有易4ip设备的SN
	 * @return
	 */
	public synchronized List<String> getEasy4ip(){
		List<String> easy4ips = new ArrayList<String>();
		QueryBuilder<DeviceEntity, Integer> builder = deviceDao.queryBuilder();
		
		try {
			builder.where().eq("devPlatform", 1);
			List<DeviceEntity> devices = builder.query();
			for (DeviceEntity deviceEntity : devices) {
				// Collects only the SNs; the list is empty when nothing matches or the query
				// fails.
				easy4ips.add(deviceEntity.getSN());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return easy4ips;
	}
}
