package com.mm.android.messagemodule.alarm;

import com.mm.android.mobilecommon.data.MemoryListSource;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;

import java.util.List;

/**
 * In-memory copy of the alarm messages of the day pages the pager holds, each page's day kept
 * apart by its time range. A message's priority holds its query flag.
 */
public class AlarmMessageList extends MemoryListSource<PushMessage, PushMessage> {

    @Override
    public boolean select(PushMessage message, boolean isSelected) {
        return isSelected;
    }

    public void setFlagById(long id, int flag) {
        for (PushMessage message : items) {
            if (message.getMessageId() == id) {
                message.setPriority(flag);
            }
        }
    }

    public void markReaded(List<Long> ids) {
        for (PushMessage message : items) {
            if (ids.contains(message.getMessageId())) {
                message.setStatus(Message2.MessageStatus.Readed);
            }
        }
    }

    public void removeItems(List<PushMessage> messages) {
        items.removeAll(messages);
    }
}
