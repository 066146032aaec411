package com.cloud.bean;

/** A ring tone of a door bell and whether it is the one in use. */
public class RingsInfo {
    private int index;
    private String ringsName;
    private boolean checked;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getRingsName() { return ringsName; }
    public void setRingsName(String ringsName) { this.ringsName = ringsName; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
