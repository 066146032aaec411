package com.mm.android.mobilecommon.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One button of a bottom menu: its text, text colour, background and text size as resources (the
 * size in pixels) and its padding. Its id is its text resource, so a click is told by the text.
 */
public class CommonMenu4Lc implements Parcelable {
    private int text;
    private int textColor;
    private int background;
    private int textSize;
    private final int[] padding = new int[4];

    public CommonMenu4Lc() {
    }

    private CommonMenu4Lc(Parcel in) {
        text = in.readInt();
        textColor = in.readInt();
        background = in.readInt();
        textSize = in.readInt();
        in.readIntArray(padding);
    }

    public int getId() {
        return text;
    }

    public void setText(int text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int[] getPadding() {
        return padding;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(text);
        dest.writeInt(textColor);
        dest.writeInt(background);
        dest.writeInt(textSize);
        dest.writeIntArray(padding);
    }

    public static final Creator<CommonMenu4Lc> CREATOR = new Creator<CommonMenu4Lc>() {
        @Override
        public CommonMenu4Lc createFromParcel(Parcel in) {
            return new CommonMenu4Lc(in);
        }

        @Override
        public CommonMenu4Lc[] newArray(int size) {
            return new CommonMenu4Lc[size];
        }
    };
}
