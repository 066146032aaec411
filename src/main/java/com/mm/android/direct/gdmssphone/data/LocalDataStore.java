/*
 * Implements DataStore on top of local storage. Group writes and lookups go to GroupDao and
 * channel renames to AlarmChannelDao, with the session username from AppSession where the DAO
 * needs it. isNameAvailable is the only method that queries SQLite itself.
 */
package com.mm.android.direct.gdmssphone.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.android.session.AppSession;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.common.util.CryptoUtil2;
import com.mm.device.AlarmChannelDao;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalDataStore implements DataStore {

    protected Context context;
    /**
     * Opened on the first call to isNameAvailable and kept open for later calls.
     */
    private SQLiteDatabase database;

    public LocalDataStore(Context context) {
        this.context = context;
    }

    @Override
    public String stripPunctuation(String origin) {
        Pattern pattern = Pattern
                .compile("[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");

        Matcher matcher = pattern.matcher(origin);
        return matcher.replaceAll("");
    }

    @Override
    public void saveMessage(String message, int channelId) {
        DeviceGroup group = new DeviceGroup();
        group.setName(message);
        // -1 means no channel, so the group is inserted bare; any other id becomes a one-element
        // channel list for createGroup.
        if (channelId == -1) {
            GroupDao.getInstance().insertGroup(group);
        } else {
            List<Integer> channelIds = new ArrayList();
            channelIds.add(channelId);
            GroupDao.getInstance().createGroup(group, channelIds,
                    this.context, AppSession.getLoginInfo().getUsername(3));
        }
    }

    @Override
    public void updateSetting(String newName, int originChannelId, int channelId) {
        AlarmChannelDao.getInstance().renameChannel(newName,
                originChannelId,
                channelId);
    }

    @Override
    public void updateMessage(String oldName, String newName) {

        DeviceGroup group = GroupDao.getInstance()
                .getGroupByName(oldName,
                        this.context,
                        AppSession.getLoginInfo().getUsername(3));
        // If no group has the old name, nothing is written.
        if (group == null) {
            return;
        }
        group.setName(newName);
        GroupDao.getInstance().updateGroup(group);

    }

    @Override
    public boolean hasChannel(int channelId, String name) {
        // Returns the DAO's result unchanged; the method name does not change its meaning.
        return AlarmChannelDao.getInstance().isNameAvailable(channelId, name);
    }

    @Override
    public boolean isValidInput(String content) {
        return CommonUtils3.isLegalFileName(content);
    }

    @Override
    public boolean hasMessage(String content) {
        return GroupDao.getInstance().isNameAvailable(content);
    }

    @Override
    public boolean isNameAvailable(String name) {
        // Opening is lazy, so the database file is created or opened only when this method first
        // runs.
        if (this.database == null) {
            this.database = this.context.openOrCreateDatabase("devicechannel.db",
                    Context.MODE_PRIVATE,
                    null);
        }
        // Bound as a parameter, so quotes in the name are treated as text and do not end the SQL
        // string.
        Cursor cursor = this.database.rawQuery("SELECT id FROM emap WHERE name = ?",
                new String[] { name });
        // True only when no emap row has exactly this name; for example, zero matching rows give
        // true.
        boolean result = cursor.getCount() <= 0;
        cursor.close();
        return result;
    }

    @Override
    public String encrypt(String name) throws Exception {
        // Any exception from CryptoUtil2 passes to the caller.
        return CryptoUtil2.encrypt("ENCRYPTION_KEY", name);
    }

}
