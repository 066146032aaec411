/*
 * Renders the flat device and channel list used to pick cameras for a favorite group, and tracks
 * which rows the user has picked. Each row's add button carries a state tag set in convert. A
 * click calls toggleSelection, which updates selectedList and addedList and cascades between a
 * device and its channels using the full cameras list. It also enforces a 256-channel cap against
 * the group's saved channel map, then redraws. getSelected hands the picked rows, device rows
 * included, to the caller for saving.
 */
package com.mm.android.direct.cctv.favorite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;
import com.mm.device.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

public class CameraSelectAdapter extends CommonAdapter<ListElement> {

    protected Context context; // 上下文对象 引用

    /**
     * Arrow shown on a top-level row while it is expanded; the next field is the collapsed arrow.
     */
    private int downOpenIconRes = R.drawable.cameralist_downopen_select;

    private int rightOpenIconRes = R.drawable.cameralist_rightopen_select;

    private int channelIconRes = R.drawable.common_list_channel_n;

    /**
     * Icons for the three button states set in convert, in field order: already saved, picked now,
     * and not picked.
     */
    private int selectedAddedIconRes = R.drawable.favorite_selectadded_h;

    private int selectAddedIconRes = R.drawable.favorite_selectadd_h;

    private int selectAddIconRes = R.drawable.favorite_selectadd;

    /**
     * Rows picked on this screen, device rows as well as channels; this is the list getSelected
     * returns.
     */
    private ArrayList<ListElement> selectedList = new ArrayList<>();

    /**
     * Full flat list of devices and channels from the constructor, searched for a device's
     * children whether or not they are currently shown.
     */
    private List<ListElement> cameras = new ArrayList<>();

    /**
     * Only its channel map size is read here, so already saved channels count toward the 256 cap.
     */
    private DeviceGroup favoriteGroup;

    /**
     * Newly picked channel rows only; device rows are never added, so its size plus the saved map
     * size is the channel count checked against 256.
     */
    private ArrayList<ListElement> addedList = new ArrayList<>();

    public CameraSelectAdapter(Context context, int layoutId, List<ListElement> cameras, DeviceGroup favoriteGroup) {
        super(context, layoutId);
        this.context = context;
        this.cameras = cameras;
        this.favoriteGroup = favoriteGroup;
    }

    /**
     * Linear search of the adapter's current data, not the full cameras list, returning the first
     * row with the id or null; a channel's parent is found only while that parent row is in the
     * data.
     */
    private ListElement findById(int id) {
        for (ListElement cameraEntity: getData()) {
            if (cameraEntity.getId() == id) {
                return cameraEntity;
            }
        }
        return null;
    }

