/*
 * Finds the devices linked to a given device and turns their serials into display names. The query
 * works as in LinkedDeviceOps.queryLinked: the type picks the request and response keys, and the
 * response array is read only on success. Each returned serial is then looked up in the current
 * user's local device store on the background thread. The names found are posted to the caller's
 * Handler as obj, with the result code as what.
 */
package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.android.session.AppSession;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedDeviceQuery implements LinkedDeviceQueryApi {
    private TaskScheduler executor = new TaskScheduler();

    @Override
    public void queryLinked(int type, String sn, Handler handler) {
        HandlerOnSubscribe task = new HandlerOnSubscribe(handler) {

            @Override
            public void execute() throws ErrorInfo {
                // The request is keyed by this device's role, the response lists the opposite role
                String linkedJsonKey = "";
                String linkedKey = "";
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
                    // Starts empty, so a non-20000 result posts an empty list rather than null.
                    List<String> linkedList = new ArrayList<>();
                    if (result == 20000) {
                        JSONObject responseJson = new JSONObject(resposneStr);
                        JSONArray linkedArray = responseJson.optJSONArray(linkedKey);
                        if (linkedArray != null && linkedArray.length() > 0) {
                            for (int i = 0; i < linkedArray.length(); i++) {
                                String linkedDeviceSN = linkedArray.getString(i);
                                // Looks the serial up among the current user's stored devices,
                                // using the same DeviceDao access as the device lists elsewhere.
                                DeviceEntity deviceEntity = DeviceDao.getInstance(AppSession.getAppProvider().getAppContext(), AppSession.getUserProvider().getUsername(3)).getDeviceBySN(linkedDeviceSN);
                                // Serials with no local record are dropped, so the list can be
                                // shorter than the response array. For example, doorDev [A, B]
                                // with only A stored, named "Front", yields ["Front"].
                                if (deviceEntity != null) {
                                    linkedList.add(deviceEntity.getDeviceName());
                                }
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
}
