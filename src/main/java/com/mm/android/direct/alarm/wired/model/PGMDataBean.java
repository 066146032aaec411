/*
 * Holder filled through setters, flattened into a Parcel as name, state, index and siren flag, and
 * rebuilt by CREATOR in that same order.
 */
package com.mm.android.direct.alarm.wired.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One PGM output (siren or second output group) of a wired alarm device, passed to its editor as
 * a Parcelable.
 */
public class PGMDataBean implements Parcelable {
    private String name;
    private String state;
    private int index;
    private boolean siren;

    public PGMDataBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field means changing
     * both together, or later values are read from the wrong positions.
     */
    protected PGMDataBean(Parcel in) {
        name = in.readString();
        state = in.readString();
        index = in.readInt();
        // The boolean is carried as one byte. true is written as 1 and false as 0, and any nonzero
        // byte reads back as true.
        siren = in.readByte() != 0;
    }

    public static final Creator<PGMDataBean> CREATOR = new Creator<PGMDataBean>() {
        @Override
        public PGMDataBean createFromParcel(Parcel in) {
            return new PGMDataBean(in);
        }

        @Override
        public PGMDataBean[] newArray(int size) {
            return new PGMDataBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the value stored by setIndex; there is no separate channel field.
     */
    public int getChannel() {
        return index;
    }

    public boolean isSiren() {
        return siren;
    }

    public void setSiren(boolean siren) {
        this.siren = siren;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(state);
        dest.writeInt(index);
        dest.writeByte((byte) (siren ? 1 : 0));
    }
}
