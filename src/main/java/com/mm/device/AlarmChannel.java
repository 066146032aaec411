/*
 * Serializable data holder for one alarm channel of a device, matching a row of the alarmchannel
 * table that AlarmChannelDao reads and writes.
 */
package com.mm.device;

import java.io.Serializable;

public class AlarmChannel implements Serializable {
    private int id;
    private String name;
    private int did;
    /**
     * Zero-based channel index within the device; stored names show it plus one, so num 0 is named
     * "... 1".
     */
    private int num;
    /**
     * Channel state as stored; insertChannels writes 0 and syncChannels copies the caller's value.
     */
    private int state;
    private String tag;

    public String getName() {
        return this.name;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getNum() {
        return this.num;
    }
    public void setDid(int did) {
        this.did = did;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public int getState() {
        return this.state;
    }
    public void setNum(int num) {
        this.num = num;
    }
    public String getTag() {
        return this.tag;
    }
    public void setState(int state) {
        this.state = state;
    }
}
