/*
 * Supplies a list widget with one text row per DeviceInfo, showing the device's name. The whole
 * list is replaced through setDevices, and getCount reports zero until one is given. getView
 * reuses recycled rows through a holder stored in the view's tag, so each row looks up its
 * TextView only once.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;

public class AlarmDeviceAdapter extends BaseAdapter {

    private ArrayList<DeviceInfo> devices;
    private LayoutInflater inflater;

    public AlarmDeviceAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference and does not notify observers, so the caller must call
     * notifyDataSetChanged after setting or changing it.
     */
    public void setDevices(ArrayList<DeviceInfo> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        if (devices != null) {
            return devices.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (devices != null) {
            return devices.get(position);
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with a device when the list changes.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DescViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm_device_item, null);
            holder = new DescViewHolder();
            holder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
            convertView.setTag(holder);
        } else {
            holder = (DescViewHolder) convertView.getTag();
        }
        // getView is only called for positions below getCount, so a null list never reaches here.
        // The row text is the device's name.
        holder.descText.setText(devices.get(position).getDeviceName());
        return convertView;
    }

    class DescViewHolder {
        TextView descText;
    }


}
