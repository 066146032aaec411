package com.mm.light;

import java.io.Serializable;

/**
 * A light output of a device and its mode (0 auto, 1 manual, 2 off).
 */
public class LightChannel implements Serializable {
    private final int index;
    private final String name;
    private final int mode;

    public LightChannel(int index, String name, int mode) {
        this.index = index;
        this.name = name;
        this.mode = mode;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }
}
