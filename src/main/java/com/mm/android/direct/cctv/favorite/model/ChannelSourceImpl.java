/*
 * Supplies the saved channels of one favorite group and removes them. loadChannels reads the group
 * id from the intent and calls fetchChannels. fetchChannels reloads the group for the current
 * account and turns each map entry into a FavoriteGroup. removeChannel and getGroup work on the
 * group from the last fetch.
 */
package com.mm.android.direct.cctv.favorite.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.favorite.entity.FavoriteGroup;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelSourceImpl implements ChannelSource {

    private Context context;

    private int groupId;

    private DeviceGroup group;

    public ChannelSourceImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<FavoriteGroup> fetchChannels() {
        String mAuthorizedNo = AppSession.getCloudAccountService().getAccessToken();
        // The group is read from the store on every call; when it is not found, an empty list is
        // returned.
        group = GroupDao.getInstance().getGroupById(groupId, context, AppSession.getAccountService().getUsername(3));
        List<FavoriteGroup> favorites = new ArrayList<>();
        favorites.clear();
        if (group != null) {
            for (Map.Entry<Integer, String> entry : group.getChannelMap().entrySet()) {
                // cloud channels are skipped when no cloud account is logged in
                if (entry.getKey() >= 1000000 && TextUtils.isEmpty(mAuthorizedNo)) {
                    continue;
                }
                favorites.add(new FavoriteGroup(entry.getKey(), entry.getValue()));
            }
        }
        return favorites;
    }

    @Override
    public void removeChannel(int id) {
        // Removes the entry by channel id, which is the map key, then persists the group.
        group.getChannelMap().remove(id);
        GroupDao.getInstance().updateGroup(group);
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public DeviceGroup getGroup() {
        return group;
    }

    @Override
    public List<FavoriteGroup> loadChannels(Intent intent) {
        // The group id comes from the gruopId extra and defaults to 1.
        groupId = intent.getIntExtra("gruopId", 1);
        return fetchChannels();
    }
}
