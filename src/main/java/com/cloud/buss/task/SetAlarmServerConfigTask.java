package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/**
 * Sends the alarm push service config (params[0] the config type, params[1] the body from
 * JsonUtil.makeAlarmServerConfigBody) to the cloud. The listener, if any, gets the result and
 * the action given here.
 */
public class SetAlarmServerConfigTask extends AsyncTask<String, Integer, Integer> {
    private final SetAlarmServerConfigListener listener;
    private final int action;

    public interface SetAlarmServerConfigListener {
        void onSetAlarmServerConfigResult(int result, int action);
    }

    public SetAlarmServerConfigTask(SetAlarmServerConfigListener listener, int action) {
        this.listener = listener;
        this.action = action;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().SetAlarmServerConfig(params[0], params[1]));
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onSetAlarmServerConfigResult(result, action);
        }
    }
}
