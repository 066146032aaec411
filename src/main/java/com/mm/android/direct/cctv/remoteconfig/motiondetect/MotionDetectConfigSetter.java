/*
 * Edits a CFG_MOTION_INFO motion-detection configuration in memory and hands it to MotionManager
 * to read from or write to a device. Every field setter returns silently when the config is null.
 * Otherwise it only assigns fields, so no change reaches a device until setConfig is called with
 * the edited object. queryConfig and setConfig report back only through the callback they are
 * given. The region and sensitivity setters write either into the first stuRegion entry or into
 * the config's top-level fields, chosen by abDetectRegion, so a config must be read back the same
 * way.
 */
package com.mm.android.direct.cctv.remoteconfig.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.device.DeviceInfo;
import com.mm.logic.business.motion.MotionManager;
import com.mm.motion.MotionQueryTask;
import com.mm.motion.MotionSetTask;

public class MotionDetectConfigSetter {

    /**
     * Created lazily by getInstance on its first call and then reused. The class keeps no other
     * state, so every caller shares this one object.
     */
    private  static MotionDetectConfigSetter instance = null;
    private MotionDetectConfigSetter(){

    }

    public static MotionDetectConfigSetter getInstance(){
        if(null == instance){
            instance = new MotionDetectConfigSetter();
        }

        return instance;
    }

    /**
     * 设置事件锁定值
     */
    public void setEventLatch(CFG_MOTION_INFO stuConfig, int nEventLatch) {
        if (null == stuConfig) {
            return;
        }

        stuConfig.stuEventHandler.nEventLatch = nEventLatch;
    }

    public void setEnable( CFG_MOTION_INFO stuConfig, boolean bEnable) {
        if (null == stuConfig) {
            return;
        }
        stuConfig.bEnable = bEnable;
    }

    public void setRecordMask(CFG_MOTION_INFO stuConfig, int[] chnsMask) {
        if (stuConfig == null) {
            return;
        }

        // indicesToBitmap writes into the dwRecordMask array already held by the event handler.
        // abRecordMask is then set to true whatever chnsMask contained.
        CommonUtils2.indicesToBitmap(chnsMask, stuConfig.stuEventHandler.dwRecordMask);
        stuConfig.stuEventHandler.abRecordMask = true;
    }
    public void setDetectRegion(CFG_MOTION_INFO stuConfig, byte[][] regionBytes) {
        if (stuConfig == null) {
            return;
        }

        // Chooses the same target that setSenseLevel uses: the first stuRegion entry when
        // abDetectRegion is true, otherwise the top-level byRegion grid.
        byte[][] byRegion = stuConfig.abDetectRegion
                ? stuConfig.stuRegion[0].byRegion
                : stuConfig.byRegion;
        // Always writes a full 32 by 32 grid. Cells present in regionBytes are copied, missing
        // cells are zeroed, and input past 32 rows or columns is dropped. Example: a 2-row by
        // 3-column input fills rows 0 and 1, columns 0 to 2, and clears every other cell.
        for (int i = 0; i < 32; i++) {
            if (i < regionBytes.length) {
                for (int j = 0; j < 32; j++) {
                    if (j < regionBytes[i].length) {
                        byRegion[i][j] = regionBytes[i][j];
                    }
                    else {
                        byRegion[i][j] = 0;
                    }
                }
            }
            else {
                for (int j = 0; j < 32; j++) {
                    byRegion[i][j] = 0;
                }
            }
        }
    }
    public void setTimeSection(CFG_MOTION_INFO stuConfig, CFG_TIME_SECTION[][] sections) {
        if (stuConfig == null) {
            return;
        }

        // The array reference itself is stored, so later changes made to sections also show up in
        // stuConfig.
        stuConfig.stuTimeSection = sections;
    }

    public void setConfig(DeviceInfo deviceInfo, int subSystemPortId, CFG_MOTION_INFO stuConfig,
                          MotionSetTask.MotionSetCallback callback) {
        // Unlike the setters, this has no null check. The config is passed on as given and the
        // outcome arrives through callback.
        MotionManager.getInstance().setConfig(deviceInfo, subSystemPortId, stuConfig, callback);
    }

    public void queryConfig(DeviceInfo deviceInfo, int subSystemPortId,
                            MotionQueryTask.MotionQueryCallback callback) {
        MotionManager.getInstance().queryConfig(deviceInfo, subSystemPortId, callback);
    }

    public void setSenseLevel(CFG_MOTION_INFO stuConfig, int sensitivity) {
        if (null == stuConfig) {
            return;
        }

        // Uses the same abDetectRegion branch as setDetectRegion, so the sensitivity and the
        // region grid always land in the same place.
        if (stuConfig.abDetectRegion) {
            stuConfig.stuRegion[0].nSenseLevel = sensitivity;
        }else {
            stuConfig.nSenseLevel = sensitivity;
        }
    }

    public void setFlashEnable(CFG_MOTION_INFO stuConfig, boolean enable) {
        if (null == stuConfig) {
            return;
        }

        stuConfig.stuEventHandler.bFlashEnable = enable;
    }

    public void setAlarmOutMask(CFG_MOTION_INFO stuConfig, int[] mask) {
        if (stuConfig == null) {
            return;
        }

        // Same pattern as setRecordMask, applied to the alarm output mask and its abAlarmOutMask
        // flag.
        CommonUtils2.indicesToBitmap(mask, stuConfig.stuEventHandler.dwAlarmOutMask);
        stuConfig.stuEventHandler.abAlarmOutMask = true;
    }

    public void setFlashLatch(CFG_MOTION_INFO stuConfig, int latch) {
        if (null == stuConfig) {
            return;
        }

        stuConfig.stuEventHandler.nFlashLatch = latch;
    }

    public void setRecordEnable(CFG_MOTION_INFO stuConfig, boolean enable) {
        if (null == stuConfig) {
            return;
        }

        stuConfig.stuEventHandler.bRecordEnable = enable;
    }

    public void setRecordLatch(CFG_MOTION_INFO stuConfig, int latch) {
        if (null == stuConfig) {
            return;
        }

        stuConfig.stuEventHandler.nRecordLatch = latch;
    }

    public void setAlarmOutEnable(CFG_MOTION_INFO stuConfig, boolean enable) {
        if (null == stuConfig) {
            return;
        }

        stuConfig.stuEventHandler.bAlarmOutEn = enable;
    }

    public void setAlarmOutLatch(CFG_MOTION_INFO stuConfig, int latch) {
        if (null == stuConfig) {
            return;
        }

        stuConfig.stuEventHandler.nAlarmOutLatch = latch;
    }

    public void setSnapshotEnable(CFG_MOTION_INFO stuConfig, boolean enable) {
        if (null == stuConfig) {
            return;
        }

        stuConfig.stuEventHandler.bSnapshotEn = enable;
    }
}
