/*
 * Keeps one shared instance and turns each motion detect read or write into a new MotionQueryTask
 * or MotionSetTask, which it starts at once. Apart from that instance it keeps no state, and each
 * result goes straight to the callback passed with the call.
 */
package com.mm.logic.business.motion;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.device.DeviceInfo;
import com.mm.motion.MotionQueryTask;
import com.mm.motion.MotionSetTask;

/**
 * Starts the motion detect tasks for a device channel; each result comes back through the
 * callback given.
 */
public class MotionManager {
    private static MotionManager instance;

    /**
     * Synchronized so that two threads asking at the same time cannot create two instances.
     */
    public static synchronized MotionManager getInstance() {
        if (instance == null) {
            instance = new MotionManager();
        }
        return instance;
    }

    public void queryConfig(DeviceInfo deviceInfo, int channel, MotionQueryTask.MotionQueryCallback callback) {
        new MotionQueryTask(deviceInfo, channel, callback).execute();
    }

    public void setConfig(DeviceInfo deviceInfo, int channel, CFG_MOTION_INFO info, MotionSetTask.MotionSetCallback callback) {
        new MotionSetTask(deviceInfo, channel, info, callback).execute();
    }
}
