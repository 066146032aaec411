/*
 * Applies individual edits to a CFG_SHELTER_INFO and forwards loading and saving to ShelterManager
 * with the caller's callback. A single shared instance is created on first use. Every setter
 * returns without effect when given a null config and otherwise changes the passed object in
 * place. Nothing reaches the device until saveConfig is called.
 */
package com.mm.android.direct.cctv.remoteconfig.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.a.b.shelter.GetShelterTask;
import com.mm.a.b.shelter.SetShelterTask;
import com.mm.a.b.shelter.ShelterManager;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.device.DeviceInfo;

public class BlindDetectController {
    private static BlindDetectController instance;

    public static BlindDetectController getInstance() {
        if (instance == null) {
            instance = new BlindDetectController();
        }
        return instance;
    }

    public void setEnable(CFG_SHELTER_INFO info, boolean enable) {
        if (info == null) {
            return;
        }
        info.bEnable = enable;
    }

    public void setRecordEnable(CFG_SHELTER_INFO info, boolean recordEnable) {
        if (info == null) {
            return;
        }
        info.stuEventHandler.bRecordEnable = recordEnable;
    }

    /**
     * Besides writing the mask, sets abRecordMask so the record mask counts as supplied when
     * saved.
     */
    public void setRecordMask(CFG_SHELTER_INFO info, int[] values) {
        if (info == null) {
            return;
        }
        CommonUtils2.indicesToBitmap(values, info.stuEventHandler.dwRecordMask);
        info.stuEventHandler.abRecordMask = true;
    }

    public void setRecordLatch(CFG_SHELTER_INFO info, int value) {
        if (info == null) {
            return;
        }
        info.stuEventHandler.nRecordLatch = value;
    }

    public void setAlarmOutEnable(CFG_SHELTER_INFO info, boolean alarmOutEnable) {
        if (info == null) {
            return;
        }
        info.stuEventHandler.bAlarmOutEn = alarmOutEnable;
    }

    /**
     * Besides writing the mask, sets abAlarmOutMask so the alarm-out mask counts as supplied when
     * saved.
     */
    public void setAlarmOutMask(CFG_SHELTER_INFO info, int[] values) {
        if (info == null) {
            return;
        }
        CommonUtils2.indicesToBitmap(values, info.stuEventHandler.dwAlarmOutMask);
        info.stuEventHandler.abAlarmOutMask = true;
    }

    public void setAlarmOutLatch(CFG_SHELTER_INFO info, int value) {
        if (info == null) {
            return;
        }
        info.stuEventHandler.nAlarmOutLatch = value;
    }

    public void setSnapshotEnable(CFG_SHELTER_INFO info, boolean snapshotEnable) {
        if (info == null) {
            return;
        }
        info.stuEventHandler.bSnapshotEn = snapshotEnable;
    }

    /**
     * Replaces the whole time-section grid with the given array rather than copying into the
     * existing one.
     */
    public void setTimeSections(CFG_SHELTER_INFO info, CFG_TIME_SECTION[][] values) {
        if (info == null) {
            return;
        }
        info.stuTimeSection = values;
    }

    /**
     * The result arrives later through callback.onShelterSet; this method returns immediately.
     */
    public void saveConfig(DeviceInfo handle, int channelId, CFG_SHELTER_INFO shelterInfo, SetShelterTask.SetShelterCallback callback) {
        ShelterManager.getInstance().setShelter(handle, channelId, shelterInfo, callback);
    }

    public void getConfig(DeviceInfo deviceHandle, int channelId, GetShelterTask.GetShelterCallback callback) {
        ShelterManager.getInstance().getShelter(deviceHandle, channelId, callback);
    }
}
