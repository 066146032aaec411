/*
 * Wraps the SDK's alarm-region get and set calls behind one shared instance. Callers set a login
 * handle once. Each method then builds an input struct and calls INetSDK.SetAlarmRegionInfo or
 * GetAlarmRegionInfo with a numeric request type and a 5000 ms timeout. It logs the outcome and
 * returns whether the call succeeded. Each getter stores its output struct in a public static
 * field, so after a true result other code reads the data from that field, not from a return
 * value. setLoginHandle must run before any other method, since every one of them dereferences
 * loginHandle.handle.
 */
package com.mm.android.direct.alarm.wired;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_AREA_INFO;
import com.company.NetSDK.NET_IN_GET_ALARMCAPS;
import com.company.NetSDK.NET_IN_GET_ALARMMODE;
import com.company.NetSDK.NET_IN_GET_AREAS_STATUS;
import com.company.NetSDK.NET_IN_GET_AREAZONES;
import com.company.NetSDK.NET_IN_GET_BYPASSMODE;
import com.company.NetSDK.NET_IN_GET_OUTPUT_STATE;
import com.company.NetSDK.NET_IN_GET_ZONES_TROUBLE;
import com.company.NetSDK.NET_IN_SET_ALARMMODE;
import com.company.NetSDK.NET_IN_SET_BYPASSMODE;
import com.company.NetSDK.NET_IN_SET_OUTPUT_STATE;
import com.company.NetSDK.NET_OUT_GET_ALARMCAPS;
import com.company.NetSDK.NET_OUT_GET_ALARMMODE;
import com.company.NetSDK.NET_OUT_GET_AREAS_STATUS;
import com.company.NetSDK.NET_OUT_GET_AREAZONES;
import com.company.NetSDK.NET_OUT_GET_BYPASSMODE;
import com.company.NetSDK.NET_OUT_GET_OUTPUT_STATE;
import com.company.NetSDK.NET_OUT_GET_ZONES_TROUBLE;
import com.company.NetSDK.NET_OUT_SET_ALARMMODE;
import com.company.NetSDK.NET_OUT_SET_BYPASSMODE;
import com.company.NetSDK.NET_OUT_SET_OUTPUT_STATE;
import com.mm.Component.Login.LoginHandle;

public class WiredDeviceManager {

    private final String TAG = "WiredDeviceManager";

    /**
     * Session handle passed to every SDK call; because the manager is a single instance, all
     * callers share it, and setLoginHandle replaces it for all of them.
     */
    private LoginHandle loginHandle;
    private static WiredDeviceManager instance;
    /**
     * Results of the most recent get calls. Each getter assigns a new empty struct to its field
     * before calling the SDK, so after a failed call the field holds that unfilled struct rather
     * than the previous result.
     */
    public static NET_OUT_GET_ALARMCAPS alarmCaps;
    public static NET_OUT_GET_ALARMMODE alarmMode;
    public static NET_OUT_GET_AREAZONES areaZones;
    public static NET_OUT_GET_BYPASSMODE bypassMode;
    public static NET_OUT_GET_AREAS_STATUS areasStatus;
    public static NET_OUT_GET_OUTPUT_STATE outputState;
    /**
     * Filled by getSecondOutputState; it has the same struct type as outputState but is requested
     * with emType 2 instead of 1.
     */
    public static NET_OUT_GET_OUTPUT_STATE secondOutputState;
    public static NET_OUT_GET_ZONES_TROUBLE zonesTrouble;

    /**
     * Creates the instance on first call and returns that same object afterwards, so the login
     * handle and the static result fields are shared by every caller.
     */
    public static WiredDeviceManager getInstance() {
        if (instance == null) {
            instance = new WiredDeviceManager();
        }
        return instance;
    }

    public void setLoginHandle(LoginHandle loginHandle) {
        this.loginHandle = loginHandle;
    }

