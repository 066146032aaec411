/*
 * Reads and sets a device's ring volume through Easy4IpComponentApi, running each request as a
 * HandlerOnSubscribe on the scheduler's IO path. Both calls log the raw response and post a single
 * integer to the caller's Handler as msg.what, with no obj. That integer is the result code when
 * setting and the parsed volume when reading.
 */
package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

import com.cloud.utils.JsonUtil;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.easy4IpApi.Easy4IpComponentApi;

public class RingVolumeTask implements ConfigModel {
    private TaskScheduler executor = new TaskScheduler();

    @Override
    public void setRingVolume(final String deviceSN, final int volume, Handler handler){
        HandlerOnSubscribe task = new HandlerOnSubscribe(handler) {

            @Override
            public void execute() throws ErrorInfo {
                // JsonUtil builds the body from the volume alone; the target device is chosen by
                // the deviceSN argument of the call.
                String requestBody = JsonUtil.makeSetBellVolumeRequestBody(volume);
                String responseStr = Easy4IpComponentApi.instance().SetRingMusicSize(deviceSN,requestBody);
                LogHelper.d("blue","setRingVolume result = "+responseStr,null);
                // Only the parsed result code leaves this task; the response text goes only to the
                // log.
                int result = JsonUtil.parseJSONToResult(responseStr);
                Handler handler = getHandler();
                if(handler != null) {
                    handler.obtainMessage(result, null).sendToTarget();
                }
            }
        };
        executor.runOnIo(task);
    }

    @Override
    public void getRingVolume(final String deviceSN, Handler handler){
        HandlerOnSubscribe task = new HandlerOnSubscribe(handler) {

            @Override
            public void execute() throws ErrorInfo {
                // Sends an empty body string, so the device is chosen only by deviceSN.
                String responseStr = Easy4IpComponentApi.instance().GetRingMusicSize(deviceSN,"");
                LogHelper.d("blue","getRingVolume result = "+responseStr,null);
                // The volume value itself is delivered as the message code
                int volume = JsonUtil.parseBellVolumeValue(responseStr);
                Handler handler = getHandler();
                if(handler != null) {
                    handler.obtainMessage(volume, null).sendToTarget();
                }
            }
        };
        executor.runOnIo(task);
    }
}
