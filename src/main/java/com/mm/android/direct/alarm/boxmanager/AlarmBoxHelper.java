/*
 * Static helpers for an alarm-box device reached through INetSDK with a LoginHandle.
 * loadAlarmParts turns device queries into AlarmPart lists, mapping wireless code-id kinds to part
 * type numbers that getPartName turns into display labels. Each part carries a three-bit scene
 * mask (bit 0 custom, bit 1 outside, bit 2 home). applySceneConfig rebuilds that mask from the
 * device scene config, and the save and restore methods move it between a ChannelGroup and
 * AlarmPartDao. The query methods leave their replies in the public static fields, and
 * setMmsReceiver edits the mmsConfigs array that loadMmsConfig creates, so loadMmsConfig must
 * succeed first.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_ALARM_CHANNEL_COUNT;
import com.company.NetSDK.NET_CODEID_INFO;
import com.company.NetSDK.NET_GET_CODEID_COUNT;
import com.company.NetSDK.NET_GET_CODEID_LIST;
import com.company.NetSDK.NET_IN_NETAPP_LINK_STATUS;
import com.company.NetSDK.NET_IN_SIMINFO_GET_SIMSTATE;
import com.company.NetSDK.NET_OUT_NETAPP_LINK_STATUS;
import com.company.NetSDK.NET_OUT_SIMINFO_GET_SIMSTATE;
import com.company.NetSDK.NET_POWER_STATUS;
import com.company.NetSDK.SDKDEV_MMS_CFG;
import com.company.NetSDK.SDKDEV_NETINTERFACE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class AlarmBoxHelper {

    /**
     * Scene kinds; each owns one bit of a part's scene mask: CUSTOM bit 0, OUTSIDE bit 1, HOME bit
     * 2.
     */
    public static enum SceneMode {
        OUTSIDE,
        HOME,
        CUSTOM
    }
    public static String TAG = "AlarmBoxHelper";
    /**
     * Filled by querySimState and replaced by a new object on each call, even when the query
     * fails.
     */
    public static NET_OUT_SIMINFO_GET_SIMSTATE simStateInfo;
    /**
     * One-element array created by loadMmsConfig, then edited and written back by setMmsReceiver;
     * null until loadMmsConfig runs.
     */
    public static SDKDEV_MMS_CFG[] mmsConfigs;
    /**
     * Filled by queryPowerStatus and replaced on every call.
     */
    public static NET_POWER_STATUS powerStatus;

    /**
     * Maps a wireless code-id entry to the part type numbers that getPartName understands. For
     * emType 2 the sense method picks the type, e.g. method 1 gives 4 and method 9 gives 11. A
     * type-2 entry with any other sense method falls through to 0, the same value returned for
     * sense method 5 and for unknown emType values.
     */
    private static int mapCodeIdType(NET_CODEID_INFO codeid)
    {
        LogHelper.i("info", "codeid.emType=" + codeid.emType+ ",codeid.emSenseMethod="+codeid.emSenseMethod,null);
        if(codeid.emType == 2){
            if(codeid.emSenseMethod == 1){
                return  4;// magnetometer
            }else if(codeid.emSenseMethod ==5){
                return  0;// part_detail_red
            }else if(codeid.emSenseMethod ==3){
                return  6;// curtain sensor
            }else if(codeid.emSenseMethod ==6){
                return  7;// urgency button
            }else if(codeid.emSenseMethod ==9){
                return  11;// flood detector
            }  else if(codeid.emSenseMethod ==7){
                return  10;// smoke detector
            }else if(codeid.emSenseMethod ==10){
                return  12;// triple-tech detector
            }else if(codeid.emSenseMethod ==4){
                return  14;// mobile sensor
            }
        }else if(codeid.emType == 5){
            return 5;// alarm
        }else if(codeid.emType == 3){
            return 3;// remote control
        }else if(codeid.emType == 7){
            return 8;// smart lock
        }else if(codeid.emType == 8){
            return 13;// wireless repeater
        }
        return 0;// fallback type
    }
    
    /**
     * Returns a new mask and does not change the part; callers store it. The bit is set only when
     * adding and absent, and cleared only when removing and present, so repeating a call changes
     * nothing. Each clear mask keeps just the other two of the low three bits: removing HOME from
     * mask 5 gives 5 & 3 = 1, and adding OUTSIDE to mask 1 gives 1 | 2 = 3.
     */
    public static int updateSceneMask(SceneMode mode, AlarmPart part, boolean added) {
        int mask = part.getSceneMask();
        boolean exists = isSceneBitSet(mode, part);
        switch (mode) {
            case HOME:
                if (exists) {
                    if (!added) {
                        mask = mask & 3;// clear HOME bit (bit 2)
                    }
                } else {
                    if (added) {
                        mask = mask | 4;// HOME uses bit 2
                    }
                }
                break;
            case OUTSIDE:
                if (exists) {
                    if (!added) {
                        mask = mask & 5;// clear OUTSIDE bit (bit 1)
                    }
                } else {
                    if (added) {
                        mask = mask | 2;// OUTSIDE uses bit 1
                    }
                }
                break;
            case CUSTOM:
                if (exists) {
                    if (!added) {
                        mask = mask & 6;// clear CUSTOM bit (bit 0)
                    }
                } else {
                    if (added) {
                        mask = mask | 1;// CUSTOM uses bit 0
                    }
                }
                break;
            default:
                break;
        }
        return mask;
    }
    
    /**
     * Reads the localized label for a part type from the application resources; type numbers with
     * no case, such as 1 or 2, give an empty string. Type 9 is the type loadAlarmParts gives to
     * built-in inputs.
     */
    private static String getPartName(int partTypeId) {
        Resources resources = MyApplication.getInstance().getResources();
        switch (partTypeId) {
            case 7:
                return resources.getString(R.string.push_type_urgency_button);
            case 3:
                return resources.getString(R.string.part_detail_remotecontrol);
            case 13:
                return resources.getString(R.string.part_detail_wireless_repeater);
            case 5:
                return resources.getString(R.string.part_detail_alarm);
            case 4:
                return resources.getString(R.string.part_detail_magnetomer);
            case 6:
                return resources.getString(R.string.part_detail_curtain_sensor);
            case 8:
                return resources.getString(R.string.part_detail_smartlock);
            case 14:
                return resources.getString(R.string.part_detail_mobile_sensor);
            case 12:
                return resources.getString(R.string.part_detail_triple_tech_pir_detector);
            case 10:
                return resources.getString(R.string.part_detail_smoke_detector);
            case 11:
                return resources.getString(R.string.part_detail_flood_detector);
            case 9:
                return resources.getString(R.string.part_detail_detect_area);
            case 0:
                return resources.getString(R.string.part_detail_red);
            default:
                return "";
        }
    }

    /**
     * Keeps the text before the first colon: "abc:def" gives "abc" and ":abc" gives an empty
     * string. A null or colon-free value is returned as is. The length check matters for ":"
     * alone, where split drops the trailing empty strings and returns an empty array, so ":" comes
     * back unchanged.
     */
    public static String stripAfterColon(String value) {
        String result = value;
        if (value != null && value.contains(":")) {
            String[] parts = value.split(":");
            if (parts.length > 0) {
                result = parts[0];
            }
        }
        return result;
    }
    
    /**
     * Scans in list order and returns the first entry equal to "eth2" or "wlan0", so ["wlan0",
     * "eth2"] gives "wlan0". A null or empty list, or one holding neither name, gives "eth2".
     */
    public static String pickNetInterface(ArrayList<String> names) {
        if (names != null && names.size() > 0) {
            for (String name : names) {
                if (name.equals("eth2")) {
                    return name;
                }
                if (name.equals("wlan0")) {
                    return name;
                }
            }
        }
        return "eth2";
    }

    /**
     * Builds the part list for one group in two passes: first one part per local alarm input, then
     * one per wireless code-id entry. Every part gets the group's sn and a scene mask of 0, so
     * masks have to be filled afterwards, for example by restoreSceneFlags or applySceneConfig.
     * When the input query or the code-id list query fails, that pass adds nothing.
     */
    public static ArrayList<AlarmPart> loadAlarmParts(Context context, LoginHandle loginHandle, ChannelGroup channelGroup) {
        ArrayList<AlarmPart> arrayList = new ArrayList<AlarmPart>();
        
        // query built-in alarm ins
        NET_ALARM_CHANNEL_COUNT data = new NET_ALARM_CHANNEL_COUNT();
        boolean isOK = INetSDK.QueryDevState(loginHandle.handle, 80, data, 5000);
        if (isOK) {
            // The count comes from the query reply; a count of zero adds no parts.
            int count = data.nLocalAlarmIn;
            LogHelper.i("nxw_count", "" + count, null);
            for (int i = 0; i < count; i++) {
                AlarmPart part = new AlarmPart();
                part.setName("Default_Alarm");
                part.setGroupSn(channelGroup.getSn());
                // String concatenation, not addition: input 0 gets sn "100000" and input 10 gets
                // "1000010".
                part.setSn("10000" + i);
                part.setSceneMask(0);
                part.setChannel(i);
                part.setType(9);
                String name = getPartName(part.getType());
                // The placeholder name set above is replaced by the type label plus a 1-based
                // number, so input 0 is labelled with " 1".
                part.setName(name + " " + (i + 1));
                part.setEnabled(true);
                arrayList.add(part);
            }
        }

        // get wireless part
        LogHelper.i("nxw_", "alarmInNumber" + loginHandle.alarmInNumber, null);
        LogHelper.i("nxw_", "alarmOutNumber" + loginHandle.alarmOutNumber, null);
        LogHelper.i("nxw_", "channelNumber" + loginHandle.channelNumber, null);
        NET_GET_CODEID_COUNT cc = new NET_GET_CODEID_COUNT();
        // Only nCodeIDCount is read after this call; a count of 0 skips the list query entirely.
        INetSDK.QueryDevState(loginHandle.handle, 5484, cc, 5000);
        LogHelper.i("info", "nCodeIDCount=" + cc.nCodeIDCount,null);
        if (cc.nCodeIDCount != 0) {
            // The list object is built with the reported count before it is queried, and the loop
            // below walks its pstuCodeIDInfo entries.
            NET_GET_CODEID_LIST ccList = new NET_GET_CODEID_LIST(cc.nCodeIDCount);
            isOK = INetSDK.QueryDevState(loginHandle.handle, 5485, ccList, 5000);
            if (isOK) {
                for(NET_CODEID_INFO cd : ccList.pstuCodeIDInfo)
                {
                    AlarmPart part = new AlarmPart();
                    part.setName("Default");
                    part.setGroupSn(channelGroup.getSn());
                    try {
                        LogHelper.i("info","a:"+new String(cd.szSerialNumber,"UTF-8"),null);
                        // The serial bytes are decoded as UTF-8, a charset every Java platform
                        // must support, so the catch does not run in practice and the sn is set.
                        part.setSn(new String(cd.szSerialNumber, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    part.setSceneMask(0);
                    part.setChannel(cd.nChannel);
                    part.setType(mapCodeIdType(cd));
                    part.setName(getPartName(part.getType()));
                    LogHelper.i("info", "codeid.bEnable=" + cd.bEnable, null);
                    part.setEnabled(cd.bEnable);
                    // Type 8 entries are built like the others but left out of the returned list.
                    if (mapCodeIdType(cd) != 8) {// smart locks are not listed
                        arrayList.add(part);
                    }
                }
            }
        }
        return arrayList;
    }
    
    /**
     * Maps each listed event name to the channel indexes 0 through 79. All names share one list
     * object, so changing the list for one name changes it for every name.
     */
    public static HashMap<String, ArrayList<Integer>> getAlarmEventIds() {
        HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> alarms = new ArrayList<Integer>();
        for(int i =0;i<80;i++)
        {
            alarms.add(i);
        }
        if(alarms.size()>0){
            events.put("AlarmLocal", alarms);
            events.put("RCEmergencyCall", alarms);
            events.put("WireLessDevLowPower", alarms);
            events.put("SensorAbnormal", alarms);
            events.put("ModuleLost",alarms);
            events.put("PartsSelfCheck",alarms);
            events.put("AreaAlarm",alarms);
            events.put("SystemTamper",alarms);
            events.put("ZoneModuleLost",alarms);
            events.put("ACLoss",alarms);
            events.put("LowSystemBattery",alarms);

        }

        return events;
    }
    
    /**
     * Does nothing for a null group or one without channels. Otherwise it marks all three scene
     * modes as present under keys prefixed by the group's sn. It writes them with commit, which
     * finishes before the parts are persisted. Then it saves each part, with its current scene
     * mask, through AlarmPartDao.
     */
    public static void saveSceneFlags(SharedPreferences sp, ChannelGroup channelGroup) {
        if (channelGroup == null) {
            return;
        }
        ArrayList<AlarmPart> channels = channelGroup.getChannels();
        if (channels == null || channels.size() == 0) {
            return;
        }
        String sn = channelGroup.getSn();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(sn + "_has_home_mode", true);
        editor.putBoolean(sn + "_has_outside_mode", true);
        editor.putBoolean(sn + "_has_custom_mode", true);
        editor.commit();
        for (AlarmPart part : channels) {
            AlarmPartDao.getInstance().updatePart(part);
        }
    }
    
    /**
     * Rebuilds the scene mask of every stored part of the group from the device's global config.
     * The group's channels are first replaced by the parts stored for its sn, so earlier in-memory
     * changes to the group are dropped. Each mask is reset to 0 and then gains a scene's bit
     * whenever the part's channel appears among that scene's alarm-in channels. For example, a
     * part on channel 3, with only the outside scene listing [0, 3], ends with mask 2. Each
     * updated part is saved back.
     */
    public static void applySceneConfig(CFG_COMMGLOBAL_INFO global, ChannelGroup channelGroup) {
        if (global == null) {
            return;
        }
        if (channelGroup == null) {
            return;
        }
        ArrayList<AlarmPart> channels = (ArrayList) AlarmPartDao.getInstance().listFilteredParts(channelGroup.getSn());
        channelGroup.setChannels(channels);
        ArrayList<AlarmPart> parts = channelGroup.getChannels();
        
        for (AlarmPart part : parts) {
            part.setSceneMask(0);
            // Only the first three entries of stuScense are read, so the config must hold at least
            // three scenes.
            for (int i = 0; i < 3; i++) {
                CFG_SCENE_INFO scene = global.stuScense[i];
                // An emName other than 2, 1 or 8 keeps this HOME default.
                SceneMode mode = SceneMode.HOME;
                if (scene.emName == 2) { // home scene
                    mode = SceneMode.HOME;
                } else if (scene.emName == 1) { // outside scene
                    mode = SceneMode.OUTSIDE;
                } else if (scene.emName == 8) { // custom scene
                    mode = SceneMode.CUSTOM;
                }
                // skip scenes without alarm-in channels
                if (scene.nRetAlarmInChannelsCount == 0)
                    continue;
                // iterate channels of current scene
                for (int j = 0; j < scene.nRetAlarmInChannelsCount; j++) {
                    if (part.getChannel() != scene.pnAlarmInChannels[j]) {
                        continue;
                    }
                    // updateSceneMask reads the part's current mask, so bits set by earlier scenes
                    // in this loop are kept.
                    part.setSceneMask(updateSceneMask(mode, part, true));
                }
            }
            AlarmPartDao.getInstance().updatePart(part);
        }
    }

    /**
     * Sends a request with emMode 1 and returns whether the call worked; the reply stays in
     * simStateInfo.
     */
    public static boolean querySimState(LoginHandle loginHandle) {
        NET_IN_SIMINFO_GET_SIMSTATE stuMobileComCfg = new NET_IN_SIMINFO_GET_SIMSTATE();
        stuMobileComCfg.emMode = 1;
        simStateInfo = new NET_OUT_SIMINFO_GET_SIMSTATE();
        boolean success = INetSDK.GetMobileSIMInfo(loginHandle.handle, 1, stuMobileComCfg, simStateInfo, 5000);
        if (success) {
            Log.d(TAG, "GetMobileSIMInfo success.");
            Log.d(TAG, "SIM state:" + simStateInfo.emMode);
        } else {
            Log.d(TAG, "GetMobileSIMInfo failed." + INetSDK.GetLastError());
        }
        return success;
    }
    
    /**
     * Appends one receiver. The bytes go into the SZReceiver slot indexed by the current
     * dwReceiverNum, the count is then incremented, MMS is enabled and the title is zeroed. The
     * edited array is written to the device and, if that succeeds, read back into mmsConfigs, so
     * the result is false when either the write or the read-back fails. toBytes must fit in a
     * slot, or arraycopy throws; two calls fill two consecutive slots.
     */
    public static boolean setMmsReceiver(LoginHandle loginHandle, byte[] toBytes) {
        mmsConfigs[0].dwEnable = 1;
        System.arraycopy(toBytes, 0, mmsConfigs[0].SZReceiver[mmsConfigs[0].dwReceiverNum], 0, toBytes.length);
        mmsConfigs[0].dwReceiverNum++;
        Arrays.fill(mmsConfigs[0].SZTitle, (byte) 0);
        System.arraycopy("".getBytes(), 0, mmsConfigs[0].SZTitle, 0, "".getBytes().length);
        Integer error = new Integer(0);
        boolean success = INetSDK.SetDevConfig(loginHandle.handle, 40, -1, mmsConfigs, 5000);
        if (success) {
            success = INetSDK.GetDevConfig(loginHandle.handle, 40, -1, mmsConfigs, error, 5000);
            if (success) {
                Log.d(TAG, "GetDevConfig DEV_MMS_CFG success. enable:" + mmsConfigs[0].dwEnable + " type:" + mmsConfigs[0].byType + " title:"
                        + new String(mmsConfigs[0].SZTitle).trim());
            }
        } else {
            Log.d(TAG, "SetDevConfig DEV_MMS_CFG failed." + INetSDK.GetLastError());
        }
        return success;
    }
    
    /**
     * Tests the scene's bit in a raw mask: OUTSIDE bit 1, HOME bit 2, anything else bit 0. For
     * mask 6, HOME gives (6 >> 2) & 1 = 1, true, while CUSTOM gives 6 & 1 = 0, false.
     */
    public static boolean isSceneBitSet(AlarmBoxHelper.SceneMode scene, int mask) {
        int index = 0;
        switch (scene) {
            case OUTSIDE:
                index = 1;
                break;
            case HOME:
                index = 2;
                break;
            default:
                index = 0;
                break;
        }
        return ((mask >> index) & 0x1) == 1;
    }
    
    /**
     * Same test as the int overload, applied to the part's current scene mask; updateSceneMask
     * uses it to decide whether to set or clear.
     */
    public static boolean isSceneBitSet(AlarmBoxHelper.SceneMode scene, AlarmPart part) {
        int mask = part.getSceneMask();
        int index = 0;
        switch (scene) {
            case OUTSIDE:
                index = 1;
                break;
            case HOME:
                index = 2;
                break;
            default:
                index = 0;
                break;
        }
        return ((mask >> index) & 0x1) == 1;
    }
    /**
     * Copies each channel's scene mask from the stored part with the same sn, so parts that
     * loadAlarmParts built with mask 0 regain their saved masks. Parts with no stored match keep
     * their current mask, and null or empty groups are left alone.
     */
    public static void restoreSceneFlags(SharedPreferences sp, ChannelGroup channelGroup) {
        if (channelGroup == null) {
            return;
        }
        ArrayList<AlarmPart> channels = channelGroup.getChannels();
        if (channels == null || channels.size() == 0) {
            return;
        }
        for (AlarmPart part : channels) {
            AlarmPart prevPart = AlarmPartDao.getInstance().findPartBySn(part.getSn());
            if (prevPart != null) {
                part.setSceneMask(prevPart.getSceneMask());
            }
        }
        channelGroup.setChannels(channels);
    }
    
    /**
     * Returns whether the query worked; the reply, including bEnable and nCount, stays in
     * powerStatus.
     */
    public static boolean queryPowerStatus(LoginHandle loginHandle) {
        boolean success = false;
        powerStatus = new NET_POWER_STATUS();
        success = INetSDK.QueryDevState(loginHandle.handle, 338, powerStatus, 5000);
        if (success) {
            Log.d(TAG, "queryPowerStatus power state success.");
            Log.d(TAG, "power state bEnable:" + powerStatus.bEnable + " nCount:" + powerStatus.nCount);
        } else {
            Log.d(TAG, "queryPowerStatus power state failed." + INetSDK.GetLastError());
        }
        return success;
    }

    /**
     * Creates a fresh one-element mmsConfigs array and reads the device's MMS config into it. The
     * array is replaced even when the read fails, and setMmsReceiver later edits this same array.
     */
    public static boolean loadMmsConfig(LoginHandle loginHandle) {
        boolean bResult = false;
        mmsConfigs = new SDKDEV_MMS_CFG[1];
        mmsConfigs[0] = new SDKDEV_MMS_CFG();
        Integer error = new Integer(0);
        bResult = INetSDK.GetDevConfig(loginHandle.handle, 40, -1, mmsConfigs, error, 5000);
        if (bResult) {
            Log.d(TAG, "GetDevConfig DEV_MMS_CFG success. enable:" + mmsConfigs[0].dwEnable + " type:" + mmsConfigs[0].byType + " title:"
                    + new String(mmsConfigs[0].SZTitle).trim());
        } else {
            Log.d(TAG, "GetDevConfig DEV_MMS_CFG failed." + INetSDK.GetLastError());
        }
        return bResult;
    }
    /**
     * Returns true only when the interface list query and the link query both succeed and the
     * device reports the chosen interface as working. Interface names are gathered,
     * pickNetInterface chooses one, and its name is copied into the link-status request.
     */
    public static boolean checkNetworkLink(LoginHandle loginHandle) {
        boolean res = false;
        // Room for 64 interfaces is allocated and filled with empty structs before the query
        // writes into them.
        SDKDEV_NETINTERFACE_INFO[] infos = new SDKDEV_NETINTERFACE_INFO[64];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new SDKDEV_NETINTERFACE_INFO();
        }
        Integer bytes = new Integer(0);
        if (INetSDK.QueryDevStateEx(loginHandle.handle, 69, infos, 5000, bytes)) {
            Log.d(TAG, "网卡个数:" + bytes.intValue());
            ArrayList<String> nets = new ArrayList<String>();
            // The count returned by the query bounds the loop; names are trimmed and duplicates
            // skipped, keeping first-seen order for pickNetInterface.
            for (int i = 0; i < bytes.intValue(); i++) {
                String name = new String(infos[i].szName).trim();
                if (!nets.contains(name)) {
                    nets.add(name);
                }
            }
            String useNet = AlarmBoxHelper.pickNetInterface(nets);
            NET_IN_NETAPP_LINK_STATUS linkStatus = new NET_IN_NETAPP_LINK_STATUS();
            Integer bufsize = new Integer(0);
            // Copies the chosen name's bytes into the request; the name must fit in szEthName or
            // arraycopy throws.
            System.arraycopy(useNet.getBytes(), 0, linkStatus.szEthName, 0, useNet.getBytes().length);
            NET_OUT_NETAPP_LINK_STATUS pNetAppStatus = new NET_OUT_NETAPP_LINK_STATUS();
            res = INetSDK.QueryNetStat(loginHandle.handle, 0x01, linkStatus, pNetAppStatus, bufsize, 5000);
            if (res) {
                Log.d(TAG, "QueryNetStat success.");
                Log.d(TAG, "bWorking:" + pNetAppStatus.bWorking + " bIPConflict:" + pNetAppStatus.bIPConflict);
                if (pNetAppStatus.bWorking) {
                    res = true;
                    return res;
                } else {
                    return false;
                }
            } else {
                Log.d(TAG, "QueryNetStat failed." + INetSDK.GetLastError());
                return false;
            }
        } else {
            Log.d(TAG, "QueryDevState failed." + INetSDK.GetLastError());
            return false;
        }
    }

}
