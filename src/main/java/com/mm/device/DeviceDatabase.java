/*
 * Owns the one connection to devicechannel.db. A caller stores a context and opens the file, then
 * calls initialize, which creates any missing tables and, on the phone platform, upgrades and
 * seeds. DAOs then fetch the connection through getDatabase, which reopens it after close. The
 * synchronized methods lock this shared instance, the same monitor the DAOs hold around their
 * queries, so open, close and DAO work do not interleave.
 */
package com.mm.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceDatabase {
    private SQLiteDatabase database;
    private Context context;
    private static DeviceDatabase instance;

    public static synchronized DeviceDatabase getInstance() {
        if (instance == null) {
            instance = new DeviceDatabase();
        }
        return instance;
    }

    /**
     * Generates the push id only when none is stored, so it stays fixed across starts; commit
     * writes synchronously before initialize continues.
     */
    private void initPushId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
        String pushId = prefs.getString("pushId", null);
        if (pushId == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pushId", UUID.randomUUID().toString());
            editor.commit();
        }
    }

    /**
     * Seeds one group named "Group" with an empty channel map. The init flag is written only after
     * the inserts, so if an insert throws, seeding is retried on the next initialize.
     */
    private void initGroups(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("demoGroup", Context.MODE_PRIVATE);
        boolean init = prefs.getBoolean("init", false);
        if (!init) {
            DeviceGroup group0 = new DeviceGroup();
            group0.setName("Group");
            List<DeviceGroup> beans = new ArrayList<DeviceGroup>();
            beans.add(group0);
            if (beans == null) return;
            for (DeviceGroup bean : beans) {
                GroupDao.getInstance().insertGroup(bean);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("init", true);
            editor.commit();
        }

    }

    /*
     * Removes devices saved with the old preset address and port.
    * */
    private void removeLegacyDevices() {
        // Only the devices getDevicesByType returns for 0 are examined, and a row is deleted only
        // when both its serial and its port match.
        List<DeviceInfo> devices = DeviceDao2.getInstance().getDevicesByType(0);
        for (DeviceInfo d : devices) {
            if ("203.0.113.65".equals(d.getSn()) && "37777".equals(d.getPort())) {
                DeviceDao2.getInstance().deleteDevice(d.getId());
            }
        }
    }

    /**
     * Reads SQLite's AUTOINCREMENT counter for the table, the largest id issued so far. Returns -1
     * when the database is closed or the table has had no insert yet; with several rows the loop
     * keeps the last.
     */
    public synchronized int getSequence(String tableName) {
        if (database == null) return -1;
        int sequence = -1;
        Cursor c = database.query("sqlite_sequence", new String[]{"seq"}, "name = ?", new String[]{tableName}, null, null, null);
        while (c.moveToNext()) {
            sequence = c.getInt(0);
        }
        c.close();
        return sequence;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    /**
     * Needs a prior successful open, else it does nothing; the IF NOT EXISTS statements make
     * repeated runs harmless.
     */
    public void initialize(Context context, Platform platform) {
        if (database == null) return;
        database.execSQL("CREATE TABLE IF NOT EXISTS devices(id INTEGER PRIMARY KEY autoincrement,ip VARCHAR,port INTEGER,username VARCHAR,password VARCHAR,devicename VARCHAR,channelcount INTEGER,uid VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS channels(id INTEGER PRIMARY KEY autoincrement,did INTEGER,num INTEGER,name VARCHAR,isplay INTEGER DEFAULT 0,playNum INTEGER DEFAULT 0,isfavorite INTEGER DEFAULT 0)");
        database.execSQL("CREATE TABLE IF NOT EXISTS groups(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,channelMap VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS pushs(id INTEGER PRIMARY KEY autoincrement,channelId INTEGER,deviceId INTEGER,type VARCHAR,uid VARCHAR,period bigint)");
        database.execSQL("CREATE TABLE IF NOT EXISTS alarmchannel(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,did INTEGER,num INTEGER,state INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS emap(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,path VARCHAR,desc VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS prechannels(id INTEGER PRIMARY KEY autoincrement,split INTEGER,memorymsg VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS doordetail(id INTEGER PRIMARY KEY autoincrement,deivceid INTEGER,subscribe INTEGER,soundonly INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS messages(id INTEGER PRIMARY KEY autoincrement,sn VARCHAR,devicename VARCHAR,uid VARCHAR,channelnum INTEGER,alarmtype VARCHAR,alarmtime VARCHAR,checked INTEGER default 0,alarmenable INTEGER default 0,means VARCHAR,areano INTEGER default 0,zoneno INTEGER default 0)");
        database.execSQL("CREATE TABLE IF NOT EXISTS alarmpart(id INTEGER PRIMARY KEY autoincrement,alarmboxsn VARCHAR,sn VARCHAR,name VARCHAR,channelID INTEGER,state VARCHAR,partType INTEGER,assDeviceSn VARCHAR,assChannelID INTEGER,modeState INTEGER default 0,enable INTEGER default 0)");
        // getVersion reads SQLite's user_version, which is 0 on a newly created file, so this
        // flags a first install.
        if (database.getVersion() == 0) {
            SharedPreferences prefs = context.getSharedPreferences("isFirstInstallShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstInstall", true);
            editor.commit();
        }
        // The pad platform stops after creating tables. The upgrader runs first so the DAO-based
        // seeding and cleanup work against the schema it leaves.
        if (platform == Platform.PHONE) {
            DatabaseUpgrader.getInstance().upgrade(database, context);
            initPushId(context);
            initGroups(context);
            removeLegacyDevices();
        }
    }

    public enum Platform {
        PHONE, PAD
    }

    /**
     * With no stored context the exception is caught and false returned. On failure the field
     * keeps any earlier connection, but the result is still false.
     */
    public synchronized boolean openDatabase() {
        boolean ret = true;
        try {
            database = context.openOrCreateDatabase("devicechannel.db", 0, null);
        } catch (Exception ex) {
            ret = false;
            ex.printStackTrace();
        }

        return database == null ? false : ret;
    }

    /**
     * A null context returns false without replacing the stored one; otherwise the context is kept
     * for later reopening, even if this open fails.
     */
    public synchronized boolean openDatabase(Context context) {
        if (context == null) return false;
        this.context = context;
        boolean ret = true;
        try {
            database = context.openOrCreateDatabase("devicechannel.db", 0, null);
        } catch (Exception ex) {
            ret = false;
            ex.printStackTrace();

        }

        return database == null ? false : ret;
    }

    /**
     * Nulling the field lets the next getDatabase reopen instead of returning a closed connection.
     */
    public synchronized void close() {
        if (database == null) return;
        database.close();
        database = null;
    }

    /**
     * Can still return null when no context was ever stored or the reopen fails.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            openDatabase(context);
        }
        return database;
    }
}
