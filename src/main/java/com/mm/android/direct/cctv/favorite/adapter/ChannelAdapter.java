/*
 * Shows the channels saved in a favorite group, one row per entry, with the device name, the
 * channel name and a cloud icon. Each bind resolves the names from the entry id. Cloud ids go to
 * the account's cloud channel and device tables, and lower ids go to the local channel and device
 * stores.
 */
package com.mm.android.direct.cctv.favorite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.favorite.entity.FavoriteGroup;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;

public class ChannelAdapter extends CommonAdapter<FavoriteGroup> {

    protected Context context;

    public ChannelAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }

    // ids from 1000000 upward belong to cloud channels, the rest to local ones
    private String[] resolveNames(int deviceId) {
        // Index 0 holds the device name and index 1 the channel name; either one stays null when
        // its lookup finds nothing.
        String[] names = new String[2];
        if (deviceId >= 1000000) {
            // Example: id 1000042 is looked up as cloud channel 42, and its device is then found
            // by the channel's serial number.
            ChannelEntity channelEntity = ChannelDao.getInstance(context, AppSession.getAccountService().getUsername(3)).getChannelEntityById(deviceId - 1000000);
            if (channelEntity != null) {
                names[1] = channelEntity.getName();
                DeviceEntity deviceEntity = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
                if (deviceEntity != null) {
                    names[0] = deviceEntity.getDeviceName();
                }
            }
        } else {
            PartStatus partStatus = ChannelDao2.getInstance().getChannelById(deviceId);
            DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(deviceId);
            if (deviceInfo != null) {
                names[0] = deviceInfo.getDeviceName();
            }
            if (partStatus != null) {
                // Local channels are labelled with their serial number, the same value
                // CameraSourceImpl uses as their row name.
                names[1] = partStatus.getSn();
            }
        }
        return names;
    }

    @Override
    public void convert(ViewHolder viewHolder, FavoriteGroup entity, int position, ViewGroup activityView) {
        TextView channelNameTx = (TextView) viewHolder.getView(R.id.channel_name);
        TextView deviceNameTx = (TextView) viewHolder.getView(R.id.dev_name);
        ImageView cloudIcon = (ImageView) viewHolder.getView(R.id.cloud_icon);
        viewHolder.getView(R.id.line).setVisibility(View.VISIBLE);
        // The store lookups run again on every bind of the row.
        String[] names = resolveNames(this.getItem(position).getId());
        deviceNameTx.setText(names[0]);
        channelNameTx.setText(names[1]);
        // The cloud icon is decided by the same 1000000 threshold that resolveNames uses.
        if (this.getItem(position).getId() >= 1000000) {
            cloudIcon.setVisibility(View.VISIBLE);
        } else {
            cloudIcon.setVisibility(View.GONE);
        }
    }
}
