package com.mm.android.messagemodule.alarm;

import com.mm.android.mobilecommon.data.MemoryListSource;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory list of the message boxes, one per channel (child), found by the child id.
 */
public class ChildMessageList extends MemoryListSource<ChannelMessage, ChannelMessage> {

    @Override
    public boolean select(ChannelMessage box, boolean isSelected) {
        return isSelected;
    }

    private ChannelMessage findChild(String name) {
        for (ChannelMessage box : items) {
            if (name != null && name.equals(box.getChildId())) {
                return box;
            }
        }
        return null;
    }

    /**
     * A box for a child already listed replaces it; one that brings no count keeps the count of
     * the box it replaces.
     */
    public void addChild(ChannelMessage box) {
        ChannelMessage replaced = findChild(box.getChildId());
        if (replaced != null && box.getUnreadCount() == 0) {
            box.setUnreadCount(replaced.getUnreadCount());
        }
        removeChild(box.getChildId());
        items.add(box);
    }

    public void removeChild(String name) {
        List<ChannelMessage> removed = new ArrayList<>();
        for (ChannelMessage box : items) {
            if (name != null && name.equals(box.getChildId())) {
                removed.add(box);
            }
        }
        items.removeAll(removed);
    }

    /**
     * Stores the box's count; -1 counts one alarm more than the box holds (a pushed alarm).
     * Returns the count stored, or 0 when no box has that name.
     */
    public int setUnreadCount(String name, int count) {
        ChannelMessage box = findChild(name);
        if (box == null) {
            return 0;
        }
        box.setUnreadCount(count < 0 ? box.getUnreadCount() + 1 : count);
        return box.getUnreadCount();
    }

    /**
     * The box has been opened: its messages count as read.
     */
    public void updateChild(String name) {
        ChannelMessage box = findChild(name);
        if (box != null) {
            box.setUnreadCount(0);
        }
    }
}