    /**
     * The output struct is local and dropped, so the caller learns only success or failure.
     * Request type numbers belong to each call: 1 here selects a set operation and is separate
     * from type 1 passed to GetAlarmRegionInfo in getAlarmCaps.
     */
    public boolean setAlarmMode(NET_IN_SET_ALARMMODE stuarrInfo) {
        NET_OUT_SET_ALARMMODE stuOutParam = new NET_OUT_SET_ALARMMODE();
        if (INetSDK.SetAlarmRegionInfo(loginHandle.handle, 1, stuarrInfo,
                stuOutParam, 5000)) {
            Log.d(TAG, "setArmMode success.");
            return true;
        }
        Log.d(TAG, "setArmMode failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * Same pattern as setAlarmMode, but with request type 2 and a bypass struct the caller fills
     * in.
     */
    public boolean setBypassMode(NET_IN_SET_BYPASSMODE stuarrInfo) {
        NET_OUT_SET_BYPASSMODE stuOutParam = new NET_OUT_SET_BYPASSMODE();
        if (INetSDK.SetAlarmRegionInfo(loginHandle.handle, 2, stuarrInfo,
                stuOutParam, 5000)) {
            Log.d(TAG, "setBypassMode success.");
            return true;
        }
        Log.d(TAG, "setBypassMode failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * Same pattern again, with request type 3 and a caller-built output-state struct.
     */
    public boolean setOutputState(NET_IN_SET_OUTPUT_STATE stuarrInfo) {
        NET_OUT_SET_OUTPUT_STATE stuOutParam = new NET_OUT_SET_OUTPUT_STATE();
        if (INetSDK.SetAlarmRegionInfo(loginHandle.handle, 3, stuarrInfo,
                stuOutParam, 5000)) {
            Log.d(TAG, "setOutputState success.");
            return true;
        }
        Log.d(TAG, "setOutputState failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * areaNum is sent as the count next to areaIds, so it should match the number of ids the array
     * holds. The struct stores the array reference itself, not a copy.
     */
    public boolean getAreaZones(int[] areaIds, int areaNum) {
        NET_IN_GET_AREAZONES stuareas = new NET_IN_GET_AREAZONES();
        stuareas.arrArea = areaIds;
        stuareas.nAreaNum = areaNum;
        areaZones = new NET_OUT_GET_AREAZONES();
        if (INetSDK.GetAlarmRegionInfo(loginHandle.handle, 4, stuareas,
                areaZones, 5000)) {
            Log.d(TAG, "getAreaZones success.");
            NET_AREA_INFO[] stuAreaInfo = areaZones.stuAreaInfo;
            Log.d(TAG, "nAreaRet:" + areaZones.nAreaRet + " NET_AREA_INFO[]:" + stuAreaInfo.length);
            return true;
        }
        Log.d(TAG, "getAreaZones failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * No input fields are set; the counts logged below are read from alarmCaps, which is where
     * callers find them after a true result.
     */
    public boolean getAlarmCaps() {
        NET_IN_GET_ALARMCAPS stuareas = new NET_IN_GET_ALARMCAPS();
        alarmCaps = new NET_OUT_GET_ALARMCAPS();
        if (INetSDK.GetAlarmRegionInfo(loginHandle.handle, 1, stuareas,
                alarmCaps, 5000)) {
            Log.d(TAG, "getAlarmCaps success.");
            Log.d(TAG, "nSire:" + alarmCaps.nSiren + " nAlarmIn:" + alarmCaps.nAlarmIn + " nAlarmOut:" + alarmCaps.nAlarmOut
                    + " nRemoteControl:" + alarmCaps.nRemoteControl);
            return true;
        }
        Log.d(TAG, "getAlarmCaps failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * Request type 2 on the get side; the result, including nArmModeRet, is left in alarmMode.
     */
    public boolean getArmMode() {
        NET_IN_GET_ALARMMODE stuareas = new NET_IN_GET_ALARMMODE();
        alarmMode = new NET_OUT_GET_ALARMMODE();
        if (INetSDK.GetAlarmRegionInfo(loginHandle.handle, 2, stuareas, alarmMode, 5000)) {
            Log.d(TAG, "getArmMode success.");
            Log.d(TAG, "nArmModeRet:" + alarmMode.nArmModeRet + " arrModes:" + alarmMode.stuArmMode);
            return true;
        }
        Log.d(TAG, "getArmMode failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * Unlike getAreaZones, the zone list is fixed here rather than passed in. MAX_DEV_ZONES sets
     * both the array length and nZoneNum, which keeps the two equal if it is changed.
     */
    public boolean getBypassMode() {
        NET_IN_GET_BYPASSMODE stuareas = new NET_IN_GET_BYPASSMODE();
        int[] areaIds;
        // The loop writes zone ids 1 to 72 into slots 0 to 71 of this 72-slot array.
        final int MAX_DEV_ZONES = 72;
        areaIds = new int[MAX_DEV_ZONES];
        for (int i = 0; i < MAX_DEV_ZONES; i++) {
            areaIds[i] = i + 1;
        }
        stuareas.arrZones = areaIds;
        stuareas.nZoneNum = MAX_DEV_ZONES;
        bypassMode = new NET_OUT_GET_BYPASSMODE();
        if (INetSDK.GetAlarmRegionInfo(loginHandle.handle, 3, stuareas,
                bypassMode, 5000)) {
            Log.d(TAG, "getBypassMode success.");
            int[] arrModes = bypassMode.arrModes;
            Log.d(TAG, "nZoneRet:" + bypassMode.nZoneRet + " arrModes:" + arrModes.length);
            return true;
        }
        Log.d(TAG, "getBypassMode failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * Request type 8 with emType fixed at 2; the result is kept in areasStatus.
     */
    public boolean getAreasStatus() {
        NET_IN_GET_AREAS_STATUS stuareas = new NET_IN_GET_AREAS_STATUS();
        stuareas.emType = 2;
        areasStatus = new NET_OUT_GET_AREAS_STATUS();
        if (INetSDK.GetAlarmRegionInfo(loginHandle.handle, 8, stuareas,
                areasStatus, 5000)) {
            Log.d(TAG, "getAreasStatus success.");
            Log.d(TAG, "nAreaRet:" + areasStatus.nAreaRet + " net_area_statuses: " + areasStatus.stuAreaStatus);
            return true;
        }
        Log.d(TAG, "getAreasStatus failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * getOutputState and getSecondOutputState send the same request type 9. They differ only in
     * emType (1 versus 2) and in which static field receives the result.
     */
    public boolean getOutputState() {
        NET_IN_GET_OUTPUT_STATE stuareas = new NET_IN_GET_OUTPUT_STATE();
        stuareas.emType = 1;
        outputState = new NET_OUT_GET_OUTPUT_STATE();
        if (INetSDK.GetAlarmRegionInfo(loginHandle.handle, 9, stuareas,
                outputState, 5000)) {
            Log.d(TAG, "getOutputState success.");
            Log.d(TAG, "nStateRet:" + outputState.nStateRet + " arrStates: " + outputState.arrStates);
            return true;
        }
        Log.d(TAG, "getOutputState failed." + INetSDK.GetLastError());
        return false;
    }

    public boolean getSecondOutputState() {
        NET_IN_GET_OUTPUT_STATE stuareas = new NET_IN_GET_OUTPUT_STATE();
        stuareas.emType = 2;
        secondOutputState = new NET_OUT_GET_OUTPUT_STATE();
        if (INetSDK.GetAlarmRegionInfo(loginHandle.handle, 9, stuareas,
                secondOutputState, 5000)) {
            // The log text is the same as in getOutputState, so the log alone does not show which
            // of the two output queries ran.
            Log.d(TAG, "getOutputState success.");
            Log.d(TAG, "nStateRet:" + secondOutputState.nStateRet + " arrStates: " + secondOutputState.arrStates);
            return true;
        }
        Log.d(TAG, "getOutputState failed." + INetSDK.GetLastError());
        return false;
    }

    /**
     * Request type 10 with the input struct left at its defaults; the result lands in
     * zonesTrouble.
     */
    public boolean getZonesTrouble() {
        NET_IN_GET_ZONES_TROUBLE stuareas = new NET_IN_GET_ZONES_TROUBLE();
        zonesTrouble = new NET_OUT_GET_ZONES_TROUBLE();
        if (INetSDK.GetAlarmRegionInfo(loginHandle.handle, 10, stuareas,
                zonesTrouble, 5000)) {
            Log.d(TAG, "getZonesTrouble success.");
            Log.d(TAG, "nZoneRet:" + zonesTrouble.nZoneRet + " stuTroubleInfo: " + zonesTrouble.stuTroubleInfo);
            return true;
        }
        Log.d(TAG, "getZonesTrouble failed." + INetSDK.GetLastError());
        return false;
    }

}
