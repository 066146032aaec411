/*
 * Wraps an ORMLite Dao for preview records with three operations: clear all, insert one and read
 * all. Each is synchronized and logs SQLExceptions instead of throwing them.
 */
package com.cloud.db.dao;

import android.content.Context;

import com.cloud.db.DatabaseHelper;
import com.cloud.db.entity.MemoryPreviewEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class MemoryPreviewDao {
	private DatabaseHelper helper;
	
	/**
	 * Returns a new instance on each call, so the synchronized methods only serialize calls made
	 * on the same object.
	 */
	public static MemoryPreviewDao getInstance(Context context,String dbName){
		return new MemoryPreviewDao(context,dbName);
	}
	
	private Dao<MemoryPreviewEntity, Integer> memoryPreviewDao;
	public MemoryPreviewDao(Context context,String dbName){
		helper = DatabaseHelper.getHelper(context,dbName);
		try {
			memoryPreviewDao = helper.getDao(MemoryPreviewEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除所有记录
	 */
	public synchronized void deleteAllMemoryPreview(){
		try {
			// Reads all records, then deletes them as one collection.
			memoryPreviewDao.delete(memoryPreviewDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入一条记录
	 * @param entity
	 */
	public synchronized void add(MemoryPreviewEntity entity){
		try {
			memoryPreviewDao.create(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有记录
	 * @return
	 */
	public synchronized List<MemoryPreviewEntity> getMemoryPreviewList(){
		// Stays null, not an empty list, when the query fails.
		List<MemoryPreviewEntity> list = null;
		try {
			list = memoryPreviewDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
