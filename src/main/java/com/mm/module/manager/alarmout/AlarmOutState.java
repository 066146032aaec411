/*
 * For each of four output kinds (alarm output states, their trigger modes, alarm box outputs and
 * light outputs), holds a flag for whether that query came back, its result code and its data. The
 * setters use the query-side names and the getters use the field names. setAlarmControls pairs
 * with getAlarmOutStates, setTriggerModes with getAlarmOutModes, setAlarmOuts with
 * getAlarmBoxOuts, and setLightChannels with getLightOuts.
 */
package com.mm.module.manager.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.light.LightChannel;

import java.util.ArrayList;

/**
 * What the alarm output queries of a device returned: for each kind, whether it came back, the
 * result code and the outputs.
 */
public class AlarmOutState {
    /**
     * Until set, every flag is false, every result code is 0 and every array or list is null. A
     * reader should check the has flag first, since a default 0 result looks the same as a
     * returned one.
     */
    private boolean hasAlarmOutState;
    private int alarmOutStateResult;
    private ALARM_CONTROL[] alarmOutStates;
    private boolean hasAlarmOutMode;
    private int alarmOutModeResult;
    private TRIGGER_MODE_CONTROL[] alarmOutModes;
    private boolean hasAlarmBoxOut;
    private int alarmBoxOutResult;
    private ArrayList<BoxChannel> alarmBoxOuts;
    private boolean hasLightOut;
    private int lightOutResult;
    private ArrayList<LightChannel> lightOuts;

    public boolean hasAlarmOutState() {
        return hasAlarmOutState;
    }

    public void setHasAlarmControls(boolean has) {
        hasAlarmOutState = has;
    }

    public int getAlarmOutStateResult() {
        return alarmOutStateResult;
    }

    public void setAlarmControlsResult(int result) {
        alarmOutStateResult = result;
    }

    public ALARM_CONTROL[] getAlarmOutStates() {
        return alarmOutStates;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show here.
     */
    public void setAlarmControls(ALARM_CONTROL[] states) {
        alarmOutStates = states;
    }

    public boolean hasAlarmOutMode() {
        return hasAlarmOutMode;
    }

    public void setHasTriggerModes(boolean has) {
        hasAlarmOutMode = has;
    }

    public int getAlarmOutModeResult() {
        return alarmOutModeResult;
    }

    public void setTriggerModesResult(int result) {
        alarmOutModeResult = result;
    }

    public TRIGGER_MODE_CONTROL[] getAlarmOutModes() {
        return alarmOutModes;
    }

    public void setTriggerModes(TRIGGER_MODE_CONTROL[] modes) {
        alarmOutModes = modes;
    }

    public boolean hasAlarmBoxOut() {
        return hasAlarmBoxOut;
    }

    public void setHasAlarmOuts(boolean has) {
        hasAlarmBoxOut = has;
    }

    public int getAlarmBoxOutResult() {
        return alarmBoxOutResult;
    }

    public void setAlarmOutsResult(int result) {
        alarmBoxOutResult = result;
    }

    public ArrayList<BoxChannel> getAlarmBoxOuts() {
        return alarmBoxOuts;
    }

    /**
     * The list is kept by reference, like the arrays.
     */
    public void setAlarmOuts(ArrayList<BoxChannel> outs) {
        alarmBoxOuts = outs;
    }

    public boolean hasLightOut() {
        return hasLightOut;
    }

    public void setHasLightChannels(boolean has) {
        hasLightOut = has;
    }

    public int getLightOutResult() {
        return lightOutResult;
    }

    public void setLightChannelsResult(int result) {
        lightOutResult = result;
    }

    public ArrayList<LightChannel> getLightOuts() {
        return lightOuts;
    }

    public void setLightChannels(ArrayList<LightChannel> lights) {
        lightOuts = lights;
    }
}
