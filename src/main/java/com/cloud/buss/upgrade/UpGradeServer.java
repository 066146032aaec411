/*
 * Talks to the SDK for device upgrade status, device versions and starting an upgrade, reached
 * through the lazily created instance(). Calls that need device credentials take the user name and
 * serial from a DeviceEntity and decrypt its stored password with the session key from AppSession
 * before passing it on. queryDeviceStatues and startUpgrade use AesDecrypt256, while
 * queryDeviceStatuesAmcrest uses AesDecrypt. Every method runs on the calling thread and blocks
 * until the SDK returns.
 */
package com.cloud.buss.upgrade;

import android.util.Log;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.params.DeviceVersion;
import com.cloud.utils.JsonUtil;
import com.mm.android.session.AppSession;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4IpApi.IAppListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpGradeServer {

    private static UpGradeServer mInstance = null;
    public static UpGradeServer instance(){
        if(mInstance == null){
            mInstance = new UpGradeServer();
        }
        return mInstance;
    }

    /**
     * 获取设备升级进度
     * @param entity 设备entity
     * { "Status" : "status",
     *  "Progress" : 0 ~ 100
     * }
     * status 升级状态：
     * “Init”： 缺省状态
     * “Download” ： 下载中
     * “DownloadPause” : 下载暂停
     * “DownloadSuc” : 下载成功
     * “DownloadFail” : 下载失败
     * “Install” ：安装中
     * “InstallSuc” : 安装成功
     * “InstallFail” : 安装失败
     */
    public String[] queryDeviceStatues(DeviceEntity entity) {
        if(entity==null){
            return null;
        }
        // Slot 0 receives Status and slot 1 receives Progress as text; both remain null unless the
        // code is 20000 and the reply holds an "Upgrade" object.
        String[] strArray = new String[2];
        String strRet = Easy4IpComponentApi.instance().QueryDeviceUpgradeProgress(
                entity.getUserName(),
                Easy4IpComponentApi.instance().AesDecrypt256(AppSession.instance().getKey(), entity.getPassWord()),
                entity.getSN());
        int result = JsonUtil.parseJSONToResult(strRet);
        if (result == 20000) {
            try {
                JSONObject jsonObject = new JSONObject(strRet);
                JSONObject upgradeobject = jsonObject.optJSONObject("Upgrade");
                if (upgradeobject != null) {
                    strArray[0] = upgradeobject.optString("Status", "");
                    // A missing Progress becomes "0", and a missing Status becomes an empty
                    // string.
                    strArray[1] = String.valueOf(upgradeobject.optInt("Progress", 0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return strArray;
        }
        return strArray;
    }

    public String queryDeviceStatuesAmcrest(DeviceEntity deviceEntity) {
        if(deviceEntity==null){
            return null;
        }
        String strRet = Easy4IpComponentApi.instance().QueryDeviceUpgradeProgressEX(
                deviceEntity.getUserName(),
                Easy4IpComponentApi.instance().AesDecrypt(AppSession.instance().getKey(), deviceEntity.getPassWord()),
                deviceEntity.getSN(),
                "APP_ID_PLACEHOLDER");
        // Returns the raw SDK reply without parsing it, leaving its format to the caller.
        return strRet;
    }

    /**
     * 获得设备版本
     * @param list
     * @param devideVersionList
     * @return 错误码
     */
    public int queryDeviceVersion(List<String> list, List<DeviceVersion> devideVersionList) {
        try {
            // Builds a request such as {"DeviceSN":["A","B"]} from the serials, in list order.
            JSONObject paramObject = new JSONObject();
            JSONArray array = new JSONArray();
            for (String string : list) {
                array.put(string);
            }
            paramObject.putOpt("DeviceSN", array);
            String ret = Easy4IpComponentApi.instance().getDeviceVersion(paramObject.toString());
            Log.i("info", "ret:"+ret);
            // An empty or null reply carries no code of its own, so the SDK's last error code is
            // returned instead.
            if(ret == null || ret.length() == 0){
                return Easy4IpComponentApi.instance().GetErrorCode();
            }
            // The parser fills devideVersionList from the reply and returns a result code, which
            // becomes this method's return value.
            int result = JsonUtil.parseJSONToDeviceVersion(ret, devideVersionList);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            // 60004 is returned when building the request JSON fails.
            return 60004;
        }

    }

    /**
     * 开始升级
     * @param entity 设备entity
     * @param upgradeUrl 升级链接
     * @param listener app消息监听
     */
    public void startUpgrade(DeviceEntity entity, String upgradeUrl, IAppListener listener){
        // The listener is handed to the SDK; this method returns nothing of its own.
        Easy4IpComponentApi.instance().startUpgrade(
                entity.getUserName(),
                Easy4IpComponentApi.instance().AesDecrypt256(AppSession.instance().getKey(), entity.getPassWord()),
                entity.getSN(),
                upgradeUrl,
                listener);
    }

}
