/*
 * Maps a type name to a MessageType, ignoring case.
 */
package com.mm.android.mobilecommon.entity.message;

public class MessageTypeParser extends Message2 {
    public String rawValue;
    public String label;

    /**
     * str must not be null, as equalsIgnoreCase is called on it. Matching ignores case, so
     * "videomessage" gives VideoMessage; any other text, including "GeneralAlarmMessage", gives
     * the SystemMessage default.
     */
    public static MessageType parse(String str) {
        MessageType ret = MessageType.SystemMessage;
        if (str.equalsIgnoreCase(MessageType.SystemMessage.name())) {
            ret = MessageType.SystemMessage;
        } else if (str.equalsIgnoreCase(MessageType.UserPushMessage.name())) {
            ret = MessageType.UserPushMessage;
        } else if (str.equalsIgnoreCase(MessageType.VideoMessage.name())) {
            ret = MessageType.VideoMessage;
        } else if (str.equalsIgnoreCase(MessageType.NiceDay.name())) {
            ret = MessageType.NiceDay;
        }
        return ret;
    }
}
