/*
 * Unshares a set of devices from one account on a background thread and reports one result code to
 * a listener on the UI thread. doInBackground calls the SDK's DeviceUnShare once per device, in
 * list order, and stops at the first reply whose parsed code is not 20000, so the devices after it
 * are never sent. onPostExecute hands that code to the listener, or 20000 when every call returned
 * it.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.List;

public class UnShareConfigTask extends AsyncTask<Integer, Integer, Integer> {

    public interface OnShareConfigResultListener {
        void onShareConfigResult(int result);
    }

    private String username;
    /**
     * Holds a copy of the caller's list, filled in the constructor, so later changes to that list
     * do not change which devices are processed.
     */
    private List<DeviceEntity> devices = new ArrayList<DeviceEntity>();
    private OnShareConfigResultListener mListener;

    public UnShareConfigTask(String username, List<DeviceEntity> devices,
                             OnShareConfigResultListener mListener) {
        super();
        this.username = username;
        this.mListener = mListener;
        this.devices.addAll(devices);
    }

    @Override
    protected Integer doInBackground(Integer... arg0) {
        for (DeviceEntity entity : devices) {
            List<SharedAccountEntity> tempList = new ArrayList<SharedAccountEntity>();
            SharedAccountEntity sharedAccountEntity = new SharedAccountEntity();
            sharedAccountEntity.setToAccount(username);
            tempList.add(sharedAccountEntity);
            String json = JsonUtil.devSharedToJSON(tempList).toString();
            String ret = Easy4IpComponentApi.instance().DeviceUnShare(
                    entity.getSN(), json);
            int result = JsonUtil.parseJSONToResult(ret);
            if (result != 20000) {
                return result;
            }
        }
        // An empty device list reaches this line without any SDK call.
        return 20000;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onShareConfigResult(result);
        }
    }


}
