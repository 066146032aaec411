/*
 * Adapts a list of cities to rows that show each city's time zone in parentheses before its name.
 * A select icon is visible only on the row at the selected index. The index starts at 0,
 * setSelectedIndex changes it, and getSelectedItem returns the city at it. Rows reuse recycled
 * views through a ViewHolder kept in the view tag.
 */
package com.mm.android.direct.cloud.devicemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cloud.helper.RegionList;
import com.mm.android.direct.qseeplus.R;

import java.util.List;

public class TimeZoneAdapter extends BaseAdapter
{
    private Context context;
    private List<RegionList.CityItem> zones;
    private int selectedIndex = 0;
    
    public TimeZoneAdapter(Context context, List<RegionList.CityItem> zones)
    {
        this.context = context;
        this.zones = zones;
    }
    
    /**
     * Reads at the current index with List.get, so an empty list or an index outside it throws.
     */
    public RegionList.CityItem getSelectedItem()
    {
        return zones.get(selectedIndex);
    }
    
    /**
     * Does not redraw any rows, so the list shows the new marker only after the adapter is
     * refreshed.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }
    
    public int getCount()
    {
        return zones.size();
    }
    
    public Object getItem(int position)
    {
        return zones.get(position);
    }
    
    /**
     * The position doubles as the id, so ids shift if the list changes.
     */
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A new row is inflated, and its child views cached in a holder, only when there is no
        // recycled view to reuse.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.device_settings_timezone_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.time_zone_name);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.time_zone_select);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // For a zone of "GMT+08:00" and a name of "Beijing", the row reads "(GMT+08:00)Beijing".
        viewHolder.nameText.setText("(" + zones.get(position).getTimeZone() + ")" + zones.get(position).getName());
        // Visibility is set in both branches because a recycled row may still show the icon from
        // its earlier position.
        if (position == selectedIndex)
        {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    static class ViewHolder
    {
        TextView nameText;
        ImageView selectIcon;
    }
}
