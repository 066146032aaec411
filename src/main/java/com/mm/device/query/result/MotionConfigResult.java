package com.mm.device.query.result;

import android.util.SparseBooleanArray;

/**
 * A motion region read from a door station: code 20000 on success, the on/off state of each of
 * its three areas (keys 0 to 2) and the detection range in percent.
 */
public class MotionConfigResult {
    private final int code;
    private final SparseBooleanArray value;
    private final int extra;

    public MotionConfigResult(int code, SparseBooleanArray value, int extra) {
        this.code = code;
        this.value = value;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public SparseBooleanArray getValue() {
        return value;
    }

    public int getExtra() {
        return extra;
    }
}
