/*
 * Shows the stored devices of type 2 as rows. Each row has a name, an icon, a fold arrow and a
 * hidden action strip with edit, config and delete buttons. loadDevices and filterDevices refill
 * the list from DeviceDao2 and notify the list view. getView then binds each row from the devices
 * list and from expandedMap, which records for each position whether its actions are open. Tapping
 * a row's top area opens or closes its actions, and button taps go to BoxActionListener. With no
 * listener, rows never open and a tap starts AlarmActivity instead.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoxManagerAdapter extends BaseAdapter {
    Context context;
    ArrayList<ChannelGroup> devices;
    /**
     * Open state is kept by row position, not by device. Entries are added on load but never
     * removed, so a position keeps its state across reloads and searches.
     */
    HashMap<Integer, Boolean> expandedMap;
    private LayoutInflater inflater;
    /**
     * expandedPosition is the last row opened by a tap, and it stays -1 until the first one. It is
     * used to close that row when another row opens.
     */
    int backgroundRes, expandedPosition = -1;
    BoxActionListener listener;
    ListView listView; 

    public BoxManagerAdapter(Context context, BoxActionListener listener, ListView listView) {
        super();
        this.context = context;
        this.devices = new ArrayList<ChannelGroup>();
        this.inflater = LayoutInflater.from(context);
        this.backgroundRes = R.drawable.alarmboxmanager_bg;
        this.listener = listener;
        this.listView = listView;
        this.expandedMap = new HashMap<Integer, Boolean>();
    }

    /**
     * Replaces the rows with devices whose name matches keyword, using the same type value 2 as
     * loadDevices. The local list shadows the devices field, so the loop reads the search result
     * and writes this.devices.
     */
    public void filterDevices(String keyword) {
        this.devices.clear();
        int ix = 0;
        List<DeviceInfo> devices = DeviceDao2.getInstance().searchDevicesByName(keyword, 2);
        if (null != devices) {
            for (DeviceInfo device : devices) {
                this.devices.add((ChannelGroup) device);
                // Only missing keys are set. For example, an open row at index 3 stays open when
                // the next search also has a row at index 3, whatever device that row now holds.
                if (!expandedMap.containsKey(ix)) {
                    expandedMap.put(ix, false);
                }
                ix ++;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers get the device through getItem with the position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        // Child views are looked up once per inflated row view. Recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.alarmbox_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.alarmbox_icon);
            holder.desc = (TextView) view.findViewById(R.id.alarmbox_item_desc);
            holder.arrow = (ImageView) view.findViewById(R.id.alarmbox_arrow);
            holder.topContent = view.findViewById(R.id.top_content);
            holder.actionContent = view.findViewById(R.id.action_content);
            holder.editButton = view.findViewById(R.id.alarmbox_edit);
            holder.configButton = view.findViewById(R.id.alarmbox_config);
            holder.deleteButton = view.findViewById(R.id.alarmbox_delete);
            view.setBackgroundResource(R.color.colour_title_background_n);
            holder.divider = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.desc.setText(devices.get(position).getName());
        holder.icon.setImageResource(backgroundRes);
        // The unboxed lookup relies on a map entry for every position, which loadDevices and
        // filterDevices add while filling the list.
        if (!expandedMap.get(position)) {
            holder.actionContent.setVisibility(View.GONE);
            holder.arrow.setImageResource(R.drawable.cameralist_body_dividefold_h);
        } else {
            holder.actionContent.setVisibility(View.VISIBLE);
            holder.arrow.setImageResource(R.drawable.cameralist_body_divideunfold_h);
        }

        // The last row hides its divider, so a list of 4 rows shows dividers under rows 0 to 2
        // only.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // These final copies let the click listener change this bound row view directly, without a
        // redraw of the list.
        final ViewHolder capturedHolder = holder;
        final View capturedView = view;
        holder.topContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // The current visibility decides the branch, so the map and the view only stay
                    // in step while every change here updates both of them.
                    if (capturedHolder.actionContent.getVisibility() == View.GONE) {
                        listener.onItemExpanded();
                        capturedHolder.actionContent.setVisibility(View.VISIBLE);
                        capturedHolder.arrow.setImageResource(R.drawable.cameralist_body_divideunfold_h);
                        // Only one row stays open. The previously opened position is marked closed
                        // and the list redrawn, so its view is rebound folded.
                        if (expandedPosition != -1) {
                            expandedMap.put(expandedPosition, false);
                            notifyDataSetChanged();
                        }
                        expandedPosition = position;
                        expandedMap.put(position, true);
                        // Posted so it runs after layout, once the bottom includes the opened
                        // actions. With bottom 900, list bottom 800 and actions 120 high, it
                        // scrolls 100 over 50 ms.
                        capturedHolder.actionContent.post(new Runnable() {

                            @Override
                            public void run() {
                                int bottom = capturedView.getBottom();
                                if (bottom > listView.getBottom()) {
                                    listView.smoothScrollBy(bottom - listView.getBottom(), 50);
                                }
                            }
                        });

                    } else {
                        capturedHolder.actionContent.setVisibility(View.GONE);
                        capturedHolder.arrow.setImageResource(R.drawable.cameralist_body_dividefold_h);
                        expandedMap.put(position, false);
                    }
                } else {
                    // Without a listener there are no actions to show, and the row tap opens the
                    // alarm screen for that device.
                    startAlarmActivity(devices.get(position).getId());
                }
            }
        });
        // Button listeners are set on every bind because a recycled view now stands for a
        // different position.
        if (null != listener) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onDelete(position);
                    // The entry is reset as soon as the delete dialog opens, even if the delete
                    // is then cancelled.
                    expandedMap.put(position, false);
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onEdit(position);
                }
            });
            holder.configButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onConfig(position);
                }
            });
        } else {
            holder.arrow.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The new-task flag lets the adapter's context start the activity even when that context is
     * not an Activity. AlarmActivity receives the device id under box_id.
     */
    private void startAlarmActivity(int id) {
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        b.putInt("box_id", id);
        it.putExtras(b);
        it.setClass(context, AlarmActivity.class);
        context.startActivity(it);
    }
    
    /**
     * Reloads every decrypted device of type 2. Open states already in the map are kept by index,
     * as in filterDevices.
     */
    protected void loadDevices() {
        devices.clear();
        int ix = 0;
        List<DeviceInfo> list = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
        if (null != list) {
            for (DeviceInfo device : list) {
                devices.add((ChannelGroup) device);
                if (!expandedMap.containsKey(ix)) {
                    expandedMap.put(ix, false);
                }
                ix ++;
            }
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView icon, arrow;
        TextView desc;
        View topContent, actionContent, editButton, configButton, deleteButton, divider;
    }

    /**
     * The host implements these callbacks. Each position is an index into the adapter's current,
     * possibly filtered, devices list, so it can be passed to getItem.
     */
    public interface BoxActionListener {
        void onDelete(int position);

        void onEdit(int position);

        void onConfig(int position);
        
        void onItemExpanded();
    }

}
