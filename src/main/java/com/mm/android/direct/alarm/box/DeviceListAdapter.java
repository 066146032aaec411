/*
 * Lists alarm parts by name, each with a switch that shows and edits the scene-mask bit chosen by
 * the SceneMode given to updateDevices. Row views are inflated once and reused through the nested
 * holder stored in the view tag. Tapping a switch flips its selected state and writes the
 * recomputed mask straight back into the AlarmPart in the list, so getDevices returns the edited
 * parts. updateDevices has to run before the list is drawn, because getCount reads the list
 * without a null check.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper.SceneMode;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmPart;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    Context context;

    ArrayList<AlarmPart> devices;

    private LayoutInflater inflater;

    SceneMode switchListener;

    public DeviceListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public ArrayList<AlarmPart> getDevices() {
        return devices;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0. The same scene mode is then used by
     * every row until the next call.
     */
    public void updateDevices(ArrayList<AlarmPart> devices, SceneMode switchListener) {
        this.devices = devices;
        if (this.devices == null) {
            this.devices = new ArrayList<AlarmPart>();
        }

        this.switchListener = switchListener;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.device_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.device_item_desc);
            holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);

            // Sizes the arrow to its image and insets it by the control padding. This is done only
            // at inflation, because reused views keep these params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.arrow.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.control_view_padding);
            holder.arrow.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.desc.setText(devices.get(position).getName());
        holder.arrow.setImageResource(R.drawable.common_body_switch);
        // The switch starts from the part's stored mask for the current scene mode, so a reused
        // row shows its own part's state.
        holder.arrow.setSelected(AlarmBoxHelper.isSceneBitSet(switchListener, devices.get(position)));
        holder.icon.setVisibility(View.GONE);

        // The listener is replaced on every bind, so a reused row always acts on its current
        // position and part.
        final ViewHolder clicked = holder;
        holder.arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // toggle the switch and store the updated scene mask on the part
                clicked.arrow.setSelected(!clicked.arrow.isSelected());
                // The mask is computed from the state just toggled, so two taps set the bit and
                // then clear it again.
                devices.get(position).setSceneMask(
                        AlarmBoxHelper.updateSceneMask(switchListener, devices.get(position), clicked.arrow.isSelected()));

            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView desc;

        ImageView arrow;

        ImageView icon;
    }
}
