/*
 * Refreshes the stored cloud service state of every channel of each of the user's devices, making
 * one network call per device. Start and end are signalled with EventBus QueryOverEvent posts.
 * doInBackground posts the in-progress event, queries each device, maps each reported channel's
 * package data to one of the four state constants and writes it to the channel table.
 * onPostExecute posts the finished event, and the task result is always null.
 */
package com.cloud.buss.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.eventbus.event.QueryOverEvent;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前用户所有设备通道的云服务状态
 */
public class DeviceCloudStateListTask extends AsyncTask<String, String, Integer>{

    /**
     * Values passed to setCloudState: 1 when a channel has no package, 2 when one is active, 3
     * when expired, and 4 when packages are only waiting to be used.
     */
    public static int CLOUD_NOT_OPEN = 1;
    public static int CLOUD_NORMAL = 2;
    public static int CLOUD_EXPIRED = 3;
    public static int CLOUD_NOT_USED = 4;
    private Context mContext;
    private String mUserName;

    public DeviceCloudStateListTask(Context context, String userName){
        mContext = context;
        mUserName = userName;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Posted from the worker thread before any device is queried.
        EventBus.getDefault().post(new QueryOverEvent("CODE_QUERY_ING"));
        onGetAllDeviceCloudPackage();
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        EventBus.getDefault().post(new QueryOverEvent("CODE_QUERY_OVER"));
    }

    //获取所有设备通道云服务状态
    private void onGetAllDeviceCloudPackage(){
        ChannelDao channelDao = ChannelDao.getInstance(mContext, mUserName);
        DeviceDao deviceDao = DeviceDao.getInstance(mContext, mUserName);
        List<DeviceEntity> devList = deviceDao.getALLDeviceList();
        for (int i = 0; i < devList.size() ; i++){
            DeviceEntity deviceEntity = devList.get(i);
            // Every device is queried with channel 0 and an empty string; the channels to update
            // are read from the Channels array of the reply.
            String result = Easy4IpComponentApi.instance().GetCloudPackage(deviceEntity.getSN(), 0, "");
            LogHelper.d("blue", deviceEntity.getSN()+"-channelNum0-result:" + result, null);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing Result counts as 404. Any reply other than 20000 leaves that device's
                // channels unchanged.
                if(jsonObject.optInt("Result", 404) == 20000){
                    if(jsonObject.has("Channels")){
                        JSONArray jsonArray = jsonObject.getJSONArray("Channels");
                        for (int j = 0; j < jsonArray.length(); j++){
                            // A channel entry with no Package field stays at CLOUD_NOT_OPEN.
                            int cloudState = CLOUD_NOT_OPEN;
                            JSONObject jsonChannel = jsonArray.getJSONObject(j);
                            int channelNum = jsonChannel.optInt("ChannelID");
                            // Package may be a single object or an array. As an object it means
                            // expired when RemainingDays is the string "0", and normal otherwise,
                            // including when RemainingDays is absent.
                            if(jsonChannel.optJSONObject("Package") != null){
                                if("0".equals(jsonChannel.optJSONObject("Package").optString("RemainingDays"))){
                                    cloudState = CLOUD_EXPIRED;
                                }else{
                                    cloudState = CLOUD_NORMAL;
                                }
                            }else if(jsonChannel.optJSONArray("Package") != null){
                                JSONArray packagesArray = jsonChannel.getJSONArray("Package");
                                boolean packageWaitForUse = false;
                                boolean isUsing = false;
                                // Any package with Condition 1 gives normal and ends the scan.
                                // Otherwise, at least one package with Condition 2 gives not used,
                                // and none gives expired. Example: conditions [2, 3] give not
                                // used, and an empty array gives expired.
                                for (int k = 0; k < packagesArray.length(); k++){
                                    JSONObject jsonPackage = packagesArray.getJSONObject(k);
                                    if(jsonPackage.optInt("Condition") == 1){
                                        isUsing = true;
                                        break;
                                    }else if(jsonPackage.optInt("Condition") == 2){
                                        packageWaitForUse = true;
                                    }
                                }
                                if (isUsing){
                                    cloudState = CLOUD_NORMAL;
                                }else if(!packageWaitForUse){
                                    cloudState = CLOUD_EXPIRED;
                                }else{
                                    cloudState = CLOUD_NOT_USED;
                                }
                            }
                            // optInt returns 0 for a missing ChannelID, so such an entry updates
                            // channel 0. Negative numbers are skipped.
                            if(channelNum >= 0){
                                ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), channelNum);
                                if(channelEntity != null ){
                                    channelEntity.setCloudState(cloudState);
                                    channelDao.updateChannel(channelEntity);
                                }
                            }
                        }

                    }else{
                        // A successful reply without Channels marks every stored channel of the
                        // device as not open.
                        List<ChannelEntity> channelEntityList = channelDao.getChannelListBySN(deviceEntity.getSN());
                        if(channelEntityList != null){
                            for (ChannelEntity channelEntity : channelEntityList){
                                channelEntity.setCloudState(CLOUD_NOT_OPEN);
                                channelDao.updateChannel(channelEntity);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
