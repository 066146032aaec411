/*
 * Opens the app's SQLite database through OrmLite as one shared helper and creates or upgrades its
 * tables. getHelper builds the helper on the first call and returns the same object afterwards
 * until clearHelper drops it. getDao hands out DAOs, building each once and caching it in daos.
 * onCreate builds the six entity tables for a new database, and onUpgrade adds the three message
 * tables to a database that was at version 1.
 */
package com.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.MemoryPreviewEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mm.android.mobilecommon.entity.message.dbEntity.ApAlarmMessage;
import com.mm.android.mobilecommon.entity.message.dbEntity.ChannelAlarmMessage;
import com.mm.android.mobilecommon.entity.message.dbEntity.ChannelLatestMessage;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static volatile DatabaseHelper instance;
    /**
     * Passed to the open helper as the schema version; raising it makes SQLite call onUpgrade with
     * the stored old version.
     */
    private static final int CURRENT_DB_VERSION = 2;
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    public DatabaseHelper(Context context, String databaseName, int currentDbVersion) {
        super(context, databaseName, null, currentDbVersion);
    }

    public static synchronized DatabaseHelper getHelper(Context context, String dbName) {
        if (instance == null) {

            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // The first caller fixes the file name as dbName plus ".db"; later calls with
                    // another name still get this same instance.
                    instance = new DatabaseHelper(context, dbName + ".db", CURRENT_DB_VERSION);
                }
            }

        }
        return instance;
    }

    public static synchronized void clearHelper() {
        // Only forgets the reference and does not close it; the next getHelper creates a new
        // helper, which may use a different name.
        instance = null;
    }

    @Override
    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            @SuppressWarnings("unused")
            Dao dao = daos.get(key);
        }
    }

    @Override
    public synchronized  Dao getDao(Class clazz) throws java.sql.SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, DeviceEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChannelEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MemoryPreviewEntity.class);
            // These three use createTable rather than createTableIfNotExists, so an existing table
            // of the same name throws, and the catch below ends table creation at that point.
            TableUtils.createTable(connectionSource, ChannelAlarmMessage.class);
            TableUtils.createTable(connectionSource, ApAlarmMessage.class);
            TableUtils.createTable(connectionSource, ChannelLatestMessage.class);
        } catch (Exception e) {
        }


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only an old version of 1 is handled; any other old version leaves the schema unchanged.
        switch (oldVersion) {
            case 1:
                try {
                    TableUtils.createTable(connectionSource, ChannelAlarmMessage.class);
                    TableUtils.createTable(connectionSource, ApAlarmMessage.class);
                    TableUtils.createTable(connectionSource, ChannelLatestMessage.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
        }
    }
}
