package com.mm.android.mobilecommon.entity.push;

import java.io.Serializable;

/**
 * A push message as it arrives: its type and its text.
 */
public class MessageEntity implements Serializable {
    private String type;
    private String content;

    public MessageEntity(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
