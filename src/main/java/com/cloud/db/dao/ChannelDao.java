/*
 * Stores channel rows for each device through an ORMLite Dao, and its queries match rows on the
 * "deviceSn" and "num" columns. Each method catches SQLException, prints it, and then returns null
 * or the partial result, or does nothing, so callers never see database errors. The sync methods
 * updateAll and updateChannelNames build on the lookup, add, update and delete methods below.
 * Every method except updateChannelAlarm is synchronized on the instance, but getInstance builds a
 * fresh object on each call, so that lock only orders calls made through the same instance.
 */
package com.cloud.db.dao;

import android.content.Context;

import com.cloud.db.DatabaseHelper;
import com.cloud.db.entity.ChannelEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ChannelDao {
	/**
	 * Stays null if getDao throws in the constructor.
	 */
	private Dao<ChannelEntity, Integer> channelDao;
	private DatabaseHelper helper;

	public static ChannelDao getInstance(Context context,String dbName) {
		return new ChannelDao(context,dbName);
	}

	public ChannelDao(Context context,String dbName) {
		helper = DatabaseHelper.getHelper(context,dbName);
		try {
			channelDao = helper.getDao(ChannelEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加通道
	 * 
	 * @param entity
	 */
	public synchronized void add(ChannelEntity entity) {
		try {
			channelDao.create(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除该设备的所有通道
	 */
	public synchronized void deleteBySn(String sn){
		try {
			DeleteBuilder<ChannelEntity, Integer> deleteBuilder = channelDao.deleteBuilder();
			deleteBuilder.where().eq("deviceSn", sn);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除所有通道
	 */
	public synchronized void deleteAll(){
		try {
			// Loads every row first and then deletes that whole collection, so the entire table is
			// read into memory before the delete runs.
			channelDao.delete(channelDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量添加
	 * 
	 * @param channelList
	 */
	public synchronized void addAll(List<ChannelEntity> channelList) {
		// Each insert runs on its own, with no transaction, so an entity that fails is logged and
		// skipped while the rest are still added.
		for (ChannelEntity channelEntity : channelList) {
			add(channelEntity);
		}
	}
	/**
	 * 使用sn和通道号获取通道
	 * @return
	 */
	public synchronized ChannelEntity getChannelBySNAndNum(String deviceSN,int num){
		List<ChannelEntity> channels = null;
		QueryBuilder<ChannelEntity, Integer> queryBuilder = channelDao.queryBuilder();
		try {
			queryBuilder.where().eq("deviceSn", deviceSN).and().eq("num", num);
			channels = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Only the first match is returned; null means either no row matched or the query failed.
		if(channels != null && channels.size() > 0){
			return channels.get(0);
		}
		return null;
	}

	/**
	 * 通过ID查询通道
	 * 
	 * @param id
	 * @return
	 */
	public synchronized ChannelEntity getChannelEntityById(int id) {
		List<ChannelEntity> mlist = null;
		try {
			mlist = channelDao.queryForEq("id", id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (mlist == null || mlist.size() <= 0) {
			return null;
		}
		return mlist.get(0);
	}
	/**
	 * 获取所有的通道信息
	 * @return
	 */
	public synchronized List<ChannelEntity> getChannelList(){
		List<ChannelEntity> list = null;
		try {
			list = channelDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 更新通道列表
	 * @param list
	 */
	public synchronized void updateAll(List<ChannelEntity> list) {
		for (ChannelEntity channelEntity : list) {
			// Matches on device SN plus channel number rather than id, then copies the stored id
			// into the incoming entity so that update rewrites that row; channels with no match
			// are inserted. The caller's entities are modified in place.
			ChannelEntity oldChannel = getChannelBySNAndNum(channelEntity.getDeviceSN(),channelEntity.getNum());
			if(oldChannel == null){
				add(channelEntity);
			}else{
				channelEntity.setId(oldChannel.getId());
				updateChannel(channelEntity);
			}
		}
	}

	/**
	 * 更新通道
	 * 
	 * @param entity
	 */
	public synchronized void updateChannel(ChannelEntity entity) {
		try {
			channelDao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新通道的支持能力
	 * @param entitys
	 */
	public synchronized void updateChannelAbility(List<ChannelEntity> entitys){
		for (int i = 0; i < entitys.size(); i++) {
			try {
				channelDao.update(entitys.get(i));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 使用sn获取设备的所有通道
	 * @param sn
	 * @return
	 */
	public synchronized List<ChannelEntity> getChannelListBySN(String sn){
		List<ChannelEntity> channels = null;
		try {
			channels = channelDao.queryForEq("deviceSn", sn);
			// Sorting relies on ChannelEntity's natural ordering; if the query throws, channels
			// stays null and null is returned.
			Collections.sort(channels);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return channels;
	}
	
	public synchronized void updateChannelNames(String sn,String[] names){
		List<ChannelEntity> channels = this.getChannelListBySN(sn);
		if(channels != null && channels.size() > 0){
			// Removes every stored channel of the device so that the names array fully replaces
			// them; no field other than those set below is carried over from the old rows.
			this.deleteBySn(sn);
		}
		for (int i = 0; i < names.length; i++) {
			
			ChannelEntity channel = new ChannelEntity();
			channel.setName(names[i]);
			channel.setDeviceSN(sn);
			// The channel number is the array index, so names {"A","B"} become channel 0 named "A"
			// and channel 1 named "B".
			channel.setNum(i);
			add(channel);
		}
	}

	public void updateChannelAlarm(String dev, int chan, List<String> alarmTypes) {
		JSONArray alarms = new JSONArray();
		if(alarmTypes != null){
			for(String type : alarmTypes){
				alarms.put(type);
			}
		}
		// A null or empty list is stored as "[]", and the two types "a" and "b" are stored as
		// ["a","b"].
		String jsonAlarms = alarms.toString();
		try {
			UpdateBuilder<ChannelEntity, Integer> builder = channelDao.updateBuilder();
			builder.where().eq("deviceSn", dev).and().eq("num", chan);
			// Only the alarmTypes column of the row matching this device and channel changes; if
			// no row matches, nothing is written.
			builder.updateColumnValue("alarmTypes", jsonAlarms);
			builder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
