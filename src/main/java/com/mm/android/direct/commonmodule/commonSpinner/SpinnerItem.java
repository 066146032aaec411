package com.mm.android.direct.commonmodule.commonSpinner;

import java.io.Serializable;

/**
 * One choice of the list picker: its text, its id, whether it is picked and whether it can be.
 */
public class SpinnerItem implements Serializable {
    public String label;
    public int id;
    public boolean selected;
    public boolean selectable = true;

    public SpinnerItem(String label, int id) {
        this.label = label;
        this.id = id;
    }
}
