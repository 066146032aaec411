/*
 * Runs after the base login task has a handle. doTask copies the alarm input and output counts
 * from the handle, probes FlashLight with GetNewDevConfig, and asks QueryDevState for the local
 * alarm input count. onPostExecute then hands all of it to the listener on the UI thread.
 */
package com.mm.android.direct.cctv.remoteconfig;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_ALARM_CHANNEL_COUNT;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

import java.util.ArrayList;

/**
 * Logs in to the device and reads what the remote config menu depends on: the alarm input and
 * output counts, whether the device answers the FlashLight config, and the alarm box inputs.
 */
public class LoadConfigTask extends AsyncLoginTask {
    private final LoadConfigListener listener;
    private int alarmInCount;
    private int alarmOutCount;
    private boolean supportFlashLight;
    private final ArrayList<Integer> alarmBoxChannels = new ArrayList<Integer>();
    private final ArrayList<Integer> alarmBoxAlarmOuts = new ArrayList<Integer>();

    public LoadConfigTask(DeviceInfo deviceInfo, LoadConfigListener listener) {
        this.mLoginDevice = deviceInfo;
        this.listener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        alarmInCount = loginHandle.alarmInNumber;
        alarmOutCount = loginHandle.alarmOutNumber;
        char[] buffer = new char[1024];
        // Only the success flag is kept and the 1024-char buffer is thrown away, so a failed or
        // timed-out (5000 ms) read counts as no FlashLight support.
        supportFlashLight = INetSDK.GetNewDevConfig(loginHandle.handle, "FlashLight", 0, buffer, buffer.length,
                new Integer(0), 5000);
        NET_ALARM_CHANNEL_COUNT count = new NET_ALARM_CHANNEL_COUNT();
        // If the query fails, alarmBoxChannels stays empty and the listener gets 0 alarm box
        // inputs. On success it holds 0 to n-1; for example, nLocalAlarmIn 3 gives [0, 1, 2].
        if (INetSDK.QueryDevState(loginHandle.handle, 80, count, 5000)) {
            for (int i = 0; i < count.nLocalAlarmIn; i++) {
                alarmBoxChannels.add(i);
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            // alarmBoxCount is taken from the list size, so it always matches
            // alarmBoxChannelArray.
            listener.onLoaded(result, alarmInCount, supportFlashLight, alarmBoxChannels.size(), alarmOutCount,
                    alarmBoxChannels, alarmBoxAlarmOuts);
        }
    }

    public interface LoadConfigListener {
        void onLoaded(int result, int alarmInCount, boolean supportFlashLight, int alarmBoxCount, int alarmOutCount,
                      ArrayList<Integer> alarmBoxChannelArray, ArrayList<Integer> alarmBoxAlarmOutArray);
    }
}
