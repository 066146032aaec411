package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/**
 * Reads the time zone and summer time of a platform 2 device. The listener gets the cloud's
 * result and, on 20000, an entity holding the area index, time zone and summer times.
 */
public class GetDeviceTimeZoneTask extends AsyncTask<String, Integer, Integer> {
    private final String sn;
    private final GetDeviceTimeZoneListener listener;
    private DeviceEntity entity;

    public interface GetDeviceTimeZoneListener {
        void onGetDeviceTimeZoneResult(int result, DeviceEntity entity);
    }

    public GetDeviceTimeZoneTask(String sn, GetDeviceTimeZoneListener listener) {
        this.sn = sn;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String json = Easy4IpComponentApi.instance().GetDeviceTimeZone(sn);
        int result = JsonUtil.parseJSONToResult(json);
        if (result == 20000) {
            entity = JsonUtil.parseDeviceTimeZone(json);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onGetDeviceTimeZoneResult(result, entity);
        }
    }
}
