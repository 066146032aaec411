/*
 * Reads and writes app flags and settings through SharedPreferences, opening the named file on
 * each call. Several methods share the dss_config file under separate keys, while alarm data lives
 * in per-device files whose name starts with the device id. Writes use commit, which writes
 * synchronously, except saveSummerDefConfig, which uses apply. Each getter's default decides what
 * a fresh install sees, such as true for the guide and re-push prompts.
 */
package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.mm.device.login.session.DeviceLoginHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PreferenceHelper {

    public static void saveInMemoryPosition(Context context, String str){
        SharedPreferences sp = context.getSharedPreferences("in_memory_position", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putString("Position", str); spe.commit();
    }

    /**
     * Reads keys "0", "1" and onward in order, stopping at the first missing key or stored -1,
     * with at most 100 values. After saveAlarmConfig with [3, 5], key "2" is absent, so the result
     * is [3, 5]. With nothing stored it returns null, not an empty list.
     */
    public static ArrayList<Integer> getAlarmConfig(String deviceId, Context context){
        SharedPreferences sp = context.getSharedPreferences(deviceId + "alarm_config", Context.MODE_PRIVATE);
        ArrayList<Integer> nums = null;
        for(int i = 0; i < 100; i++)
        {
            int num = sp.getInt(""+i, -1);
            if(num == -1)
            {
                break;
            }
            else{
                if(nums == null) nums = new ArrayList<Integer>();
                nums.add(num);
            }
        }
        return nums;
    }

    /**
     * The door and alarm flags share one file under separate keys.
     */
    public static void setFirstDoorChange(Context context, boolean isFirstDoorChange){
        SharedPreferences sp = context.getSharedPreferences("is_first_change_subscribe", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("isFirstDoorChange", isFirstDoorChange); spe.commit();
    }

    public static void setFirstAlarmChange(Context context, boolean isFirstAlarmChange){
        SharedPreferences sp = context.getSharedPreferences("is_first_change_subscribe", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("isFirstAlarmChange", isFirstAlarmChange); spe.commit();
    }

    /**
     * The country is committed synchronously before switchServer is called.
     */
    public static void saveFirstSelectCountry(Context context, String country){
        SharedPreferences sp = context.getSharedPreferences("is_first_select_country", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putString("isFirstSelectCountry", country); spe.commit();

        /** 告诉程序SDK需要切换服务器 **/
        DeviceLoginHelper.getInstance().switchServer();
    }

    public static boolean isFlurryEnabled(Context context){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        return sp.getBoolean("flurryEnable", false);
    }

    public static String getFirstSelectCountry(Context context){
        SharedPreferences sp = context.getSharedPreferences("is_first_select_country", Context.MODE_PRIVATE);
        return sp.getString("isFirstSelectCountry", "");
    }

    /**
     * Stored as a string set under deviceId plus a fixed suffix, so order is lost and repeats
     * collapse: [1, 1, 2] becomes {"1", "2"}.
     */
    public static void saveAlarmNums(Context context, String deviceId, ArrayList<Integer> alarmNums){
        SharedPreferences sp = context.getSharedPreferences("is_replace", Context.MODE_PRIVATE);
        Editor spe= sp.edit();
        Set<String> sets = new HashSet<String>();
        for(int i = 0; i < alarmNums.size(); i ++){
            sets.add(String.valueOf(alarmNums.get(i)));
        }
        spe.putStringSet(deviceId + "AlarmLoacl_Nums", sets);
        spe.commit();
    }

    /**
     * Falls back to a new empty set when the key is absent.
     */
    public static HashSet<String> getAlarmNums(Context context, String deviceId){
        SharedPreferences sp = context.getSharedPreferences("is_replace", Context.MODE_PRIVATE);
        HashSet<String> sets = (HashSet<String>) sp.getStringSet(deviceId + "AlarmLoacl_Nums", new HashSet<String>());
        return sets;
    }

    /**
     * Null or empty lists are ignored. Values go to keys "0" up to size-1, which getAlarmConfig
     * reads back in the same order; a stored value of -1 would end that read early.
     */
    public static void saveAlarmConfig(String deviceId, Context context, ArrayList<Integer> nums){
        if(nums == null) return;
        if(nums.size() == 0) return;
        SharedPreferences sp = context.getSharedPreferences(deviceId + "alarm_config", Context.MODE_PRIVATE);
        Editor spe= sp.edit();
        for(int i = 0; i < nums.size(); i ++){
            spe.putInt("" + i, nums.get(i));
        }
        spe.commit();
    }

    public static void setFirstAddDeviceInitTip(Context context, boolean isFirstaddDeviceInitTip){
        SharedPreferences sp = context.getSharedPreferences("addDeviceInitTip", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("isFirstaddDeviceInitTip", isFirstaddDeviceInitTip); spe.commit();
    }

    /**
     * Defaults to true, so the tip counts as first until setFirstAddDeviceInitTip stores false.
     */
    public static boolean isFirstAddDeviceInitTip(Context context){
        SharedPreferences sp = context.getSharedPreferences("addDeviceInitTip", Context.MODE_PRIVATE);
        return sp.getBoolean("isFirstaddDeviceInitTip", true);
    }

    /**
     * Uses apply, so the value is visible in memory at once but may not yet be on disk when this
     * returns.
     */
    public static void saveSummerDefConfig(Context context, String mSummerDefConfig){
        SharedPreferences sp = context.getSharedPreferences("adddeviceconfig", Context.MODE_PRIVATE);
        Editor spe= sp.edit();
        spe.putString("summerDefConfig", mSummerDefConfig);
        spe.apply();
    }

    public static void setSummerDefSet(Context context, boolean isSummerDefSet){
        SharedPreferences sp = context.getSharedPreferences("adddeviceconfig", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("isSummerDefSet", isSummerDefSet); spe.commit();
    }

    /**
     * Defaults to false, so a key that was never written reads as not first install.
     */
    public static boolean isFirstInstall(Context context){
        SharedPreferences sp = context.getSharedPreferences("isFirstInstallShared", Context.MODE_PRIVATE);
        return sp.getBoolean("isFirstInstall", false);
    }

    /**
     * True until disableRePush stores false; nothing in this class sets it back to true.
     */
    public static boolean shouldShowRePush(Context context){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        return sp.getBoolean("show_re_push", true);
    }

    public static void disableRePush(Context context){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        Editor spe= sp.edit();
        spe.putBoolean("show_re_push", false);
        spe.commit();
    }

    public static void setNeedReSubscribe(Context context, boolean isNeedReSubscribes){
        SharedPreferences sp = context.getSharedPreferences("isNeedReSubscribe_config", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("isNeedReSubscribe", isNeedReSubscribes); spe.commit();
    }

    /**
     * Defaults to true, so re-subscribing counts as needed until setNeedReSubscribe stores false.
     */
    public static boolean isNeedReSubscribe(Context context){
        SharedPreferences sp = context.getSharedPreferences("isNeedReSubscribe_config", Context.MODE_PRIVATE);
        return sp.getBoolean("isNeedReSubscribe", true);
    }

    /**
     * Uses the dss_password file, not dss_config.
     */
    public static void setLoginState(Context context, boolean isLogin){
        SharedPreferences sp = context.getSharedPreferences("dss_password", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("IsLogin", isLogin); spe.commit();
    }

    public static void setInitialized(Context context, boolean initialized){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("initialized", initialized); spe.commit();
    }

    public static void setCountry(Context context, String countryCode){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putString("country_code", countryCode); spe.commit();
    }

    /**
     * Returns an empty string until setCountry has stored a code; this is separate from the
     * country kept by saveFirstSelectCountry in its own file.
     */
    public static String getCountryCode(Context context){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        return sp.getString("country_code", "");
    }

    public static void setCurrentPage(Context context, String page){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putString("current_page", page); spe.commit();
    }

    public static void setFirstAlarm(Context context, boolean isFirstAlarm){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("isFirstAlarm", isFirstAlarm); spe.commit();
    }

    /** True until the first-use guide of the preview has been offered. */
    public static boolean shouldShowGuide(Context context){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        return sp.getBoolean("show_guide", true);
    }

    /**
     * Pairs with shouldShowGuide: after this call the guide flag reads false.
     */
    public static void clearShowGuide(Context context){
        SharedPreferences sp = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        Editor spe= sp.edit(); spe.putBoolean("show_guide", false); spe.commit();
    }
}
