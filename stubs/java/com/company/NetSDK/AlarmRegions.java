// Stands in for the device SDK: the areas, zones and outputs of the stand-in device's alarm side,
// as GetAlarmRegionInfo and SetAlarmRegionInfo read and change them. It has as many areas as the
// settings' alarmIn, one zone per area (zone n in area n), one siren output and alarmOut PGM
// outputs; what is set is kept and comes back on the next get.
package com.company.NetSDK;

import java.util.HashMap;
import java.util.Map;

final class AlarmRegions {
    private static final int DISARMED = 6;
    private static final int BYPASS_ACTIVE = 2;

    private static final Map<Integer, Integer> armStates = new HashMap<>();
    private static final Map<Integer, Integer> bypassModes = new HashMap<>();
    private static final Map<String, Boolean> outputs = new HashMap<>();

    private AlarmRegions() {
    }

    private static int areas() {
        return INetSDK.intSetting("alarmIn");
    }

    private static int outputCount(int type) {
        return type == 1 ? 1 : INetSDK.intSetting("alarmOut");
    }

    /** Get types: 1 caps, 2 arming, 3 bypass, 4 zones of areas, 8 area states, 9 outputs, 10 zone troubles. */
    static synchronized boolean get(int type, Object in, Object out) {
        int areas = areas();
        if (out instanceof NET_OUT_GET_ALARMCAPS && type == 1) {
            NET_OUT_GET_ALARMCAPS caps = (NET_OUT_GET_ALARMCAPS) out;
            caps.nAlarmIn = areas;
            caps.nAlarmOut = outputCount(2);
            caps.nSiren = outputCount(1);
        } else if (out instanceof NET_OUT_GET_ALARMMODE && type == 2) {
            NET_OUT_GET_ALARMMODE mode = (NET_OUT_GET_ALARMMODE) out;
            mode.nArmModeRet = areas;
            for (int i = 0; i < areas; i++) {
                mode.stuArmMode[i].emArmState = armState(i + 1);
            }
        } else if (out instanceof NET_OUT_GET_BYPASSMODE && type == 3) {
            NET_OUT_GET_BYPASSMODE bypass = (NET_OUT_GET_BYPASSMODE) out;
            bypass.nZoneRet = areas;
            for (int zone = 1; zone <= areas; zone++) {
                Integer kept = bypassModes.get(zone);
                bypass.arrModes[zone - 1] = kept == null ? BYPASS_ACTIVE : kept;
            }
        } else if (in instanceof NET_IN_GET_AREAZONES && out instanceof NET_OUT_GET_AREAZONES && type == 4) {
            NET_IN_GET_AREAZONES query = (NET_IN_GET_AREAZONES) in;
            NET_OUT_GET_AREAZONES zones = (NET_OUT_GET_AREAZONES) out;
            zones.nAreaRet = 0;
            for (int i = 0; i < query.nAreaNum; i++) {
                int area = query.arrArea[i];
                if (area >= 1 && area <= areas) {
                    zones.stuAreaInfo[i].nZoneRet = 1;
                    zones.stuAreaInfo[i].arrZones[0] = area;
                    zones.nAreaRet++;
                }
            }
        } else if (out instanceof NET_OUT_GET_AREAS_STATUS && type == 8) {
            NET_OUT_GET_AREAS_STATUS status = (NET_OUT_GET_AREAS_STATUS) out;
            status.nAreaRet = areas;
            for (int i = 0; i < areas; i++) {
                status.stuAreaStatus[i].nArea = i + 1;
                status.stuAreaStatus[i].nZoneRet = 1;
                status.stuAreaStatus[i].stuZoneStatus[0].nIndex = i + 1;
            }
        } else if (in instanceof NET_IN_GET_OUTPUT_STATE && out instanceof NET_OUT_GET_OUTPUT_STATE && type == 9) {
            int kind = ((NET_IN_GET_OUTPUT_STATE) in).emType;
            NET_OUT_GET_OUTPUT_STATE state = (NET_OUT_GET_OUTPUT_STATE) out;
            state.nStateRet = outputCount(kind);
            for (int i = 0; i < state.nStateRet; i++) {
                state.arrStates[i] = Boolean.TRUE.equals(outputs.get(kind + "/" + (i + 1)));
            }
        } else if (out instanceof NET_OUT_GET_ZONES_TROUBLE && type == 10) {
            ((NET_OUT_GET_ZONES_TROUBLE) out).nZoneRet = 0;
        } else {
            return false;
        }
        return true;
    }

    /** Set types: 1 arming (1 total, 2 part 1, 3 part 2, 4 disarm), 2 bypass, 3 output on or off. */
    static synchronized boolean set(int type, Object in) {
        if (in instanceof NET_IN_SET_ALARMMODE && type == 1) {
            NET_IN_SET_ALARMMODE mode = (NET_IN_SET_ALARMMODE) in;
            for (int i = 0; i < mode.nAreaNum; i++) {
                int area = mode.arrAreas[i];
                if (area < 1 || area > areas()) {
                    return false;
                }
                armStates.put(area, nextArmState(armState(area), mode.emArmType));
            }
        } else if (in instanceof NET_IN_SET_BYPASSMODE && type == 2) {
            NET_IN_SET_BYPASSMODE bypass = (NET_IN_SET_BYPASSMODE) in;
            for (int i = 0; i < bypass.nZoneNum; i++) {
                int zone = bypass.arrZones[i];
                if (zone < 1 || zone > areas()) {
                    return false;
                }
                bypassModes.put(zone, bypass.emType);
            }
        } else if (in instanceof NET_IN_SET_OUTPUT_STATE && type == 3) {
            NET_IN_SET_OUTPUT_STATE output = (NET_IN_SET_OUTPUT_STATE) in;
            if (output.nChannel < 1 || output.nChannel > outputCount(output.emType)) {
                return false;
            }
            outputs.put(output.emType + "/" + output.nChannel, output.action);
        } else {
            return false;
        }
        return true;
    }

    private static int armState(int area) {
        Integer kept = armStates.get(area);
        return kept == null ? DISARMED : kept;
    }

    /** Arming one part while the other is armed arms both (state 4); disarm is state 6. */
    private static int nextArmState(int current, int armType) {
        switch (armType) {
            case 2:
                return current == 3 || current == 4 ? 4 : 2;
            case 3:
                return current == 2 || current == 4 ? 4 : 3;
            case 4:
                return DISARMED;
            default:
                return armType;
        }
    }
}
