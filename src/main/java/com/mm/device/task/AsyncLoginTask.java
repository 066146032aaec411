/*
 * Base for device tasks. doInBackground logs the device in, runs the subclass's doTask with the
 * handle, then releases the login. If no handle was obtained, it returns the login's error code
 * instead.
 */
package com.mm.device.task;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceInfo;

public abstract class AsyncLoginTask extends AsyncTask<String, Integer, Object> {
    protected DeviceInfo mLoginDevice;

    @Override
    protected Integer doInBackground(String... params) {
        LogHelper.d("BaseTask", "BaseTask", null);
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(mLoginDevice);
        // A handle of 0 means the login failed; doTask is skipped and the login's errorCode
        // becomes the task result.
        if (loginHandle.handle != 0) {
            Integer nResult = doTask(loginHandle, params);
            // The login is released by device id only after doTask returns, so the handle stays
            // usable for the whole subclass work.
            LoginManager.instance().release(String.valueOf(mLoginDevice.getId()));
            return nResult;
        } else {
            int errorCode = loginHandle.errorCode;
            return errorCode;
        }
    }

    protected abstract Integer doTask(LoginHandle loginHandle,String... params);

    /**
     * Subclasses take the result either as Object or as Integer; both forms get it.
     */
    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((Integer) result);
    }

    /**
     * Subclasses override this Integer overload to get the result once the background work has
     * finished.
     */
    protected void onPostExecute(Integer result) {
    }
}
