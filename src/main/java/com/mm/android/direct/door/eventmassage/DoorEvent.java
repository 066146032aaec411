/*
 * Holds one stored door push message for the list, with its device, text, time and read flag.
 */
package com.mm.android.direct.door.eventmassage;

public class DoorEvent {
    public String id;
    public String type;
    public String deviceName;
    public int channelId;
    public String content;

    public String time;

    /**
     * 是否已读
     */
    public boolean read;
}
