/*
 * Plain holder of a channel's ids, uuid, name, type, status and cloud-storage state. Each field
 * has one getter and one setter, and no value is checked or derived.
 */
package com.mm.android.mobilecommon.entity;

/**
 * A channel of a device as the channel manager lists it, and the latest message paged for it.
 */
public class ChannelInfo extends BaseEntity {
    /**
     * State of the channel's cloud storage.
     */
    public enum OpenState {
        NoneOpen,
        Open,
        Fail
    }

    private long id;
    private long messageId;
    private String uuid;
    private String name;
    private int type;
    private int status;
    /**
     * Defaults to NoneOpen, so a channel whose state was never set reads as not opened instead of
     * null.
     */
    private OpenState openState = OpenState.NoneOpen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public OpenState getOpenState() {
        return openState;
    }

    public void setOpenState(OpenState openState) {
        this.openState = openState;
    }
}
