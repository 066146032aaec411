package com.mm.android.session;

import android.os.Handler;

import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.exception.ErrorInfo;

/**
 * The device lookups and the alarm sound of the message screens. Results go to the handler: what 1
 * on success, otherwise what 2 with arg1 the error code.
 */
public class DialogManager {

    /** Whether an account is signed in. */
    public boolean isLoggedIn() throws ErrorInfo {
        return AppSession.getInstance().isLoggedIn();
    }

    /** Looks the account device of that serial up: what 1 with its summary, else 4003 (none). */
    public void showMessage(String deviceSn, boolean refresh, Handler handler) {
        try {
            Object summary = AppSession.getDeviceManager().getDeviceInfoBySnCode(deviceSn);
            if (summary != null) {
                handler.obtainMessage(1, summary).sendToTarget();
            } else {
                handler.obtainMessage(2, 4003, 0).sendToTarget();
            }
        } catch (ErrorInfo e) {
            handler.obtainMessage(2, e.errorCode, 0).sendToTarget();
        }
    }

    /** An alarm box's alarm can be turned off. */
    public boolean canIgnore(DeviceSummary device) {
        return device.getDeviceModel() == DeviceSummary.DeviceModel.BOX;
    }

    /** Clears the device's alarms and stops its bell; a failure carries the SDK's error. */
    public void ignoreAlarm(String deviceSn, boolean refresh, final Handler handler) {
        com.mm.device.DeviceInfo device = com.mm.device.DeviceDao2.getInstance().getByUid(deviceSn);
        if (device == null) {
            handler.obtainMessage(2, 4003, 0).sendToTarget();
            return;
        }
        new com.mm.devicetask.ClearAlarmTask(device, new com.mm.devicetask.ClearAlarmTask.ClearAlarmListener() {
            @Override
            public void onResult(int error) {
                handler.obtainMessage(error == 0 ? 1 : 2, error, 0).sendToTarget();
            }
        }).execute();
    }
}
