/*
 * Builds the rows for picking cameras into a favorite group and saves the picks. loadCameras must
 * run first: it loads the group named in the intent, fills cameras with every label, device and
 * channel row, and returns only the top-level rows. toggleExpand then moves a device's channels
 * from cameras into the shown list or removes them, keeping a single top-level row open.
 * saveCameras writes the picked channels into the group's map and persists the group. Cloud device
 * and channel ids are offset by 1000000 so that they stay apart from local ids.
 */
package com.mm.android.direct.cctv.favorite.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.session.AppSession;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceGroup;
import com.mm.device.DeviceInfo;
import com.mm.device.GroupDao;
import com.mm.device.PartStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraSourceImpl implements CameraSource {

    private Context context;

    private int groupId;

    private DeviceGroup group;

    /**
     * Channel ids already saved in the group. This is empty when the group is not found.
     */
    private Map<Integer, String> favoriteMap = null;

    /**
     * Every row built by loadCameras, in display order; loadCameras appends to it, and
     * toggleExpand reads children from it.
     */
    private ArrayList<ListElement> cameras = new ArrayList<>();

    public CameraSourceImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<ListElement> getCameras() {
        return cameras;
    }

    @Override
    public List<ListElement> loadCameras(Intent intent) {
        // The group id comes from the groupId extra and defaults to 1.
        groupId = intent.getIntExtra("groupId", 1);
        group = GroupDao.getInstance().getGroupById(groupId, context, AppSession.getAccountService().getUsername(3));
        // load existing favorites
        if (group != null) {
            favoriteMap = group.getChannelMap();
        } else {
            favoriteMap = new HashMap<>();
        }
        ArrayList<ListElement> list = new ArrayList<>();
        // When a cloud account is needed, a label row with the cloud device string heads the cloud
        // section, and a matching local label heads the local section below.
        if (OEMMoudle.instance().isNeedCloudAccount()) {
            ListElement parentCamera = new ListElement(-4, -1, context.getString(R.string.cloud_device), false, true, -2, null, 0, false, 1, 0, -1);
            cameras.add(parentCamera);
            list.add(parentCamera);
        }
        // Cloud devices are listed only when a cloud access token is present.
        if (!TextUtils.isEmpty(AppSession.getCloudAccountService().getAccessToken())) {
            // load cloud devices
            List<DeviceEntity> deviceEntities = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3)).getDeviceList();
            for (DeviceEntity deviceEntity : deviceEntities) {
                // Device rows go into both lists, while channel rows go only into cameras and
                // appear once their device is expanded.
                ListElement camera = new ListElement(deviceEntity.getId()+1000000, -1, deviceEntity.getDeviceName(), false, true, -5, null, 0, false, 1, 0, -1);
                cameras.add(camera);
                list.add(camera);
                // channels of the cloud device
                List<ChannelEntity> channelList = ChannelDao.getInstance(context, AppSession.getAccountService().getUsername(3)).getChannelListBySN(deviceEntity.getSN());
                List<ListElement> children = new ArrayList<>();
                int cloudFavoriteNum = 0;
                for (ChannelEntity channel: channelList) {
                    // Channels already in the group's map are built as saved (1 rather than 0),
                    // which the picking adapter shows as saved and ignores on click.
                    boolean selected = favoriteMap.containsKey(channel.getId()+1000000);
                    if (selected) {
                        cloudFavoriteNum++;
                    }
                    ListElement cameraEntity = new ListElement(channel.getId()+1000000,channel.getNum(),channel.getName(),true,false,deviceEntity.getId()+1000000,deviceEntity.getDeviceName(),1,false,1,selected?1:0,-1);
                    children.add(cameraEntity);
                }
                // Example: a device with 4 channels, all 4 already in the group, is marked 1 and
                // cannot be picked; with 3 saved it stays 0.
                cameras.addAll(children);
                // the device is not selectable if selected cameras reach the device total channel max
                camera.setFavorite(cloudFavoriteNum >= deviceEntity.getChannelCount() ? 1 : 0);
            }
        }
        if (OEMMoudle.instance().isNeedCloudAccount()) {
            ListElement localParentCamera = new ListElement(-4, -1, context.getString(R.string.local_device), false, true, -2, null, 0, false, 1, 0, -1);
            cameras.add(localParentCamera);
            list.add(localParentCamera);
        }
        // load local devices
        List<DeviceInfo> localDevices = DeviceDao2.getInstance().getDevicesByType(0);
        for (DeviceInfo deviceInfo : localDevices) {
            // Local rows use the device id and the part type directly, with no offset; the part
            // type is also the key checked in the favorite map.
            ListElement camera = new ListElement(deviceInfo.getId(), -1, deviceInfo.getDeviceName(), false, true, -1, null, 0, false, 1, 0, -1);
            list.add(camera);
            cameras.add(camera);
            // channels of the device
            List<PartStatus> partStatusList = ChannelDao2.getInstance().getChannels(deviceInfo.getId());
            List<ListElement> candidates = new ArrayList<>();
            int localFavoriteNum = 0;
            for (PartStatus partItem : partStatusList) {
                boolean selected = favoriteMap.containsKey(partItem.getPartType());
                if (selected) {
                    localFavoriteNum++;
                }
                ListElement cameraEntity = new ListElement(partItem.getPartType(), partItem.getZone(), partItem.getSn(), true, false, deviceInfo.getId(), deviceInfo.getDeviceName(), 1, false, 1, selected?1:0, -1);
                // previewNum carries the bind state, and the picking adapter's
                // isAllChannelsSelected reads it.
                cameraEntity.setPreviewNum(partItem.getBindState());
                switch (partItem.getBindState()) {
                    // channels with -1 are appended after the others
                    case -1:
                        candidates.add(cameraEntity);
                        break;
                    default:
                        cameraEntity.setPreviewNum(partItem.getBindState());
                        cameras.add(cameraEntity);
                }
            }
            cameras.addAll(candidates);
            // Example with a play number of 4 and 4 saved channels: an enabled device stays 0 and
            // can still be picked, while a disabled one becomes 1.
            if (deviceInfo.isEnabled()) {
                camera.setFavorite((localFavoriteNum > deviceInfo.getPlayNum()) ? 1 : 0);
            } else {
                camera.setFavorite((localFavoriteNum >= deviceInfo.getPlayNum()) ? 1 : 0);
            }
        }
        // Only label and device rows are returned, so the shown list starts without channel rows.
        return list;
    }

    /**
     * Edits and returns the same list it was given. The first expanded row is remembered before
     * any change, so that after the toggle a different top-level row left open can be collapsed.
     */
    @Override
    public List<ListElement> toggleExpand(List<ListElement> oldListData, int position) {
        List<ListElement> listData = oldListData;
        ListElement oldExpanded = null;
        for (ListElement element : listData) {
            if (element.isExpanded()) {
                oldExpanded = element;
                break;
            }
        }
        ListElement current = listData.get(position);
        if (current.isHasChild()) {
            if (current.isExpanded()) {
                // 2 Collapse
                current.setExpanded(false);
                // Remove all children
                ArrayList<ListElement> childsList = new ArrayList<>();
                // Children are the rows right after the device that have a higher level; the scan
                // stops at the first row at the device's level or above.
                for (int i = position + 1; i < listData.size(); i++) {
                    if (current.getLevel() >= listData.get(i).getLevel()) {
                        break;
                    }
                    childsList.add(listData.get(i));
                }
                listData.removeAll(childsList);
            } else {
                // 2 Expand
                current.setExpanded(true);
                int nextLevel = current.getLevel() + 1;
                // Walking cameras backwards and inserting each child at position+1 keeps the
                // children in their original order. Example: children A and B are met as B then A,
                // and A is inserted last, ahead of B.
                for (int i = cameras.size()-1; i > 0; i--) {
                    if (current.getId() == cameras.get(i).getParent()) {
                        // Children get the device level plus one, which the collapse scans rely
                        // on.
                        cameras.get(i).setLevel(nextLevel);
                        cameras.get(i).setExpanded(false);
                        listData.add(position + 1, cameras.get(i));
                    }
                }
            }
        }
        // This applies only to two distinct top-level rows, so opening one device closes the
        // other; expanding a channel row never triggers it.
        if (null != oldExpanded && oldExpanded.isExpanded() && !oldExpanded.isHasParent() && !current.isHasParent() && oldExpanded != current) {
            oldExpanded.setExpanded(false);
            // The index is looked up again because inserting or removing the current row's
            // children may have moved the old row.
            int idx = listData.indexOf(oldExpanded);
            // Remove all children
            ArrayList<ListElement> childsList = new ArrayList<>();
            for (int i = idx + 1; i < listData.size(); i++) {
                if (oldExpanded.getLevel() >= listData.get(i).getLevel()) {
                    break;
                }
                childsList.add(listData.get(i));
            }
            listData.removeAll(childsList);
        }
        return listData;
    }

    /**
     * Requires loadCameras to have found the group. Rows with children are skipped, and a channel
     * id already in the map gets its value replaced.
     */
    @Override
    public void saveCameras(List<ListElement> selectedList) {
        // the channel name and its device name are combined together as the map value
        for (int i = 0, size = selectedList.size(); i < size; i++) {
            ListElement cameraEntity = selectedList.get(i);
            if (!cameraEntity.isHasChild()) {
                group.getChannelMap().put(cameraEntity.getId(), cameraEntity.getName() + "-" + cameraEntity.getParentName());
            }
        }
        // Persists the whole group, including the entries just added.
        GroupDao.getInstance().updateGroup(group);
    }

    @Override
    public DeviceGroup getGroup() {
        return group;
    }
}
