/*
 * Builds the groups of the cloud storage grid for the signed-in user. It loads that user's device
 * list from DeviceDao, then fetches each device's channels from ChannelDao by serial. The result
 * holds one ChannelGroupItem per device, in the order the DAO returns them.
 */
package com.mm.android.direct.cloud.storage.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.storage.bean.ChannelGroupItem;
import com.mm.android.direct.cloud.storage.contract.CloudStorageContract;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.session.AppSession;

import java.util.ArrayList;
import java.util.List;

/** Reads the account's cloud devices and their channels from the cloud database. */
public class CloudStoragePresenterImpl<T extends CloudStorageContract.CloudStorageView> extends BasePresenter<T>
        implements CloudStorageContract.CloudStoragePresenter {
    private final Context context;

    public CloudStoragePresenterImpl(T view) {
        super(view);
        // The view must be a support Fragment, or this cast throws ClassCastException. Its
        // activity is captured once here and used as the context for both DAOs.
        this.context = ((Fragment) view).getActivity();
    }

    @Override
    public ArrayList<ChannelGroupItem> getChannelGroups(String module) {
        String user = AppSession.getUserProvider().getUsername(3);
        DeviceDao deviceDao = DeviceDao.getInstance(context, user);
        // Only the exact string "door" selects the door devices; any other module value, null
        // included, gives getDeviceList's devices.
        List<DeviceEntity> devices = "door".equals(module) ? deviceDao.getDoorDeviceList() : deviceDao.getDeviceList();
        ChannelDao channelDao = ChannelDao.getInstance(context, user);
        ArrayList<ChannelGroupItem> groups = new ArrayList<ChannelGroupItem>();
        for (DeviceEntity device : devices) {
            groups.add(new ChannelGroupItem(device, channelDao.getChannelListBySN(device.getSN())));
        }
        return groups;
    }
}
