package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONObject;

/**
 * 修改设备名任务
 *
 */
public class ModifyDevNameTask extends AsyncTask<String, String, Integer> {

    private String sn;
    private String devName;

    private ModifyDevNameListener listener;

    /**
     * Instantiates a new Modify dev name task.
     *
     * @param sn       the sn 设备sn号
     * @param devName  the dev name 设备名称
     * @param listener the listener 结果监听器
     */
    public ModifyDevNameTask(String sn, String devName, ModifyDevNameListener listener) {
        this.sn = sn;
        this.devName = devName;
        this.listener = listener;
    }

    /**
     * Returns the result parsed from the SDK reply, or -1 if building the request or parsing the
     * reply throws.
     */
    @Override
    protected Integer doInBackground(String... strings) {
        try {
            JSONObject jsonObject = JsonUtil.devNameToJSON(devName);
            return JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().ModifyDeviceInfo(sn, jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The listener gets the requested name whether or not the change succeeded.
        if (listener != null) {

            listener.onModifyDevNameResult(integer, devName);
        }
    }

    /**
     * The interface Modify dev name listener.
     */
    public interface ModifyDevNameListener {
        /**
         * On modify dev name result.
         *
         * @param result  the result sdk返回的result值
         * @param devName the dev name 设备名称
         */
        void onModifyDevNameResult(int result, String devName);
    }
}
