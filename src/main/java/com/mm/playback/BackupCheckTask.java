/*
 * Runs a rights check on a device login in the background and hands the result code to a callback
 * once the task finishes. doTask asks ConfigHelper whether the device's user holds either backup
 * right. It returns 0 when one is held, a fixed negative code when neither is, or -7777 when the
 * query itself reports that error. onPostExecute then forwards the code to ResultCallback, which
 * may be null.
 */
package com.mm.playback;

import com.mm.Component.Login.LoginHandle;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.entity.QueryResult;
import com.mm.entity.ReplayParams;

public class BackupCheckTask extends AsyncLoginTask {
    public PartStatus channelInfo;

    private ResultCallback callback;

    public BackupCheckTask(DeviceInfo loginDevice, PartStatus partStatus, ResultCallback callback) {
        mLoginDevice = loginDevice;
        channelInfo = partStatus;
        this.callback = callback;
    }

    protected void notifyCallback(Integer result) {

        if (callback != null) callback.onResult(result);
    }

    @Override
    protected Integer doTask(LoginHandle param, String... params) {
        ReplayParams rpmParam = new ReplayParams();
        rpmParam.userName = mLoginDevice.getUsername();
        rpmParam.rightNames = new String[] { "AuthBackup", "Backup" };

        QueryResult qr = new QueryResult();
        // The query error in qr is checked before the boolean, so a failed query is not reported
        // as a missing right.
        boolean bAuth = ConfigHelper.getInstance().hasAnyUserRight(param.handle, rpmParam, qr);
        if (qr.error == -7777) {
            return -7777;
        }

        if (!bAuth) return -2147483269;

        return 0;
    }

    @Override
    protected void onPostExecute(Object object) {

        notifyCallback((Integer) object);
    }

    public interface ResultCallback {
        void onResult(int result);
    }
}
