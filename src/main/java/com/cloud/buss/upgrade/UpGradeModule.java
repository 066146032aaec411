/*
 * Serves as the single entry point for device upgrade work, obtained through instance(). The
 * query, version and upgrade-trigger requests each start a new AsyncTask and report through that
 * task's listener. queryHubSubDeviceStatus and queryUpgradeStatus call the SDK on the calling
 * thread and return a two-slot array of status and percent. startUpgrade passes straight through
 * to UpGradeServer, and the module keeps no state beyond the singleton.
 */
package com.cloud.buss.upgrade;

import android.text.TextUtils;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4IpApi.IAppListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpGradeModule {

    private static UpGradeModule mInstance = null;
    public static UpGradeModule instance(){
        if(mInstance == null){
            mInstance = new UpGradeModule();
        }
        return mInstance;
    }

    /**
     * 查询设备状态
     */
    public void queryDeviceStatue(DeviceEntity entity, QueryDeviceStatusTask.QueryDeviceStatueListener mListener){
        new QueryDeviceStatusTask(entity, mListener).execute();
    }

    /**
     * 获得设备版本
     */
    public void queryDeviceVersion(List<String> mSNList, QueryDeviceVersionTask.QueryDeviceVersionListener mListener){
        new QueryDeviceVersionTask(mSNList, mListener).execute();
    }

    /**
     *  获取外设升级进度 hub之下的设备
     */
    public String[] queryHubSubDeviceStatus(String sn, String address){
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(sn)) { // 外设地址不可为空
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            // The peripheral address goes under the key "sn", while the hub's own serial is passed
            // separately as the first SDK argument.
            object.put("sn", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strRet = Easy4IpComponentApi.instance().HubAccessDevUpgradeProcess(sn, object.toString());
        int result = JsonUtil.parseJSONToResult(strRet);
        // Both slots stay null when the reply code is not 20000 or the reply cannot be parsed, so
        // callers must tell this case apart from the null returned for missing input.
        String[] proInfo = new String[2];
        if(result != 20000){
            return proInfo;
        }
        try {
            JSONObject json = new JSONObject(strRet);
            proInfo[0] = json.optString("status"); //返回状态
            proInfo[1] = json.optString("percent"); //升级的百分比
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return proInfo;
    }

    /**
     * 查询升级进度
     * @param listener
     * @param deviceSN
     */
    public void queryUpgradeProgress(QueryUpgradeProgressTask.QueryProgressListener listener, String deviceSN) {
        new QueryUpgradeProgressTask(listener, deviceSN).execute();
    }

    /**
     * 查询设备升级状态
     * @param sn
     * @return
     */
    public String[] queryUpgradeStatus(String sn) {
        if(TextUtils.isEmpty(sn)){
            return null;
        }
        // Follows the same flow as queryHubSubDeviceStatus but for the device itself, with an
        // empty string as the SDK's second argument. An empty serial returns null, and a reply
        // code other than 20000 returns two nulls.
        String strRet = Easy4IpComponentApi.instance().QueryUpgradeProcess(sn, "");
        int result = JsonUtil.parseJSONToResult(strRet);
        String[] proInfo = new String[2];
        if(result != 20000){
            return proInfo;
        }
        try {
            JSONObject json = new JSONObject(strRet);
            proInfo[0] = json.optString("status"); //返回状态
            proInfo[1] = json.optString("percent"); //升级的百分比
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return proInfo;
    }

    /**
     * 开始升级
     * @param deviceentity 设备entity
     * @param upgradeUrl 升级链接
     * @param listener app消息监听
     */
    public void startUpgrade(DeviceEntity deviceentity, String upgradeUrl, IAppListener listener){
        UpGradeServer.instance().startUpgrade(deviceentity, upgradeUrl, listener);
    }

    /**
     * 触发升级 （传入设备SN和升级链接）
     * @param deviceSN 设备序列号
     * @param url 升级链接
     */
    public void upgradeDevice(UpgradeDeviceTask.UpgradeDeviceListener listener, String deviceSN, String url){
        // Each call creates a fresh task, so repeated calls send repeated upgrade requests.
        new UpgradeDeviceTask(listener, deviceSN, url).execute();
    }
}
