/*
 * Backs a two-level expandable list in which each group row shows a DeviceInfo name and each child
 * row shows the serial of a PartStatus. The child comes from the children list at the same group
 * index. Rows are built with ViewHolder.obtain using the group and child layout ids passed to the
 * constructor. One selected (group, child) pair, set at construction or through setSelected,
 * decides which child row shows its right-hand icon, and every other child row hides it. The count
 * methods handle null or short lists, but getGroup and getChild index the lists directly.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.ViewHolder;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;

import java.util.List;

public class ChannelExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;

    /**
     * Parallel to children: children.get(i) holds the parts listed under groups.get(i).
     */
    private List<DeviceInfo> groups;

    private List<List<PartStatus>> children;

    private int groupLayoutId;

    private int childLayoutId;

    /**
     * -1 marks no selection, since list positions start at 0 and can never match it.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;

    public ChannelExpandableAdapter(Context context, int groupLayoutId, int childLayoutId,
            List<DeviceInfo> groups, List<List<PartStatus>> children, int selectedGroup, int selectedChild) {
        this.context = context;
        this.groupLayoutId = groupLayoutId;
        this.childLayoutId = childLayoutId;
        this.groups = groups;
        this.children = children;
        this.selectedGroup = selectedGroup;
        this.selectedChild = selectedChild;

    }

    /**
     * Only stores the pair and does not notify the list, so rows already on screen keep their icon
     * state until they are redrawn.
     */
    public void setSelected(int selectedGroup, int selectedChild) {
        this.selectedGroup = selectedGroup;
        this.selectedChild = selectedChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position doubles as its id, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // The child layout must contain item_title, item_left_icon, item_right_icon and
        // link_list_line, because each one is looked up and used without a null check.
        ViewHolder holder = ViewHolder.obtain(childLayoutId, convertView, context, parent);
        ((TextView) holder.findView(R.id.item_title))
                .setText(((PartStatus) getChild(groupPosition, childPosition)).getSn());
        ((ImageView) holder.findView(R.id.item_left_icon)).setBackgroundResource(R.drawable.common_list_channel_n);
        // 获取右边图片控件
        ImageView rightImg = (ImageView) holder.findView(R.id.item_right_icon);

        View split = holder.findView(R.id.link_list_line);
        split.setBackgroundResource(R.drawable.list_item_divider_18dp);

        // Both indexes must match. For example, selection (1, 0) marks only the first child of
        // group 1, not the first child of group 0. Visibility is set on every bind, so a reused
        // view never keeps an old mark.
        rightImg.setVisibility((selectedGroup == groupPosition && selectedChild == childPosition) ? View.VISIBLE
                : View.GONE);

        return holder.getView();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each guard returns 0, so a missing or shorter children list gives an empty group instead
        // of an exception. For example, 3 groups with 2 child lists leaves group 2 with no
        // children.
        if (children == null) {
            return 0;
        }
        if (groupPosition >= children.size()) {
            return 0;
        }
        if (children.get(groupPosition) == null) {
            return 0;
        }
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(groupLayoutId, convertView, context, parent);
        ((TextView) holder.findView(R.id.item_title)).setText(((DeviceInfo) getGroup(groupPosition)).getName());
        ImageView leftImg = (ImageView) holder.findView(R.id.item_left_icon);
        View split = holder.findView(R.id.link_list_line);
        split.setBackgroundResource(R.color.colour_list_dividingline_n);

        // The arrow image follows the expansion state each time the group row is drawn.
        leftImg.setBackgroundResource(isExpanded ? R.drawable.common_body_down_n
                : R.drawable.devicemanager_arrow_select);
        return holder.getView();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift whenever the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
