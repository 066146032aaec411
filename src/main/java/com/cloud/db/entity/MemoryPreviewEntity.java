package com.cloud.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** One remembered preview window: the split it was in and the cloud channel it showed. */
@DatabaseTable(tableName = "MemoryPreview")
public class MemoryPreviewEntity {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int split;
    @DatabaseField
    private String sn;
    @DatabaseField
    private int channelNum;

    public int getSplit() { return split; }
    public void setSplit(int split) { this.split = split; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public int getChannelNum() { return channelNum; }
    public void setChannelNum(int channelNum) { this.channelNum = channelNum; }
}
