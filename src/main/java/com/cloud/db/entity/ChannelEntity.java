package com.cloud.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mm.device.PartStatus;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel of a cloud device, one row of CloudChannels. ChannelDao matches rows by deviceSn and
 * num, and keeps the alarm types in the alarmTypes column as a JSON array string.
 */
@DatabaseTable(tableName = "CloudChannels")
public class ChannelEntity implements Serializable, Parcelable, Comparable<ChannelEntity> {
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "deviceSn")
    private String deviceSN;
    @DatabaseField(columnName = "num")
    private int num;
    @DatabaseField
    private String name;
    @DatabaseField
    private String ability;
    @DatabaseField
    private int cloudState;
    @DatabaseField(columnName = "alarmTypes")
    private String alarmTypeString;

    private List<String> alarmTypes;

    public ChannelEntity() {
    }

    public static final Creator<ChannelEntity> CREATOR = new Creator<ChannelEntity>() {
        @Override
        public ChannelEntity createFromParcel(Parcel in) {
            ChannelEntity c = new ChannelEntity();
            c.id = in.readInt();
            c.deviceSN = in.readString();
            c.num = in.readInt();
            c.name = in.readString();
            c.ability = in.readString();
            c.cloudState = in.readInt();
            c.alarmTypeString = in.readString();
            return c;
        }

        @Override
        public ChannelEntity[] newArray(int size) {
            return new ChannelEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(deviceSN);
        out.writeInt(num);
        out.writeString(name);
        out.writeString(ability);
        out.writeInt(cloudState);
        out.writeString(getAlarmTypeString());
    }

    /**
     * The PartStatus the playback and push screens use, holding this channel: its id offset by
     * 1000000 as the account's channels are, its number and its name.
     */
    public PartStatus toChannel() {
        PartStatus part = new PartStatus();
        part.setId(1000000 + id);
        part.setNum(num);
        part.setName(name);
        part.setChannelEntity(this);
        return part;
    }

    /** Channels sort by their number. */
    @Override
    public int compareTo(ChannelEntity other) {
        return num < other.num ? -1 : (num == other.num ? 0 : 1);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDeviceSN() { return deviceSN; }
    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAbility() { return ability; }
    public void setAbility(String ability) { this.ability = ability; }
    public int getCloudState() { return cloudState; }
    public void setCloudState(int cloudState) { this.cloudState = cloudState; }

    /** The stored JSON array string, brought up to date with the list when it was read. */
    public String getAlarmTypeString() {
        if (alarmTypes != null) {
            alarmTypeString = new JSONArray(alarmTypes).toString();
        }
        return alarmTypeString;
    }

    /** The alarm types, read from the stored string the first time; the list can be added to. */
    public List<String> getAlarmTypes() {
        if (alarmTypes == null) {
            alarmTypes = new ArrayList<String>();
            try {
                JSONArray array = new JSONArray(alarmTypeString == null ? "[]" : alarmTypeString);
                for (int i = 0; i < array.length(); i++) {
                    alarmTypes.add(array.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return alarmTypes;
    }

    public void setAlarmTypes(List<String> alarmTypes) {
        this.alarmTypes = alarmTypes;
        this.alarmTypeString = alarmTypes == null ? null : new JSONArray(alarmTypes).toString();
    }
}
