/*
 * Extends the base message with push details (title, subtitle, content, sender, url, icon, images,
 * priority, send time) and doubles as an alarm record. The alarm accessors have no fields of their
 * own. For example, setAlarmTime and setTimestamp change the same value, and setQueryFlag and
 * setPriority the same number. Identity rests on messageId alone, in equals and hashCode alike.
 * clone copies the image list, so the copy can be changed on its own.
 */
package com.mm.android.mobilecommon.entity.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PushMessage extends Message2 {
    private String content;
    private String title2;
    private String subtitle;
    private String displayTime;
    private String sender;
    private String url2;
    private int priority2;
    private long sendTime;
    private String icon;
    private String action;
    /**
     * Starts as an empty list, so getImages and getImageUrl see no images rather than null until
     * setImages(null) is called.
     */
    private List<String> images = new ArrayList<String>();
    // An alarm as the message stores keep it: deviceId and channelId are the device (or gateway)
    // and the channel (or alarm device). Its id, time, type, query flag and read state are the
    // message's own id, time text, display time, priority and status: the alarm accessors below
    // read and write those.
    private String deviceId;
    private String channelId;
    private String apType;
    private boolean linkage;

    public void setPriority(int priority) {
        priority2 = priority;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setTitle(String title) {
        this.title2 = title;
    }

    public void setImages(List<String> images) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        this.images = images;
    }

    public void setRead(boolean read) {
        // Read state lives in the base status field: true maps to Readed, false to Unread.
        setStatus(read ? MessageStatus.Readed : MessageStatus.Unread);
    }


    /**
     * Returns the image list. The title itself is read through getTitle.
     */
    @SuppressWarnings("UnusedDeclaration")
    public List<String> getImages() {
        return images;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getTitle() {
        return title2;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public Object clone() {
        PushMessage savePushMessage = null;
        try {
            // super.clone copies fields, so both objects would otherwise share one images list;
            // the new ArrayList gives the copy its own. If super.clone throws, the exception is
            // printed and null is returned.
            savePushMessage = (PushMessage) super.clone();
            if (images != null) {
                savePushMessage.setImages(new ArrayList<String>(images));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savePushMessage;
    }

    public String getContent() {
        return content;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setUrl(String url) {
        this.url2 = url;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PushMessage other = (PushMessage) obj;
        // Only messageId counts, and the other fields may differ. getClass must match exactly, so
        // a subclass instance never equals a plain PushMessage.
        if (other.getMessageId() == this.getMessageId()) {
            return true;
        }
        return false;
    }


    public String getDisplayTime() {
        // Turns a null or empty display time into "", unlike getAlarmTypeStr, which returns the
        // field as it is.
        if (TextUtils.isEmpty(displayTime)) {
            return "";
        }
        return displayTime;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public boolean isRead() {
        // False for Unread, for All and for a status never set.
        return getStatus() == MessageStatus.Readed;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int the way Long.hashCode does. Example: messageId 5 gives
        // 31*1+5 = 36.
        result = prime * result + (int) (getMessageId() ^ (getMessageId() >>> 32));
        return result;
    }

    public int getPriority() {
        return priority2;
    }

    public String getUrl() {
        return url2;
    }

    public String getSender() {
        return sender;
    }
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The device id is the device's serial code. */
    public String getDeviceSnCode() {
        return deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /** The channel index the message came from, kept as its content. */
    public String getChannelIndex() {
        return content;
    }

    /** The channel name, kept as its subtitle. */
    public String getChannelName() {
        return subtitle;
    }

    public String getApType() {
        return apType;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    /** The peripheral's type; empty for a channel. */
    public String getMessageType() {
        return apType;
    }

    public String getDeviceType() {
        return apType;
    }

    public boolean hasLinkage() {
        return linkage;
    }

    public void setHasLinkage(boolean linkage) {
        this.linkage = linkage;
    }

    public long getAlarmMessageId() {
        return getMessageId();
    }

    public void setAlarmMessageId(long alarmMessageId) {
        setMessageId(alarmMessageId);
    }

    public long getId() {
        return getMessageId();
    }

    /** Seconds. */
    public long getAlarmTime() {
        // Works through getTimestamp, so a parsable time text wins over the stored milliseconds.
        // Example: setAlarmTime(1000) stores 1000000 ms. With no time text, getAlarmTime returns
        // 1000, and any leftover milliseconds are dropped by the division.
        return getTimestamp() / 1000L;
    }

    public void setAlarmTime(long alarmTime) {
        setTimestamp(alarmTime * 1000L);
    }

    /** Seconds. */
    public long getTime() {
        return getAlarmTime();
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getAlarmTimeStr() {
        return getTimeText();
    }

    public void setAlarmTimeStr(String alarmTimeStr) {
        setTimeText(alarmTimeStr);
    }

    public String getAlarmTypeStr() {
        // Shares displayTime with getAlarmType, getEventType and getDisplayTime, but returns null
        // when unset.
        return displayTime;
    }

    public void setAlarmTypeStr(String alarmTypeStr) {
        this.displayTime = alarmTypeStr;
    }

    public String getAlarmType() {
        return displayTime;
    }

    public String getEventType() {
        return displayTime;
    }

    public int getQueryFlag() {
        // The same field that getPriority reads.
        return priority2;
    }

    public void setQueryFlag(int queryFlag) {
        priority2 = queryFlag;
    }

    /** The text sent with the message, its body; null when it came without one. */
    public String getText() {
        return getBody();
    }

    /** The first picture, or null. */
    public String getImageUrl() {
        // Checks for a null list first, so it also handles a prior setImages(null).
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
