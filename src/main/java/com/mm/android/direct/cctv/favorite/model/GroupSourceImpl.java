/*
 * Loads every device group stored for the current account, reading them from GroupDao again on
 * each call.
 */
package com.mm.android.direct.cctv.favorite.model;

import android.content.Context;

import com.mm.android.session.AppSession;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;

import java.util.List;

public class GroupSourceImpl implements GroupSource {

    private Context context;

    public GroupSourceImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<DeviceGroup> loadGroups() {
        return GroupDao.getInstance().getAllGroups(context, AppSession.getAccountService().getUsername(3));
    }
}
