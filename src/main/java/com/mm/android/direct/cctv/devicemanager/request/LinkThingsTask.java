/*
 * Links a list of device serials to one device by sending a JSON request through
 * Easy4IpComponentApi on the scheduler's IO path. The parsed result code is posted to the caller's
 * Handler as msg.what, with no payload.
 */
package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

import com.cloud.utils.JsonUtil;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.List;

public class LinkThingsTask implements LinkThingsApi {
    private TaskScheduler executor = new TaskScheduler();

    @Override
    public void linkThings(final String deviceSN, final List<String> sns, Handler handler){
        HandlerOnSubscribe task = new HandlerOnSubscribe(handler) {

            @Override
            public void execute() throws ErrorInfo {
                String jsonStr = JsonUtil.makeUnLinkThingsToJson(deviceSN,sns);
                String responseStr = Easy4IpComponentApi.instance().LinkThings(jsonStr);
                // Only the result code leaves this task; the rest of the response is not passed
                // on.
                int result = JsonUtil.parseJSONToResult(responseStr);
                Handler handler = getHandler();
                if(handler != null) {
                    handler.obtainMessage(result, null).sendToTarget();
                }
            }
        };
        executor.runOnIo(task);
    }
}
