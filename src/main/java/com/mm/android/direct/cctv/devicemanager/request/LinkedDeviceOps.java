/*
 * Queries and removes links between devices through Easy4IpComponentApi, running each request as a
 * HandlerOnSubscribe on the scheduler's IO path. queryLinked picks its request and response keys
 * from the device type, sends the serial under one key, and collects the serials listed under the
 * other. unlinkThings sends a body built by JsonUtil from the device and the serials to remove.
 * Both post the parsed result code as msg.what to the caller's Handler, and queryLinked also sends
 * the serial list as obj.
 */
package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

import com.cloud.utils.JsonUtil;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedDeviceOps implements LinkedDeviceApi {
    private TaskScheduler executor = new TaskScheduler();

    @Override
    public void queryLinked(int type, String sn, Handler handler) {
        HandlerOnSubscribe task = new HandlerOnSubscribe(handler) {

            @Override
            public void execute() throws ErrorInfo {
                // The request is keyed by this device's role, the response lists the opposite role
                String linkedJsonKey = "";
                String linkedKey = "";
                // Types 5 and 6 swap the two keys. For example, type 5 with serial S sends
                // {"doorDev":"S"} and reads the bellDev array. No other type is mapped.
                if (type == 5) {
                    linkedJsonKey = "doorDev";
                    linkedKey = "bellDev";
                } else if (type == 6) {
                    linkedJsonKey = "bellDev";
                    linkedKey = "doorDev";
                }
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put(linkedJsonKey, sn);
                    String resposneStr = Easy4IpComponentApi.instance().QueryLinkThings(requestBody.toString());
                    int result = JsonUtil.parseJSONToResult(resposneStr);
                    // Created before the success check, so a failed query still delivers an empty
                    // list rather than null.
                    List<String> linkedList = new ArrayList<>();
                    if (result == 20000) {
                        JSONObject responseJson = new JSONObject(resposneStr);
                        JSONArray linkedArray = responseJson.optJSONArray(linkedKey);
                        // A missing or empty array leaves the list empty, while the code stays
                        // 20000.
                        if (linkedArray != null && linkedArray.length() > 0) {
                            for (int i = 0; i < linkedArray.length(); i++) {
                                linkedList.add(linkedArray.getString(i));
                            }
                        }
                    }
                    Handler handler = getHandler();
                    if(handler != null) {
                        handler.obtainMessage(result, linkedList).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executor.runOnIo(task);
    }

    @Override
    public void unlinkThings(final String deviceSN, final List<String> sns, Handler handler){
        HandlerOnSubscribe task = new HandlerOnSubscribe(handler) {

            @Override
            public void execute() throws ErrorInfo {
                String jsonStr = JsonUtil.makeUnLinkThingsToJson(deviceSN,sns);
                String responseStr = Easy4IpComponentApi.instance().unLinkThings(jsonStr);
                // Only the result code is forwarded, with obj null.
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
