/*
 * Reads every device for one user from the local database, splits the devices by platform value
 * and fetches each group's alarm settings from the Easy4Ip component API. It writes the parsed
 * alarm types back per channel and sets a per-device subscription flag of "1" or "0". All of this
 * runs in doInBackground on one background thread: PaaS devices go first, each with its own
 * request, then the easy4ip and old groups. The same context and user name select the ChannelDao
 * and DeviceDao instances in every step. When the work ends, onPostExecute starts a
 * DeviceCloudStateListTask for the same user, so cloud state refreshes only after alarm data is
 * stored.
 */
package com.cloud.buss.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.mm.common.util.ByteUtils;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAlarmConfigsTask extends AsyncTask<String, Integer, Integer> {
    /**
     * The context and user name together select the per-user ChannelDao and DeviceDao instances
     * that every method here uses.
     */
    private Context mContext;
    private String mUserName;
    /**
     * Holds the full device list read at the start of doInBackground and is only read there.
     */
    private List<DeviceEntity> mTempDeviceList;
    public GetAlarmConfigsTask(Context context, String username) {
        super();
        mContext  = context;
        mUserName = username;
    }

    /**
     * 获取简单设备的报警配置
     */
    private void getEasy4ipDevAlarmConfig(List<DeviceEntity> easy4ipDevList) {
        // With no devices this stays empty and no request is sent, yet the empty string is still
        // passed to parseAlarmContent below.
        String resultString = "";
        if (easy4ipDevList.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (DeviceEntity deviceEntity : easy4ipDevList) {
                    jsonArray.put(deviceEntity.getSN());
                }
                jsonObject.put("deviceArray", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultString = Easy4IpComponentApi.instance().BatchGetAlarmPushConfig(jsonObject.toString());
        }

        List<String> easy4ipStrList = JsonUtil.parseAlarmContent(easy4ipDevList, resultString);
        // Parsed entries are read by the same index as the device list, so entry i must belong to
        // device i, and the parsed list must be at least as long as the device list.
        if (easy4ipDevList.size() > 0 && easy4ipStrList.size() > 0) {
            for (int i = 0; i < easy4ipDevList.size(); i++) {
                DeviceEntity deviceEntity = easy4ipDevList.get(i);
                List<ChannelEntity> channels = JsonUtil.parseEasy4ipDevAlarmConfig(deviceEntity,
                        easy4ipStrList.get(i), mContext, mUserName);
                boolean hasSubScribe = false;
                // Here the loop position serves as the channel number, while the PaaS path uses
                // each channel's own number. The flag is written at most once per device: "1" at
                // the first channel whose alarm type list is not empty, otherwise "0" at the last
                // channel. For example, types [], [motion], [] write "1" at index 1 and nothing at
                // index 2. A device with no parsed channels gets no flag update.
                for (int channelIndex = 0; channelIndex < channels.size(); channelIndex++) {
                    ChannelDao.getInstance(mContext, mUserName).updateChannelAlarm(deviceEntity.getSN(),
                            channelIndex, channels.get(channelIndex).getAlarmTypes());
                    if (channels.get(channelIndex).getAlarmTypes().size() != 0 && !hasSubScribe) {
                        deviceEntity.setAlarmSunscription("1");
                        DeviceDao.getInstance(mContext, mUserName).updateDevice(deviceEntity);
                        hasSubScribe = true;
                    }
                    if (channelIndex == channels.size() - 1 && !hasSubScribe) {
                        deviceEntity.setAlarmSunscription("0");
                        DeviceDao.getInstance(mContext, mUserName).updateDevice(deviceEntity);
                    }
                }
            }
        }
    }

    /**
     * 获取旧设备的报警配置
     */
    private void getOldDevAlarmConfig(List<DeviceEntity> oldDevList) {
        String resultString = "";
        if (oldDevList.size() > 0){
            // 批量获取报警配置信息
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (DeviceEntity deviceEntity : oldDevList) {
                    // Old devices are queried by config name, which is the SN with a "push-"
                    // prefix, and all names go under "NameArray" in one BatchGetConfigContent
                    // call.
                    jsonArray.put(ByteUtils.concat(new String[]{"push-", deviceEntity.getSN()}));
                }
                jsonObject.put("NameArray", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultString = Easy4IpComponentApi.instance().BatchGetConfigContent(jsonObject.toString());
        }

        List<String> oldDevStrList = JsonUtil.parseAlarmContent(oldDevList, resultString);
        // This follows the same subscription rule as the easy4ip path: one "1" write at the first
        // channel with alarm types, or else one "0" write at the last channel.
        if (oldDevList.size() > 0 && oldDevStrList.size() > 0) {
            for (int i = 0; i < oldDevList.size(); i++) {
                DeviceEntity deviceEntity = oldDevList.get(i);
                List<ChannelEntity> channelEntities = JsonUtil.parseOldDevAlarmConfig(deviceEntity, oldDevStrList.get(i), mContext, mUserName);
                boolean hasSubScribe = false;
                for (int channelIndex = 0; channelIndex < channelEntities.size(); channelIndex++) {
                    ChannelDao.getInstance(mContext, mUserName).updateChannelAlarm(deviceEntity.getSN(),
                            channelIndex, channelEntities.get(channelIndex).getAlarmTypes());
                    if (channelEntities.get(channelIndex).getAlarmTypes().size() != 0 && !hasSubScribe) {
                        deviceEntity.setAlarmSunscription("1");
                        DeviceDao.getInstance(mContext, mUserName).updateDevice(deviceEntity);
                        hasSubScribe = true;
                    }
                    if (channelIndex == channelEntities.size() - 1 && !hasSubScribe) {
                        deviceEntity.setAlarmSunscription("0");
                        DeviceDao.getInstance(mContext, mUserName).updateDevice(deviceEntity);
                    }
                }
            }
        }
    }

    /**
     * 获取paas设备的报警配置
     */
    private void getPaaSDevAlarmConfig(List<DeviceEntity> paaSDevList) {
        if (paaSDevList == null) {
            return;
        }
        if (paaSDevList.size() == 0) {
            return;
        }
        for (DeviceEntity deviceEntity : paaSDevList) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Channels come from the local database rather than the server, so only channels
            // already stored for this SN are queried and updated.
            List<ChannelEntity> channelEntities = ChannelDao.getInstance(mContext, mUserName).getChannelListBySN(deviceEntity.getSN());
            try {
                for (ChannelEntity channel : channelEntities) {
                    JSONObject channels = new JSONObject();
                    // The key is sent as "channleId", as written. Each channel entry asks for
                    // "motionDetect", and adds "headerDetect" only when the ability string is
                    // non-null and contains "HeaderDetect".
                    channels.put("channleId", channel.getNum());
                    JSONArray jsonArray2 = new JSONArray();
                    jsonArray2.put("motionDetect");
                    if (deviceEntity.getAbility() != null && deviceEntity.getAbility().contains("HeaderDetect")) {
                        jsonArray2.put("headerDetect");
                    }
                    channels.put("type", jsonArray2);
                    jsonArray.put(channels);
                }
                jsonObject.put("channels", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure while building the request skips this device entirely, with no request
                // and no database write for it.
                continue;
            }
            String resultString = Easy4IpComponentApi.instance().GetDeviceAbilityStatus(deviceEntity.getSN(), jsonObject.toString());

            SparseArray<List<String>> types = new SparseArray<>(); // 通道号与已开启的type字段对应
            try {
                JSONObject jsonObject1 = new JSONObject(resultString);
                int resultCode = jsonObject1.getInt("Result");
                // Database writes happen only when Result equals 20000; any other code leaves this
                // device's stored channels and flag untouched.
                if (resultCode == 20000) {
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("channels");

                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject channelObj = jsonArray1.getJSONObject(i);
                        int channelId = channelObj.getInt("channelId");
                        JSONArray detail = channelObj.getJSONArray("detail");
                        for (int j = 0; j < detail.length(); j++) {
                            JSONObject type = detail.getJSONObject(j);
                            if (type.getString("enable").equals("on")) {
                                String type2 = type.getString("type");
                                // A list is created for a channel as soon as one of its detail
                                // entries is "on", even if that entry's type is empty, so such a
                                // channel maps to an empty list.
                                if (types.get(channelId) == null) {
                                    types.put(channelId, new ArrayList<String>());
                                }
                                if (!"".equals(type2)) {
                                    List<String> temp = types.get(channelId);
                                    temp.add(type2);
                                    types.put(channelId, temp);
                                }
                            }
                        }
                    }

                    boolean hasSubScribe = false;
                    for (int i = 0; i < channelEntities.size(); i++) {
                        ChannelEntity channel = channelEntities.get(i);
                        // Channels missing from the response fall back to a new empty list, so
                        // their stored alarm types are overwritten with nothing.
                        List<String> tem = types.get(channel.getNum(), new ArrayList<String>());
                        channel.setAlarmTypes(tem);
                        ChannelDao.getInstance(mContext, mUserName).updateChannelAlarm(deviceEntity.getSN(),
                                channel.getNum(), tem);
                        if (channelEntities.get(i).getAlarmTypes().size() != 0 && !hasSubScribe) {
                            deviceEntity.setAlarmSunscription("1");
                            DeviceDao.getInstance(mContext, mUserName).updateDevice(deviceEntity);
                            hasSubScribe = true;
                        }
                        if (i == channelEntities.size() - 1 && !hasSubScribe) {
                            deviceEntity.setAlarmSunscription("0");
                            DeviceDao.getInstance(mContext, mUserName).updateDevice(deviceEntity);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse error, such as a missing key, ends work on this device and keeps the
                // channel updates already written; the loop then moves on to the next device.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Integer doInBackground(String... strings) {
        mTempDeviceList = DeviceDao.getInstance(mContext, mUserName).getALLDeviceList();
        List<DeviceEntity> easy4ipDevList = new ArrayList<>();
        List<DeviceEntity> paaSDevList = new ArrayList<>();
        List<DeviceEntity> oldDevList = new ArrayList<>();
        // Devices are grouped by platform value: 2 goes to the PaaS list, 1 to the easy4ip list,
        // and any other value to the old-device list.
        for (DeviceEntity deviceEntity : mTempDeviceList) {
            if (deviceEntity.getDevPlatform() == 2) {
                paaSDevList.add(deviceEntity);
            } else if (deviceEntity.getDevPlatform() == 1) {
                easy4ipDevList.add(deviceEntity);
            } else {
                oldDevList.add(deviceEntity);
            }
        }

        // Each PaaS device gets its own request. The easy4ip devices and the old devices then each
        // share one batch request.
        getPaaSDevAlarmConfig(paaSDevList);

        getEasy4ipDevAlarmConfig(easy4ipDevList);

        getOldDevAlarmConfig(oldDevList);

        // The returned value is not used; onPostExecute only passes it on to the superclass.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
         // Starting it here means the cloud-state task begins only after all three alarm passes
         // have finished.
         new DeviceCloudStateListTask(mContext, mUserName).execute();
    }
}
