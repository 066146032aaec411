/*
 * Feeds an ExpandableListView with alarm areas as groups and each area's zones as children, read
 * from a caller-supplied WiredArea list. Each row is inflated fresh and filled by bindGroupView or
 * bindChildView. These methods also set tap handlers that open the area or zone configuration
 * screen, passing the device info and the tapped item as Serializable extras. updateData swaps the
 * list and device info without calling notifyDataSetChanged, so triggering a redraw is up to the
 * caller.
 */
package com.mm.android.direct.alarm.wired.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.alarm.wired.activity.ModifyAreaConfigActivity;
import com.mm.android.direct.alarm.wired.activity.ModifyZoneConfigActivity;
import com.mm.android.direct.alarm.wired.model.WiredArea;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WiredAreaAdapter extends BaseExpandableListAdapter {

    /**
     * View and widget fields are overwritten on every bind and point at the last row bound, so
     * they only hold meaning inside the bind method that just set them.
     */
    private View itemView;
    private RelativeLayout rlContainer, rlExpand;
    private TextView tvAreaName, tvAreaInfo, tvArmingState,
            childZoneName, childZoneState, childZoneBypassState, childZoneIpc;
    private ImageView ivExpand, ivPageArrow;
    private DeviceInfo alarmBoxInfo;
    /**
     * The constructor replaces this empty list with the caller's list by reference, so later
     * changes the caller makes to that list appear on the next redraw.
     */
    private List<WiredArea> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private ExpandableListView expandableListView;
    private View parentDashedView;

    /**
     * context both inflates rows and starts the configuration activities. A non-Activity context
     * would need FLAG_ACTIVITY_NEW_TASK for startActivity.
     */
    public WiredAreaAdapter(Context context, List<WiredArea> items,
                            ExpandableListView listview, DeviceInfo alarmBoxInfo) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.expandableListView = listview;
        this.alarmBoxInfo = alarmBoxInfo;
    }

    public List<WiredArea> getItems() {
        return this.items;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects positions in range and a non-null zone list for the group. It returns null only
        // when items is null or the stored zone itself is null.
        if (items != null && items.get(groupPosition).getZones().get(childPosition) != null) {
            return items.get(groupPosition).getZones().get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions; since hasStableIds returns false, the list does not depend on
        // them staying the same across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ArrayList<WiredArea.WiredZone> wiredZones = items.get(groupPosition).getZones();
        // A new row is inflated on every call instead of reusing convertView, so binding always
        // starts from the layout's default state.
        itemView = inflater.inflate(R.layout.recycleview_item_child, parent, false);
        bindChildView(itemView, wiredZones, childPosition);
        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose zone list is null reports zero children, so it appears as an area with
        // nothing to expand.
        if (items != null && items.get(groupPosition).getZones() != null) {
            return items.get(groupPosition).getZones().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The null branch covers a null list or a null entry; positions are still expected to be
        // in range for items.get.
        if (items != null && items.get(groupPosition) != null) {
            return items.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, which lets the adapter exist before any data is set.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final WiredArea wiredArea = items.get(groupPosition);
        itemView = inflater.inflate(R.layout.recycleview_item_parent, parent, false);
        bindGroupView(itemView, wiredArea, isExpanded, groupPosition);
        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Maps the area's arming state to label text. 1 and 5 both give arming_total, 2 gives
     * arming_P1, 3 arming_P2, 4 arming_P and 6 arming_disarm. 0 or any other value gives an empty
     * string, leaving the label blank.
     */
    private String getArmingStateText(int armingState) {
        switch (armingState) {
            case 0:
                return "";
            case 1:
                return context.getString(R.string.arming_total);
            case 5:
                return context.getString(R.string.arming_total);
            case 2:
                return context.getString(R.string.arming_P1);
            case 3:
                return context.getString(R.string.arming_P2);
            case 4:
                return context.getString(R.string.arming_P);
            case 6:
                return context.getString(R.string.arming_disarm);
            default:
                return "";
        }
    }

    public void bindGroupView(View itemView, final WiredArea wiredArea, boolean isExpanded, final int groupPosition) {
        rlContainer = (RelativeLayout) itemView.findViewById(R.id.container);
        rlExpand = (RelativeLayout) itemView.findViewById(R.id.expand_rl);
        ivExpand = (ImageView) itemView.findViewById(R.id.expand);
        parentDashedView = itemView.findViewById(R.id.parent_dashed_view);
        tvAreaName = (TextView) itemView.findViewById(R.id.area_name);
        tvAreaInfo = (TextView) itemView.findViewById(R.id.area_info);
        tvArmingState = (TextView) itemView.findViewById(R.id.arming_state);
        // The icon's layout params are read and set back unchanged, which reapplies the existing
        // layout to the view.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivExpand.getLayoutParams();
        ivExpand.setLayoutParams(lp);
        tvAreaName.setText(wiredArea.getName());
        // Built from the count plus a fixed English suffix, so 3 open zones shows as "3 zone
        // open"; the suffix is not a string resource and does not follow the device language.
        tvAreaInfo.setText(String.valueOf(wiredArea.getOpenZoneCount()) + " " + "zone open");
        tvArmingState.setText(getArmingStateText(wiredArea.getArmingState()));
        //进入该区域的布撤防配置界面
        tvArmingState.setOnClickListener(new View.OnClickListener() { //进入modify_area_config
            @Override
            public void onClick(View v) {
                // The keys "alarmBoxInfo" and "dataBean" must match what ModifyAreaConfigActivity
                // reads. WiredArea must be Serializable for putSerializable to accept it.
                Intent intent = new Intent(context, ModifyAreaConfigActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmBoxInfo", alarmBoxInfo);
                bundle.putSerializable("dataBean", wiredArea);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Both branches set rotation and image, so the indicator follows isExpanded: expanded
        // gives rotation 180 with the open icon, collapsed gives rotation 0 with the plain
        // indicator.
        if (isExpanded) {
            ivExpand.setRotation(180);
            ivExpand.setImageResource(R.drawable.cameralist_downopen_select);
        } else {
            ivExpand.setRotation(0);
            ivExpand.setImageResource(R.drawable.listitem_indector);

        }
    }

    public void bindChildView(View itemView, final List<WiredArea.WiredZone> wiredZones, final int childPosition) {
        childZoneName = (TextView) itemView.findViewById(R.id.child_zone_name);
        childZoneState = (TextView) itemView.findViewById(R.id.child_zone_state);
        childZoneBypassState = (TextView) itemView.findViewById(R.id.child_zone_bypass_state);
        childZoneIpc = (TextView) itemView.findViewById(R.id.child_zone_ipc);
        ivPageArrow = (ImageView) itemView.findViewById(R.id.page_arrow);

        // With a null list the three text views keep their layout defaults and only the arrow
        // listener is set.
        if (wiredZones != null) {
            childZoneName.setText(wiredZones.get(childPosition).getName());
            childZoneState.setText(wiredZones.get(childPosition).getState());
            childZoneBypassState.setText(wiredZones.get(childPosition).getBypassState());
            // A null or empty linked-camera name falls back to the no_linked_ipc string, so the
            // row never shows a blank camera field.
            if (wiredZones.get(childPosition).getLinkedIpc() != null
                    && !wiredZones.get(childPosition).getLinkedIpc().equals("")) {
                childZoneIpc.setText(wiredZones.get(childPosition).getLinkedIpc());
            } else {
                childZoneIpc.setText(context.getResources().getText(R.string.no_linked_ipc));
            }
        }

        ivPageArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ModifyZoneConfigActivity.class);
                Bundle bundle = new Bundle();
                // The cast is needed because the element type is WiredZone. The zone must be
                // Serializable at runtime, or the cast throws ClassCastException when the arrow is
                // tapped.
                bundle.putSerializable("dataBean", (Serializable) wiredZones.get(childPosition));
                bundle.putSerializable("alarmBoxInfo", alarmBoxInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Listeners read the alarmBoxInfo field when tapped, so they pick up the new device info at
     * once. The area or zone they send stays the one captured at bind time until the rows are
     * bound again.
     */
    public void updateData(List<WiredArea> areas, DeviceInfo alarmBoxInfo) {//用来刷新数据
        this.items = areas;
        this.alarmBoxInfo = alarmBoxInfo;
    }
}