    /**
     * Applies a pick (selected true) or an unpick of one row. For a device row (upward) the change
     * cascades down to its unsaved channels. For a channel it cascades up to the parent, which is
     * marked picked once isAllChannelsSelected holds and unmarked as soon as any of its channels
     * is unpicked. On a cap breach it shows a toast and returns without redrawing.
     */
    private void toggleSelection(boolean selected, ListElement device) {
        boolean upward = device.isHasChild();
        ArrayList<ListElement> childrenList = new ArrayList<>();
        if (upward) {
            //selected means select 2 add, then try to remove its children
            if (!selected) {
                // Unpicking a device drops every unsaved channel under it from both lists;
                // channels with favorite 1 are already in the group and are left alone.
                for (ListElement cameraEntity : cameras) {
                    if (device.getId() == cameraEntity.getParent() && cameraEntity.getFavorite() == 0) {
                        selectedList.remove(cameraEntity);
                        addedList.remove(cameraEntity);
                    }
                }
            } else {
                // get the children
                for (ListElement cameraEntity : cameras) {
                    if (device.getId() == cameraEntity.getParent() && cameraEntity.getFavorite()==0 && !selectedList.contains(cameraEntity)) {
                        childrenList.add(cameraEntity);
                    }
                }
                // Example: 200 saved, 40 already added and a device with 20 new channels gives 260
                // > 256, so nothing is added; with 16 new channels the sum is 256 and passes.
                if (childrenList.size()+favoriteGroup.getChannelMap().size()+addedList.size() > 256) {
                    Toast.makeText(context,context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selectedList.addAll(childrenList);
                    addedList.addAll(childrenList);
                }
            }
        } else {
            // try to select its parent
            ListElement parent = findById(device.getParent());
            if (parent != null) {
                if (!selected) {
                    // if a child is deselected, remove its selected parent
                    selectedList.remove(parent);
                    addedList.remove(parent);
                } else {
                    // The channel is added before the all-selected check so that it counts among
                    // its parent's picked children.
                    selectedList.add(device);
                    // if all channels under parent are selected,
                    // then add parent to selected devices
                    if (isAllChannelsSelected(parent) && !selectedList.contains(parent)) {
                        // The parent goes through childrenList so that the cap rollback below can
                        // take it out again with removeAll.
                        childrenList.add(parent);
                        selectedList.addAll(childrenList);
                    }
                }
            }
        }
        if (selected) {
            if (upward) {
                // After the additions above this sum is at most 256, since the earlier check
                // already counted the same channels.
                if (addedList.size()+favoriteGroup.getChannelMap().size() > 256) {
                    Toast.makeText(context,context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // A single channel is accepted only while the count is below 256, so the total
                // never passes 256: with 250 saved and 5 added (255) the pick goes through and
                // makes 256, and the next pick is rolled back.
                if (addedList.size()+favoriteGroup.getChannelMap().size() >= 256) {
                    //If selected more than max size, then cancel current selected
                    selectedList.remove(device);
                    selectedList.removeAll(childrenList);
                    Toast.makeText(context,context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // A channel may already be in the list from the parent step above; this check keeps it
            // from being added twice.
            if (!selectedList.contains(device)) {
                selectedList.add(device);
            }
            // Device rows stay out of addedList so that only channels count toward the cap.
            if (!upward) {
                addedList.add(device);
            }
        } else {
            selectedList.remove(device);
            addedList.remove(device);
        }
        notifyDataSetChanged();
    }

    /**
     * Decides whether a device's leaf channels count as fully picked, scanning the full cameras
     * list. cloudChildren counts the children whose previewNum is -1. If any child has another
     * previewNum, one more than that count must be picked; otherwise that count is enough.
     * Example: previewNum values 0, -1, -1 need 3 picked, and -1, -1 need 2. A parent with no leaf
     * children passes with 0 >= 0.
     */
    private boolean isAllChannelsSelected(ListElement parent) {
        boolean hasExpandAll = false;
        int selectedChildren = 0;
        int cloudChildren = 0;
        for (ListElement channel : cameras) {
            if (channel.getParent() == parent.getId() && !channel.isHasChild()) {
                if (selectedList.contains(channel)) {
                    selectedChildren++;
                }
                if (channel.previewNum != -1) {
                    hasExpandAll = true;
                } else {
                    cloudChildren++;
                }
            }
        }
        if (hasExpandAll) {
            if (selectedChildren >= cloudChildren+1) {
                return true;
            }
        } else {
            if (selectedChildren >= cloudChildren) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live field, not a copy; it holds device rows too, which
     * CameraSourceImpl.saveCameras skips.
     */
    public List<ListElement> getSelected() {
        return selectedList;
    }

    /**
     * Binds one row. Views are recycled, so each branch resets the visibility, padding, text size
     * and backgrounds that another branch may have changed.
     */
    @Override
    public void convert(ViewHolder viewHolder, final ListElement cameraEntity, int position, ViewGroup activityView) {
        ImageView leftIcon = (ImageView) viewHolder.getView(R.id.device_magin);
        ImageView deviceIcon = (ImageView) viewHolder.getView(R.id.device_icon);
        TextView deviceDesc = (TextView) viewHolder.getView(R.id.device_item_desc);
        ImageView forward = (ImageView) viewHolder.getView(R.id.device_arrow);
        View root = viewHolder.getView(R.id.root);
        viewHolder.getView(R.id.line);
        leftIcon.setVisibility(View.VISIBLE);
        // Read by position and made final so that the click listener acts on this row.
        final ListElement currentCamera = this.getItem(position);
        // Rows without a parent get the expand arrow matching their expanded state, and those
        // whose parent is -5 also show the account icon; child rows get the channel icon.
        if (!currentCamera.isHasParent()) {
            leftIcon.setBackgroundResource(currentCamera.isExpanded()?downOpenIconRes:rightOpenIconRes);
            if (currentCamera.getParent() == -5) {
                deviceIcon.setVisibility(View.VISIBLE);
                deviceIcon.setBackgroundResource(R.drawable.common_body_list_account_n);
            } else {
                deviceIcon.setVisibility(View.GONE);
            }
        } else {
            leftIcon.setBackgroundResource(channelIconRes);
            deviceIcon.setVisibility(View.GONE);
        }
        deviceDesc.setText(currentCamera.getName());
        int leftPadding = context.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
        // Id -4 rows are drawn as plain labels, with no arrow, no add button, smaller text and a
        // transparent background.
        if (currentCamera.getId() == -4) {
            leftIcon.setVisibility(View.GONE);
            deviceDesc.setTextColor(context.getResources().getColor(R.color.qsee_common_text_color));
            deviceDesc.setTextSize(14);
            deviceDesc.setPadding(leftPadding/2,0,0,0);
            forward.setVisibility(View.GONE);
            root.setBackgroundResource(R.drawable.cameralist_list_transparent_selector);
            viewHolder.getConvertView().setPadding(0,0,0,0);
        } else {
            deviceDesc.setPadding(0,0,0,0);
            deviceDesc.setTextSize(18);
            forward.setVisibility(View.VISIBLE);
            root.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
        }
        Integer mState;
        // The saved flag is checked before the picked state, so a saved row gets state 1 and its
        // click does nothing.
        if (currentCamera.getFavorite() == 1) {
            forward.setBackgroundResource(selectedAddedIconRes);
            mState = 1;
        } else if(selectedList.contains(currentCamera)) {
            forward.setBackgroundResource(selectAddedIconRes);
            mState = 2;
        } else {
            forward.setBackgroundResource(selectAddIconRes);
            mState = 3;
        }
        forward.setTag(mState);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 2 unpicks and tag 3 picks; tag 1 and any other value are ignored.
                int tag = (int) v.getTag();
                switch (tag) {
                    case 2:
                        toggleSelection(false, currentCamera);
                        break;
                    case 3:
                        toggleSelection(true, currentCamera);
                        break;
                    case 1:
                    default:
                        break;
                }
            }
        });
    }
}
