package com.mm.model;

/**
 * The raw reply a device sent to a web transmit call.
 */
public class ResponseBuffer {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
