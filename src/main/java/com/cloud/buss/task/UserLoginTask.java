/*
 * Logs a user in through the SDK on a background thread and passes the outcome to a callback.
 * doInBackground gathers client details (OS release, app version, device model and a fixed
 * language) and sends them with the credentials to UserLogin. It parses the reply into a LoginInfo
 * and keeps it in mLoginInfo only when the code is 20000. onPostExecute then delivers the code
 * together with that field, which stays null for any other outcome.
 */
package com.cloud.buss.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;

import com.cloud.buss.responseinfo.LoginInfo;
import com.cloud.nosaas.base.BaseResponse;
import com.cloud.utils.JsonUtil;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONObject;

public class UserLoginTask extends AsyncTask<String, String, Integer>{
    private Context mContext;
    private String mUserName;
    private String mPassWord;
    private UserLoginCallBack mCallBack;
    private LoginInfo mLoginInfo;
    public interface UserLoginCallBack{
        void userLoginResult(int result, LoginInfo tempInfo);
    }

    public UserLoginTask(Context mContext, String mUserName, String mPassWord, UserLoginCallBack mCallBack) {
        this.mContext = mContext;
        this.mUserName = mUserName;
        this.mPassWord = mPassWord;
        this.mCallBack = mCallBack;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        String model = Build.VERSION.RELEASE;
        String deviceModel = Build.MODEL;
        // For a release of "10" this yields "Android10", with no separator.
        String clientOs = "Android" + model;

        // Stays empty if the package lookup below fails, and the login still goes ahead.
        String clientVer = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            clientVer = packInfo.versionName;
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }

        JSONObject licoreExtendInfojson = JsonUtil.stringArrToJSON(new String[]{
                "ClientOS", "ClientVer", "Lang", "DeviceModel"}, new String[]{
                clientOs, clientVer, "zh", deviceModel});

        String jsonStr = Easy4IpComponentApi.instance().UserLogin(mUserName, mPassWord,
                licoreExtendInfojson.toString());
        LogHelper.i("info", "jsonStr="+jsonStr, null);
        BaseResponse<LoginInfo> response = JsonUtil.getResponseFromJson(jsonStr, LoginInfo.class);
        // A reply that could not be parsed is reported as -1.
        if(response==null){
            return -1;
        }
        if(response.getResult() == 20000){
            mLoginInfo = response.getData();
            // The username is not read from the reply; it is copied from the value passed to the
            // constructor.
            mLoginInfo.setUsername(mUserName);
            return 20000;
        }else{
            return response.getResult();
        }
    }


    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if(mCallBack!=null){
            mCallBack.userLoginResult(result, mLoginInfo);
        }
    }

}
