/*
 * Stores and lists per-serial strategy numbers in the devicestrategy table. Each access holds the
 * DeviceDatabase monitor, so it cannot overlap a close or another DAO.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DeviceStrategyDao {
    private static DeviceStrategyDao instance;

    public synchronized static DeviceStrategyDao getInstance() {
        if (instance == null) {
            instance = new DeviceStrategyDao();
        }
        return instance;
    }

    /**
     * replace issues INSERT OR REPLACE, so a row that clashes with an existing one on a unique key
     * overwrites it. True comes back once the call returns, whatever row id it gave.
     */
    public boolean saveStrategy(String sn, int strategy) {
        synchronized (DeviceDatabase.getInstance()) {
            ContentValues values = new ContentValues();
            values.put("sn", sn);
            values.put("strategy", strategy);
            DeviceDatabase.getInstance().getDatabase().replace("devicestrategy", "", values);
            return true;
        }
    }

    /**
     * Returns an empty or partial list if the query or a read throws; the cursor is closed in
     * either case.
     */
    public List<StrategyEntity> getStrategies() {
        synchronized (DeviceDatabase.getInstance()) {
            List<StrategyEntity> strategies = new ArrayList<>();
            Cursor c = null;
            try {
                c = DeviceDatabase.getInstance().getDatabase().query("devicestrategy",
                        null, null, null, null, null, null);
                while (c.moveToNext()) {
                    StrategyEntity entity = new StrategyEntity();
                    entity.setSn(c.getString(c.getColumnIndex("sn")));
                    entity.setStrategy(c.getInt(c.getColumnIndex("strategy")));
                    strategies.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return strategies;
        }
    }

}
