/*
 * Data source for a group's saved channels: it loads them from an intent, fetches them again,
 * removes one by id, and reports the group and its id.
 */
package com.mm.android.direct.cctv.favorite.model;

import android.content.Intent;

import com.mm.android.direct.cctv.favorite.entity.FavoriteGroup;
import com.mm.device.DeviceGroup;

import java.util.List;

public interface ChannelSource {

    List<FavoriteGroup> fetchChannels();

    void removeChannel(int id);

    int getGroupId();

    DeviceGroup getGroup();

    List<FavoriteGroup> loadChannels(Intent intent);
}
