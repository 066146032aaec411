/*
 * Reads and writes rows of the "groups" table, where each row holds a name and a comma-joined list
 * of channel ids. The read paths (getGroupById, getGroupByName, getAllGroups) pass the stored list
 * to loadChannels, which resolves each id to a "device - channel" label and fills the group's
 * channel map. The write paths go the other way: setGroupChannels resolves new ids into the map,
 * and updateGroup or insertGroup joins the map keys back into a string. Every database method
 * locks the DeviceDatabase instance, which PreChannelDao also locks, so their calls run one at a
 * time. Because Java monitors are reentrant, nested calls such as createGroup → setGroupChannels →
 * updateGroup take the same lock again without blocking.
 */
package com.mm.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class GroupDao {
    private static GroupDao instance;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls still share a
     * single object.
     */
    public static synchronized GroupDao getInstance() {
        if (instance == null) {
            instance = new GroupDao();
        }
        return instance;
    }

    /**
     * @Title: loadChannels
     * @Description:加载组内监控点
     **/
    private void loadChannels(DeviceGroup group, String channelMap, Context context, String account) {
        synchronized (DeviceDatabase.getInstance()) {


            String[] array;
            int channelId;
            int length;
            // An empty string gives zero ids. Each non-empty entry must parse as an integer,
            // otherwise Integer.valueOf throws and the calling query method catches it.
            if (!"".equals(channelMap)) {
                array = channelMap.split(",");
                length = array.length;
            } else {
                array = null;
                length = 0;
            }
            for (int i = 0; i < length; i++) {
                channelId = Integer.valueOf(array[i]);
                // Ids of 1000000 and above are stored with an offset. For example, 1000005 looks
                // up ChannelEntity 5 through ChannelDao, then its device by serial, but the map
                // key stays 1000005 so the id round-trips through formatGroupIdsMap. If either
                // lookup returns null, the id is left out of the map.
                if (channelId >= 1000000) {// 1000000 及以上为云端通道
                    ChannelEntity mConstChannel = ChannelDao.getInstance(context, account).getChannelEntityById(channelId - 1000000);
                    if (mConstChannel != null) {
                        DeviceEntity mConstDevice = DeviceDao.getInstance(context, account).getDeviceBySN(mConstChannel.getDeviceSN());
                        if (mConstDevice != null) {
                            String name = mConstDevice.getDeviceName() + " - " + mConstChannel.getName();
                            group.getChannelMap().put(channelId, name);
                        }
                    }
                } else {// 本地数据库中的通道
                    // The id is an int, so only digits are concatenated into the SQL. If no
                    // channel/device pair matches, no entry is added. If several rows match, the
                    // last label overwrites the earlier ones.
                    String sql = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = " + channelId;
                    Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(1) + " - " + cursor.getString(0);
                        group.getChannelMap().put(channelId, name);
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * 获取组内监控点
     *
     * @Title: getGroupChannels
     */
    public List<PartStatus> getGroupChannels(DeviceGroup group) {
        // This method takes no database lock of its own. Each map key is resolved through
        // ChannelDao2, ids that resolve to null are dropped, and the list follows the map's
        // iteration order.
        List<PartStatus> channels = new ArrayList<PartStatus>();
        for (Iterator<Entry<Integer, String>> iterator = group.getChannelMap().entrySet().iterator(); iterator.hasNext(); ) {
            Entry<Integer, String> entry = iterator.next();
            int channelId = entry.getKey();
            PartStatus mPartStatus = ChannelDao2.getInstance().getChannelById(channelId);
            if (mPartStatus != null) {
                channels.add(mPartStatus);
            }
        }
        return channels;
    }

    /**
     * 将监控点ID集合拼装为字符串
     *
     * @Title: formatGroupIdsMap
     */
    private String formatGroupIdsMap(DeviceGroup group) {
        synchronized (DeviceDatabase.getInstance()) {
            StringBuffer sb = new StringBuffer();

            for (Iterator<Entry<Integer, String>> iterator = group.getChannelMap().entrySet().iterator(); iterator.hasNext(); ) {
                Entry<Integer, String> entry = iterator.next();
                int key = entry.getKey();
                // A comma is added only once the buffer is non-empty, so keys {3, 1000005} give
                // "3,1000005" and an empty map gives "", which loadChannels reads back as zero
                // ids.
                sb.append(sb.length() <= 0 ? String.valueOf(key) : "," + String.valueOf(key));
            }
            return sb.toString();
        }
    }

    /**
     * 根据ID查找组信息（包含监控点）
     *
     * @Title: getGroupById
     */
    public DeviceGroup getGroupById(int id, Context context, String account) {
        synchronized (DeviceDatabase.getInstance()) {


            String sql = "SELECT * FROM groups where id = ?";
            Cursor cursor = null;
            DeviceGroup result = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
                // The loop keeps only the last matching row. The result is null if there is no row
                // or if the query fails. If loadChannels throws partway through, the group is
                // still returned, with only the channels resolved before the failure.
                while (cursor.moveToNext()) {
                    DeviceGroup group = new DeviceGroup();
                    result = group;
                    group.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    loadChannels(group, cursor.getString(cursor.getColumnIndex("channelMap")), context, account);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return result;
        }
    }

    /**
     * 根据名称查找组信息（包含监控点）
     *
     * @Title: getGroupByName
     */
    public DeviceGroup getGroupByName(String name, Context context, String account) {
        synchronized (DeviceDatabase.getInstance()) {
            String sql = "SELECT * FROM groups where name = ?";
            Cursor cursor = null;
            DeviceGroup result = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, new String[]{name});
                // Names are not unique by schema here: if several rows share the name, the last
                // one read is returned.
                while (cursor.moveToNext()) {
                    DeviceGroup group = new DeviceGroup();
                    result = group;
                    group.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    loadChannels(group, cursor.getString(cursor.getColumnIndex("channelMap")), context, account);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return result;
        }
    }

    /**
     * 获取所有组
     *
     * @Title: getAllGroups
     */
    public List<DeviceGroup> getAllGroups(Context context, String account) {
        synchronized (DeviceDatabase.getInstance()) {
            List<DeviceGroup> result = new ArrayList<DeviceGroup>();
            Cursor cursor = null;
            try {
                cursor = DeviceDatabase.getInstance().getDatabase().rawQuery("select * from groups", null);
                // An exception stops the loop, and the groups completed so far are still returned.
                // The group being loaded when the failure happened is dropped, because it is added
                // only after loadChannels finishes.
                while (cursor.moveToNext()) {
                    DeviceGroup group = new DeviceGroup();
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    loadChannels(group, cursor.getString(cursor.getColumnIndex("channelMap")), context, account);
                    result.add(group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return result;
        }
    }

    /**
     * 删除组
     *
     * @Title: deleteGroup
     */
    public boolean deleteGroup(int id) {
        synchronized (DeviceDatabase.getInstance()) {
            // The number of rows deleted is ignored, so the method returns true even when no group
            // had this id.
            DeviceDatabase.getInstance().getDatabase().delete("groups", "id=?", new String[]{String.valueOf(id)});
            return true;
        }
    }

    /**
     * 插入组
     *
     * @Title: insertGroup
     */
    public boolean insertGroup(DeviceGroup group) {
        synchronized (DeviceDatabase.getInstance()) {

            ContentValues values = new ContentValues();
            values.put("name", group.getName());
            values.put("channelMap", formatGroupIdsMap(group));
            // The result of insert is ignored, so the method always returns true, and the group's
            // id field is not updated with the new row id.
            DeviceDatabase.getInstance().getDatabase().insert("groups", "", values);
            return true;
        }
    }

    /**
     * 创建组
     *
     * @Title: createGroup
     */
    public boolean createGroup(DeviceGroup group, List<Integer> cameraIdList, Context context, String account) {
        synchronized (DeviceDatabase.getInstance()) {
        // Because insertGroup always returns true, this branch always runs. The id from
        // getSequence must be set before setGroupChannels, because updateGroup matches the row by
        // id. A result of -1 skips the channel step, leaving only the row written by the first
        // insert.
        if (insertGroup(group)) {
            int groupId = DeviceDatabase.getInstance().getSequence("groups");
            if (groupId != -1) {
                group.setId(groupId);
                setGroupChannels(group, cameraIdList, context, account);
            }
            return true;
        }
        return false;
        }
    }

    /**
     * 监测组名是否重复
     *
     * @return true为可用，false为不可用
     * @Title: isNameAvailable
     */
    public boolean isNameAvailable(String name) {
        synchronized (DeviceDatabase.getInstance()) {
            String sql = "SELECT id FROM groups WHERE name = ?";
            Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, new String[]{name});
            // Returns true only when no row has the name. The match is exact and passed as a bound
            // parameter.
            boolean result = cursor.getCount() > 0 ? false : true;
            cursor.close();
            return result;
        }
    }

    /**
     * 保存组中监控点
     *
     * @Title: setGroupChannels
     */
    public void setGroupChannels(DeviceGroup group, List<Integer> cameraIdList, Context context, String account) {
        synchronized (DeviceDatabase.getInstance()) {
            // New ids are added to the map that is already there, which is not cleared first. They
            // are resolved the same way as in loadChannels, so an id that cannot be resolved is
            // silently left out of the stored list.
            for (int i = 0; i < cameraIdList.size(); i++) {
                int channelId = cameraIdList.get(i);
                if (channelId >= 1000000) {// 1000000 及以上为云端通道
                    ChannelEntity mConstChannel = ChannelDao.getInstance(context, account).getChannelEntityById(channelId - 1000000);
                    if (mConstChannel != null) {
                        DeviceEntity mConstDevice = DeviceDao.getInstance(context, account).getDeviceBySN(mConstChannel.getDeviceSN());
                        if (mConstDevice != null) {
                            String name = mConstDevice.getDeviceName() + " - " + mConstChannel.getName();
                            group.getChannelMap().put(channelId, name);
                        }
                    }
                } else {// 本地数据库中的通道
                    String sql = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = " + channelId;
                    Cursor cursor = DeviceDatabase.getInstance().getDatabase().rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(1) + " - " + cursor.getString(0);
                        group.getChannelMap().put(channelId, name);
                    }
                    cursor.close();
                }
            }
            // Saves the merged map, so the database row ends up with the existing ids plus the
            // resolved new ones.
            updateGroup(group);
        }
    }


    /**
     * 更新组信息
     *
     * @Title: updateGroup
     */
    public boolean updateGroup(DeviceGroup group) {
        synchronized (DeviceDatabase.getInstance()) {
            ContentValues values = new ContentValues();
            values.put("name", group.getName());
            values.put("channelMap", formatGroupIdsMap(group));
            // Matches the row by the group's current id. With an id that has no row, nothing
            // changes, yet the method still returns true.
            DeviceDatabase.getInstance().getDatabase().update("groups", values, "id=?", new String[]{String.valueOf(group.getId())});
            return true;
        }
    }


}
