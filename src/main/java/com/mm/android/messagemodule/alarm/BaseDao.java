/*
 * Gives each DAO subclass the shared ORMLite open helper from AppSession plus insert, query-all,
 * upsert and table-clear helpers. A subclass only supplies getDao for its entity. Every helper
 * swallows SQLException and returns -1, an empty list or nothing.
 */
package com.mm.android.messagemodule.alarm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.mm.android.session.AppSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {
    protected Context context;
    protected OrmLiteSqliteOpenHelper dbHelper;

    /**
     * Throws IllegalArgumentException on a null context. Stores the application context so the DAO
     * does not hold an Activity.
     */
    public BaseDao(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null!");
        }
        this.context = context.getApplicationContext();
        dbHelper = AppSession.getInstance().getDbHelper(this.context);
    }

    public abstract Dao<T, Integer> getDao() throws SQLException;

    /**
     * Returns the row count from create, or -1 on SQLException, which callers test against.
     */
    public int insert(T t) {
        try {
            return getDao().create(t);
        } catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Deletes all rows but keeps the table.
     */
    public void clearTable(Class<T> clz) {
        try {
            TableUtils.clearTable(dbHelper.getConnectionSource(), clz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list on failure, so callers can iterate without a null check.
     */
    public List<T> queryAll() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public void saveOrUpdate(T ships) {
        try {
            getDao().createOrUpdate(ships);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
