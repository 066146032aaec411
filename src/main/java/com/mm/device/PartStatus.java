/*
 * Holds the state of one alarm zone: port, zone, sn, arming flag, status, part type, a bind state
 * and an optional bound camera channel. The same fields are reused to carry a device channel, so
 * the channel accessors read and write the zone fields under other names, and changing one view
 * changes the other.
 */
package com.mm.device;

import com.cloud.db.entity.ChannelEntity;

/**
 * 防区状态
 */
public class PartStatus {

    /** 端口 */
    private int port;
    /**
     * 区域
     */
    private int zone;

    private int level;

    /**
     * Stays -1 until setBindState is called.
     */
    private int bindState = -1;

    /** 序列号 */
    private String sn;

    /** 布防状态 */
    private boolean enabled = false;

    private int status;

    private int partType;

    //摄像头
    private ChannelEntity channelEntity;

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    /**
     * Stores the reference as given; the field is null until this is called.
     */
    public void setChannelEntity(ChannelEntity channelEntity) {
        this.channelEntity = channelEntity;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public String getSn() {
        return sn;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getBindState(){
        return bindState;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBindState(int bindState){
        this.bindState = bindState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ChannelEntity getChannelEntity() {
        return channelEntity;
    }

    // A device channel read from the "channels" table is a PartStatus too: its number is the
    // zone, its id the part type, its device id the port and its name the sn.
    private int favorite;
    private int playNum;
    private int previewNo = -1;
    private boolean vto;

    /**
     * Reads and writes partType, so setId(4) followed by getPartType() returns 4, and setPartType
     * overwrites the id.
     */
    public int getId() {
        return partType;
    }

    public void setId(int id) {
        this.partType = id;
    }

    /**
     * Shares the port field, so setPort and setDeviceId overwrite each other.
     */
    public int getDeviceId() {
        return port;
    }

    public void setDeviceId(int deviceId) {
        this.port = deviceId;
    }

    public int getNum() {
        return zone;
    }

    public void setNum(int num) {
        this.zone = num;
    }

    /**
     * Returns the sn field, so setName("Hall") makes getSn() return "Hall" as well.
     */
    public String getName() {
        return sn;
    }

    public void setName(String name) {
        this.sn = name;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    /** -1 when the channel is not in the preview list. */
    public int getPreviewNo() {
        return previewNo;
    }

    public void setPreviewNo(int previewNo) {
        this.previewNo = previewNo;
    }

    public boolean isVto() {
        return vto;
    }

    public void setVto(boolean vto) {
        this.vto = vto;
    }
}
