/*
 * Base message record: id, body, group key, status, type and a time held two ways, as a
 * millisecond timestamp and as text. getTimestamp reconciles the two, preferring the text when it
 * parses. Code that sets both therefore sees the text's time.
 */
package com.mm.android.mobilecommon.entity.message;

import android.text.TextUtils;

import com.mm.android.mobilecommon.entity.BaseEntity;
import com.mm.android.mobilecommon.utils.DateFormatter;

import java.util.Date;

public class Message2 extends BaseEntity {
    public enum MessageType {
        SystemMessage,
        UserPushMessage,
        NiceDay,
        VideoMessage,
        GeneralAlarmMessage
    }

    public enum MessageStatus {
        Unread,
        Readed,
        All
    }

    private long messageId;
    private String body;
    private String groupKey;
    private String timeText;
    private long timestamp;
    private MessageStatus status;
    public MessageType type;

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    /**
     * Tries timeText first, in the pattern "yyyy-MM-dd HH:mm:ss". Only an empty timeText, or a
     * parse that yields null, falls back to the stored timestamp. While a parsable timeText is
     * set, setTimestamp has no effect on the result.
     */
    public long getTimestamp() {
        if (!TextUtils.isEmpty(timeText)) {
            Date date = DateFormatter.parseDate(timeText, "yyyy-MM-dd HH:mm:ss");
            if (date != null) {
                return date.getTime();
            }
        }

        return this.timestamp;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public long getMessageId() {
        return messageId;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public String getTimeText() {
        return timeText;
    }
}
