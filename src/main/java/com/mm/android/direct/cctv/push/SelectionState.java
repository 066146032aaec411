package com.mm.android.direct.cctv.push;

/**
 * Which chooser is open (mode) and for which row of the top list (position).
 */
public class SelectionState {
    private int mode;
    private int position;

    public SelectionState(int mode, int position) {
        set(mode, position);
    }

    public void set(int mode, int position) {
        this.mode = mode;
        this.position = position;
    }

    public int getMode() {
        return mode;
    }

    public int getPosition() {
        return position;
    }
}
