/*
 * Two Serializable holders, an area and its nested zones, filled by setters and read through
 * getters whose names differ from the fields. The area's id comes back from getIndex, and its
 * alarming count from getOpenZoneCount. getArmingState and getArmingType both return the one
 * armState value. Because the nested class and ArrayList are Serializable too, a whole area with
 * its zones can travel in a Bundle or Intent.
 */
package com.mm.android.direct.alarm.wired.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One area of a wired alarm device with its arming state and zones, as SecurityFragment builds it.
 */
public class WiredArea implements Serializable {
    private int id;
    private String name;
    /**
     * Backs both arming getters, so setArmState changes what each of them returns.
     */
    private int armState;
    private int zoneCount;
    private int alarmingCount;
    /**
     * Stays null until setZones is called. zoneCount is set on its own and is not computed from
     * this list, so a caller that fills one must fill the other to keep them matching.
     */
    private ArrayList<WiredZone> zones;

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArmState(int armState) {
        this.armState = armState;
    }

    public int getArmingState() {
        return armState;
    }

    public int getArmingType() {
        return armState;
    }

    public int getZoneCount() {
        return zoneCount;
    }

    public void setZoneCount(int zoneCount) {
        this.zoneCount = zoneCount;
    }

    public void setAlarmingCount(int alarmingCount) {
        this.alarmingCount = alarmingCount;
    }

    public int getOpenZoneCount() {
        return alarmingCount;
    }

    public ArrayList<WiredZone> getZones() {
        return zones;
    }

    public void setZones(ArrayList<WiredZone> zones) {
        this.zones = zones;
    }

    /**
     * One zone of an area: its texts for the list and its 1-based zone id.
     */
    public static class WiredZone implements Serializable {
        private String name;
        /**
         * Backs both getState and getSensorState, so the two always return the same text.
         */
        private String stateText;
        private String bypassText;
        private String ipcName;
        private int areaNo;
        private int zoneId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStateText(String stateText) {
            this.stateText = stateText;
        }

        public String getState() {
            return stateText;
        }

        public String getSensorState() {
            return stateText;
        }

        public void setBypassText(String bypassText) {
            this.bypassText = bypassText;
        }

        public String getBypassState() {
            return bypassText;
        }

        public void setIpcName(String ipcName) {
            this.ipcName = ipcName;
        }

        public String getLinkedIpc() {
            return ipcName;
        }

        public void setAreaNo(int areaNo) {
            this.areaNo = areaNo;
        }

        public int getZoneId() {
            return zoneId;
        }

        public void setZoneId(int zoneId) {
            this.zoneId = zoneId;
        }
    }
}
