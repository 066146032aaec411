/*
 * Reads and sets a device's bell music through Easy4IpComponentApi, running each call as a
 * HandlerOnSubscribe on the scheduler's IO path. Results come back to the caller's Handler as a
 * message whose what is the code parsed from the JSON response. When the music list is fetched, it
 * travels in obj.
 */
package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

import com.cloud.utils.JsonUtil;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BellMusicTask implements BellMusicApi {
    private TaskScheduler executor = new TaskScheduler();

    @Override
    public void setBellMusic(final String deviceSN, final int index, Handler handler){
        HandlerOnSubscribe task = new HandlerOnSubscribe(handler) {

            @Override
            public void execute() throws ErrorInfo {
                JSONObject requestBody = new JSONObject();
                try {
                    // The request body is a single index field; for example, index 2 gives
                    // {"index":2}.
                    requestBody.put("index", index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String responseStr = Easy4IpComponentApi.instance().SetBellMusic(deviceSN,requestBody.toString());
                int result = JsonUtil.parseJSONToResult(responseStr);
                Handler handler = getHandler();
                // getHandler is checked for null each time, so no message is sent when it returns
                // none.
                if(handler != null) {
                    handler.obtainMessage(result, null).sendToTarget();
                }
            }
        };
        executor.runOnIo(task);
    }

    @Override
    public void getBellMusicList(final String deviceSN, Handler handler){
        HandlerOnSubscribe task = new HandlerOnSubscribe(handler) {

            @Override
            public void execute() throws ErrorInfo {
                String responseStr = Easy4IpComponentApi.instance().GetBellMusicList(deviceSN,"");
                int result = JsonUtil.parseJSONToResult(responseStr);
                List musicList = null;
                // The list is parsed only for result 20000. For any other code obj is null, so
                // receivers must check what before using it.
                if(result == 20000){
                    musicList = JsonUtil.parseBellMusicList(responseStr);
                }
                Handler handler = getHandler();
                if(handler != null) {
                    handler.obtainMessage(result, musicList).sendToTarget();
                }
            }
        };
        executor.runOnIo(task);
    }
}
