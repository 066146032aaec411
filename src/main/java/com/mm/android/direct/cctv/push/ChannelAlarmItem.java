package com.mm.android.direct.cctv.push;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the push subscription tree: an alarm type group or a channel under it. A channel row
 * carries the channel id and index; selected marks it subscribed.
 */
public class ChannelAlarmItem implements Serializable {
    private int id;
    private String name;
    private String alarmType;
    private int index;
    private boolean selected;
    private ArrayList<ChannelAlarmItem> children = new ArrayList<ChannelAlarmItem>();

    public ChannelAlarmItem() {
    }

    public ChannelAlarmItem(int id, String name, String alarmType, int index) {
        this.id = id;
        this.name = name;
        this.alarmType = alarmType;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<ChannelAlarmItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ChannelAlarmItem> children) {
        this.children = children;
    }

    /**
     * True for an alarm type row, which holds channels or further types, rather than a channel.
     */
    public boolean isGroup() {
        return children != null && children.size() > 0;
    }

    /**
     * True when the children are groups themselves rather than channels.
     */
    public boolean hasSubGroups() {
        for (ChannelAlarmItem child : children) {
            if (child.getChildren() != null && child.getChildren().size() > 0) {
                return true;
            }
        }
        return false;
    }

    public ChannelAlarmItem findChildById(int id) {
        for (ChannelAlarmItem child : children) {
            if (child.getId() == id) {
                return child;
            }
        }
        return null;
    }

    public ChannelAlarmItem findChildByIndex(int index) {
        for (ChannelAlarmItem child : children) {
            if (child.getIndex() == index) {
                return child;
            }
        }
        return null;
    }
}
