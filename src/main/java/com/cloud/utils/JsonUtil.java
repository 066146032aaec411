/*
 * Converts between the JSON exchanged with the device cloud and the app's device, channel, alarm
 * and sharing objects, using org.json for hand-built bodies and a shared, lazily created Gson for
 * typed responses. Builder methods take entities or maps and return a JSONObject or its string.
 * Parser methods take a response string and either return new objects or fill lists the caller
 * supplies; most swallow JSONException and return whatever was parsed up to that point. Several
 * pairs mirror each other: uploadSunTime and formatSunTime undo each other, and the stream-type
 * and alarm-config encodings written here are read back by matching parsers. The integer type
 * constants are assigned by parseJSONToDevice and compared by deviceInfoToJSON.
 */
package com.cloud.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cloud.bean.RingsInfo;
import com.cloud.buss.adddevice.AddDeviceInfo;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.nosaas.base.BaseResponse;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.params.DeviceVersion;
import com.google.gson.Gson;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Shared Gson instance, created on the first getGson call and reused afterwards; it stays null
     * until then, so read it through getGson.
     */
    private static Gson mGson;

    /**
     * Device-type codes that parseJSONToDevice stores through setDeviceType; deviceInfoToJSON
     * compares against HUB_TYPE to decide whether to send channel names.
     */
    public static final int VIDEO_DOOR_TYPE = 1;
    public static final int IPC_TYPE = 2;
    public static final int NVR_TYPE = 3;
    public static final int HUB_TYPE = 4;
    public static final int DB_TYPE = 5;
    public static final int DS_TYPE = 6;
    public static final int BALL_TYPE = 7;

    /**
     * Creates the Gson on first use; every later call returns that same instance.
     */
    public static Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    /**
     * @param json
     * @param clazz
     * @return 通用响应，data 为按 clazz 解析的同一 json 串；解析失败返回 null
     */
    public static <T> BaseResponse<T> getResponseFromJson(String json, Class<T> clazz) {
        // First pass maps the whole string onto the generic envelope; Gson returns null for empty
        // input, which ends the method with null.
        BaseResponse<T> data = getGson().fromJson(json, BaseResponse.class);
        if (data == null) {
            return null;
        }
        T obj = null;
        // Second pass reads the same string again as clazz, so clazz fields are matched against
        // the outer keys, not a nested object. mGson is non-null here because getGson ran above.
        obj = mGson.fromJson(json, clazz);
        data.setData(obj);
        return data;
    }

    /**
     * 將 String[] key 及 String[] value 转换成 JSONObject
     * <p> 如: [{"alarmInputChannel" : "通道1"}, {"alarmPlan" : "无警报"}] </p>
     *
     * @param key   [alarmInputChannel, alarmPlan];
     * @param value [通道1, 无警报];
     * @return 若传入的字符串数组为空则返回空对象
     */
    public static JSONObject stringArrToJSON(String[] key, String[] value) {
        // {"alarmInputChannel" : "通道1","alarmPlan" : "无警报"}
        JSONObject json = new JSONObject();
        // Keys and values are paired by position, so value must be at least as long as key; if it
        // is shorter, the index exception is caught and the object keeps the pairs written before
        // it.
        try {
            for (int i = 0; i < key.length; i++) {
                json.put(key[i], value[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @param SN
     * @param userName 用户账户
     * @param pwd      设备对应登录密码
     * @return “devUser”：“用户名” , "devPwd":"******","gpsInfo":{"longitude": 100, "latitude":
     * 100}
     */
    public static JSONObject bindDevToJSON(String SN, String userName, String pwd, double[] gpsInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("Code", SN);
            json.put("DevUser", userName);
            json.put("DevPwd", pwd);
            JSONObject gps = new JSONObject();
            // gpsInfo is read by position, element 0 as longitude and element 1 as latitude, so
            // the array needs at least two entries.
            gps.put("longitude", gpsInfo[0]);
            gps.put("latitude", gpsInfo[1]);
            json.put("gpsInfo", gps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @param devName
     * @return “DevName”: “"
     */
    public static JSONObject devNameToJSON(String devName) {
        JSONObject json = new JSONObject();
        try {
            json.put("DevName", devName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @param devPwd
     * @return “DevPwd”: “"
     */
    public static JSONObject devPwdToJSON(String devPwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("DevPwd", devPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @param device     需要推送的设备
     * @param alarmTypes 该设备包含的报警类型关键码
     * @return
     * @throws JSONException
     */

    public static String makeAlarmCloudPushRequest(DeviceEntity device,
            HashMap<String, ArrayList<Integer>> alarmTypes, int deviceAlarmTypes) throws JSONException {
        // A null device or map gives null rather than an empty request, so callers must check the
        // result.
        if (device == null || alarmTypes == null) {
            return null;
        }
        JSONObject alarmCloudPush = new JSONObject();
        JSONArray alarmtypes = new JSONArray();
        JSONArray channelAlarmArray = new JSONArray();
        // Per-channel lists of alarm codes, keyed by channel number; SparseArray keeps its keys
        // sorted, and that fixes the order of the "channels" output.
        SparseArray<LinkedList<String>> alarmArray = new SparseArray<>();
        // Pre-creates a slot for each channel up to the larger of the device's channel count and
        // deviceAlarmTypes. Slots that stay empty are skipped when the output is built, and
        // channel numbers beyond this range are added on demand below.
        int channelCount = Math.max(device.getChannelCount(), deviceAlarmTypes);
        for (int i = 0; i < channelCount; i++) {
            alarmArray.put(i, new LinkedList<String>());
        }
        // Fixed header fields; effectivetime is sent as a string, not a number.
        alarmCloudPush.put("servertype", "Easy4Ip");
        alarmCloudPush.put("effectivetime", "2147483647");
        alarmCloudPush.put("devicename", device.getDeviceName());
        alarmCloudPush.put("deviceid", device.getSN());
        // Worked example: {"VideoMotion":[0,2], "StorageFailure":null} on a two-channel device
        // gives alarmtype ["StorageFailure"] and channels [{channelid 0,[VideoMotion]},{channelid
        // 2,[VideoMotion]}]. Channel 1 is left out because its list stays empty.
        for (Entry<String, ArrayList<Integer>> item : alarmTypes.entrySet()) {
            if (item.getKey() == null) {
                continue;
            }
            // The three storage codes apply to the whole device. They go into the top-level
            // alarmtype array, and their channel lists are ignored, even when null.
            if (item.getKey().equals("StorageNotExist") || item.getKey().equals("StorageLowSpace")
                    || item.getKey().equals("StorageFailure")) {
                alarmtypes.put(item.getKey());
            } else {
                // Any other code needs at least one channel; a null or empty list drops the code
                // entirely.
                if (item.getValue() == null || item.getValue().size() == 0) {
                    continue;
                }
                for (Integer ch : item.getValue()) {
                    // Channel numbers above the pre-created range get their slot here.
                    if (alarmArray.get(ch) == null) {
                        alarmArray.put(ch, new LinkedList<String>());
                    }
                    alarmArray.get(ch).add(item.getKey());
                }
            }
        }
        // alarmtype is left out, not sent empty, when no storage code was given; channels is
        // written in every case, possibly as [].
        if (alarmtypes.length() != 0)
            alarmCloudPush.put("alarmtype", alarmtypes);
        for (int i = 0; i < alarmArray.size(); i++) {
            LinkedList<String> alarms = alarmArray.valueAt(i);
            if (alarms.size() != 0) {
                JSONObject channelAlarm = new JSONObject();
                JSONArray alarmArrayForChannel = new JSONArray();
                for (String alarm : alarms) {
                    JSONObject alarmJson = new JSONObject();
                    alarmJson.put("type", alarm);
                    alarmArrayForChannel.put(alarmJson);
                }
                // keyAt gives the real channel number, so gaps in the numbering are kept in
                // channelid.
                channelAlarm.put("channelid", alarmArray.keyAt(i));
                channelAlarm.put("channelalarmtype", alarmArrayForChannel);
                channelAlarmArray.put(channelAlarm);
            }
        }
        alarmCloudPush.put("channels", channelAlarmArray);
        return alarmCloudPush.toString();
    }

    /**
     * 设置天气与日出日落时间
     *
     * @param deviceEntity
     * @return
     * @throws JSONException
     */
    public static String makeDeviceTimeInfo(DeviceEntity deviceEntity) throws JSONException {
        // Keys use the spelling BeginSumTime and EndSumTime, which parseDeviceTimeInfo reads back
        // from a "Content" object. The sun times are sent as stored, without reformatting.
        JSONObject json = new JSONObject();
        json.put("AreaIndex", deviceEntity.getAreaIndex());
        json.put("TimeZone", deviceEntity.getTimeZone());
        json.put("BeginSumTime", deviceEntity.getBeginSunTime());
        json.put("EndSumTime", deviceEntity.getEndSumTime());
        return json.toString();
    }

    /**
     * 设置推送服务
     *
     * @param alarmCodeAndIndexMap
     * @param serviceName          推送服务名称
     * @return{"Name":"push-serviceName","Content":[{"Code":"VideoMotion",
     * "Indexs":[0,1,3]},{"Code":"VideoMotion","Indexs":[0,1,3]}]
     * @throws JSONException
     */
    public static String makeAlarmServerConfigBody(HashMap<String, ArrayList<Integer>> alarmCodeAndIndexMap,
            String serviceName) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Name", "push-" + serviceName);
        JSONArray contentArray = new JSONArray();
        JSONObject content = null;
        JSONArray detail = null;
        // Each map entry becomes one Content element, in HashMap iteration order, so the order is
        // not fixed. Example: {"VideoMotion":[0,1]} with serviceName "x" gives
        // {"Name":"push-x","Content":[{"Code":"VideoMotion","Indexs":[0,1]}]}.
        // parseOldDevAlarmConfig reads arrays of these {Code, Indexs} elements.
        for (Iterator<Entry<String, ArrayList<Integer>>> it = alarmCodeAndIndexMap.entrySet().iterator();
                it.hasNext();) {
            Entry<String, ArrayList<Integer>> codeAndIndexEntry = it.next();
            content = new JSONObject();
            detail = new JSONArray(codeAndIndexEntry.getValue());
            content.put("Code", codeAndIndexEntry.getKey());
            content.put("Indexs", detail);
            contentArray.put(content);
        }
        json.put("Content", contentArray);
        return json.toString();
    }

    /**
     * 获取时区
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public static String makeDeviceTimeZone(String json) throws JSONException {
        // Renames the device's capitalised time fields to lower-camel keys. A missing AreaIndex or
        // TimeZone becomes 0, and a missing sun time stays "" because uploadSunTime passes an
        // empty string through.
        JSONObject hubJson = new JSONObject(json);
        JSONObject json1 = new JSONObject();
        int areaIndex = hubJson.optInt("AreaIndex");
        json1.put("areaIndex", areaIndex);
        int timeZone = hubJson.optInt("TimeZone");
        json1.put("timeZone", timeZone);
        String beginSunTime = hubJson.optString("BeginSumTime", "");
        // uploadSunTime expects five dash-separated parts; for example, "A-B-C-D-E" becomes "A-B
        // C:D:E".
        beginSunTime = uploadSunTime(beginSunTime);
        String EndSumTime = hubJson.optString("EndSumTime", "");
        EndSumTime = uploadSunTime(EndSumTime);
        json1.put("beginSunTime", beginSunTime);
        json1.put("endSunTime", EndSumTime);
        return json1.toString();
    }

    /**
     * Returns the integer "Result" field. Empty input, unparsable JSON, or a Result that can't be
     * read as an int all give -1, which can't be told apart from a real Result of -1.
     */
    public static int parseJSONToResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        int nRet = -1;
        try {
            JSONObject hubJson = new JSONObject(json);
            nRet = hubJson.getInt("Result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * Like parseJSONToResult, but for any key, and only JSONException is caught; -1 stands both
     * for failure and for a stored -1.
     */
    public static int parseJSONToInt(String json, String key) {
        int nRet = -1;
        try {
            JSONObject hubJson = new JSONObject(json);
            nRet = hubJson.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * 解析bellMusicList
     * <p>
     * { "ringIndex": 2, "list":
     * [ {"index": 1, "name": "华耀引力" }, { "index": 2",
     * "name": "slowly" } ] }
     * </p>
     *
     * @param json
     * @return
     */
    public static List<RingsInfo> parseBellMusicList(String json) {
        List<RingsInfo> bellMusicList = new ArrayList<RingsInfo>();
        JSONObject bellJson;
        try {
            bellJson = new JSONObject(json);
            // -1 means no ring is marked as selected, unless an entry itself carries index -1.
            int currentRingIndex = -1;
            if (bellJson.has("ringIndex")) {
                currentRingIndex = bellJson.optInt("ringIndex", -1);
            }
            JSONArray array = bellJson.optJSONArray("list");
            // A missing or empty list gives an empty result, not null.
            if (array == null || array.length() <= 0) {
                return bellMusicList;
            }
            // A malformed element ends the loop; the entries added before it are still returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject bellMusic = (JSONObject) array.get(i);
                if (bellMusic != null) {
                    RingsInfo ringInfo = new RingsInfo();
                    int index = bellMusic.optInt("index");
                    ringInfo.setIndex(index);
                    ringInfo.setRingsName(bellMusic.optString("name"));
                    // Only the entry whose index equals ringIndex is checked: with ringIndex 2 and
                    // entries of index 1 and 2, the second one is selected. A missing index or
                    // name becomes 0 or "".
                    ringInfo.setChecked(currentRingIndex == index);
                    bellMusicList.add(ringInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bellMusicList;
    }

    /**
     * 解析获取到的门铃音量
     * <p>
     * { "Msg": "Success", "percent": 5 }
     * </p>
     *
     * @param json
     * @return 门铃音量 ：-1无效
     */
    public static int parseBellVolumeValue(String json) {
        int nRet = -1;
        JSONObject hubJson;
        try {
            hubJson = new JSONObject(json);
            // A missing Msg or percent is caught like any other error and leaves -1. Any Msg other
            // than "Success" also gives -1, even when percent is present.
            if (hubJson.getString("Msg").equals("Success")) {
                nRet = hubJson.getInt("percent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * 音量
     *
     * @param percent 音量
     * @return 请求体
     */
    public static String makeSetBellVolumeRequestBody(int percent) {
        JSONObject json = new JSONObject();
        try {
            json.put("percent", percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 获取设备能力集
     * <p>
     * <code>{"channels":[{"channleId":0,"type":["motion","expert"]}]}</code>
     * </p>
     *
     * @param channelsType key：通道号，value：通道能力集
     * @return
     */
    public static JSONObject makeGetChannelAbilityStatusBody(HashMap<Integer, String> channelsType) {
        JSONObject response = new JSONObject();
        JSONArray channels = new JSONArray();
        try {
            // Each channel gets a one-element type array, and HashMap iteration decides the
            // channel order in the body. The channleId key matches the one
            // parseChannelAbilityStatus reads back.
            for (int channel : channelsType.keySet()) {
                JSONObject channelVal = new JSONObject();
                channelVal.put("channleId", channel);
                JSONArray type = new JSONArray();
                type.put(channelsType.get(channel));
                channelVal.put("type", type);
                channels.put(channelVal);
            }
            response.put("channels", channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 获取设备能力集
     * <p>
     * <code>{"device":[{"type":"time"},{"type":"wifi"}]}</code>
     * </p>
     *
     * @param deviceType 设备能力集类型
     * @return
     */
    public static JSONObject makeGetDeviceAbilityStatusBody(List<String> deviceType) {
        JSONObject response = new JSONObject();
        JSONArray devices = new JSONArray();
        try {
            // Each requested type becomes {"type": name}; parseDeviceAbilityStatus reads the
            // answer, keyed by the lower-cased type.
            for (String type : deviceType) {
                JSONObject deviceAbility = new JSONObject();
                deviceAbility.put("type", type);
                devices.put(deviceAbility);
            }
            response.put("device", devices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static HashMap<String, Boolean> parseDeviceAbilityStatus(String json) {
        HashMap<String, Boolean> deviceAbilityStatusMap = new HashMap<String, Boolean>();
        // A null string gives an empty map, not null.
        if (json == null) {
            return deviceAbilityStatusMap;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray deviceAbilityStatusJsonArray = jsonObj.optJSONArray("device");
            if (deviceAbilityStatusJsonArray != null) {
                for (int i = 0; i < deviceAbilityStatusJsonArray.length(); i++) {
                    JSONObject deviceAbilityStatusJsonObj = deviceAbilityStatusJsonArray.optJSONObject(i);
                    // Keys are lower-cased with the default locale, so lookups must use lower case
                    // too. enable counts as on only when it is exactly the string "on"; any other
                    // value gives false. A later element with the same type overwrites an earlier
                    // one.
                    deviceAbilityStatusMap.put(
                            deviceAbilityStatusJsonObj.optString("type").toLowerCase(Locale.getDefault()),
                            deviceAbilityStatusJsonObj.opt("enable").equals("on"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceAbilityStatusMap;
    }

    public static HashMap<Integer, Boolean> parseChannelAbilityStatus(String json) {
        HashMap<Integer, Boolean> channelAbilityStatusMap = new HashMap<Integer, Boolean>();
        if (json == null) {
            return channelAbilityStatusMap;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray channelAbilityStatusJsonArray = jsonObj.optJSONArray("channels");
            if (channelAbilityStatusJsonArray != null) {
                for (int i = 0; i < channelAbilityStatusJsonArray.length(); i++) {
                    JSONObject channelAbilityStatusJsonObj = channelAbilityStatusJsonArray.optJSONObject(i);
                    // A missing or empty channleId falls back to channel 0. The id is parsed from
                    // its string form, so both 3 and "3" give channel 3.
                    int channelId = 0;
                    String channleId = channelAbilityStatusJsonObj.optString("channleId");
                    if (!TextUtils.isEmpty(channleId)) {
                        channelId = Integer.parseInt(channleId);
                    }
                    JSONArray detailArray = channelAbilityStatusJsonObj.optJSONArray("detail");
                    if (detailArray != null) {
                        // Only the first detail element is read, and its enable must be exactly
                        // "on" for true. Channels without a detail array are left out of the map.
                        JSONObject detailObj = detailArray.optJSONObject(0);
                        Object enable = detailObj.opt("enable");

                        channelAbilityStatusMap.put(channelId, enable.equals("on"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelAbilityStatusMap;
    }

    /**
     * 设置设备能力集
     *
     * @param featuresMap
     * @return
     */
    public static JSONObject makeSetDeviceAbilityStatusBody(HashMap<String, Boolean> featuresMap) {
        JSONObject response = new JSONObject();
        JSONArray devices = new JSONArray();
        try {
            // true becomes "on" and false becomes "off", the same strings the parsers test for.
            for (Entry<String, Boolean> item : featuresMap.entrySet()) {
                JSONObject deviceVal = new JSONObject();
                deviceVal.put("type", item.getKey());
                deviceVal.put("enable", (item.getValue() ? "on" : "off"));

                devices.put(deviceVal);
            }
            response.put("device", devices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static HashMap<Integer, List<String>> parseChannelsCS(String json) {
        HashMap<Integer, List<String>> channelsCS = new HashMap<Integer, List<String>>();
        JSONObject jsonObj = null;
        JSONArray channelsCSJsonArray = null;
        JSONObject channelCSJsonObj = null;
        int channelId = 0;
        List<String> featuress = null;
        JSONArray featuresJsonArray = null;
        try {
            // The getters here are strict: a missing Channels-CS, ID or CS throws, and the map
            // then keeps only the channels read before the failure. A repeated ID replaces the
            // earlier list.
            jsonObj = new JSONObject(json);
            channelsCSJsonArray = jsonObj.getJSONArray("Channels-CS");
            for (int i = 0; i < channelsCSJsonArray.length(); i++) {
                channelCSJsonObj = channelsCSJsonArray.getJSONObject(i);
                channelId = channelCSJsonObj.getInt("ID");
                featuresJsonArray = channelCSJsonObj.getJSONArray("CS");
                featuress = new ArrayList<String>();
                for (int j = 0; j < featuresJsonArray.length(); j++) {
                    featuress.add(featuresJsonArray.getString(j));
                }
                channelsCS.put(channelId, featuress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelsCS;
    }

    public static List<String> parseDeviceCS(String json) {
        List<String> deviceCS = new ArrayList<String>();
        JSONObject jsonObj = null;
        JSONArray deviceCSJsonArray = null;
        try {
            jsonObj = new JSONObject(json);
            // Entries are lower-cased with the default locale, like the type keys in
            // parseDeviceAbilityStatus; a missing Device-CS array gives an empty list.
            deviceCSJsonArray = jsonObj.getJSONArray("Device-CS");
            for (int i = 0; i < deviceCSJsonArray.length(); i++) {
                deviceCS.add(deviceCSJsonArray.getString(i).toLowerCase(Locale.getDefault()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceCS;
    }

    /**
     * 设置通道能力集
     * <p>
     * <code>{"channels":[{"channleId":0,"detail":[{"type":"old",
     * "enable":"on"},{"type":"nanny","enable":"off"}]}]}</code>
     * </p>
     *
     * @param channelId
     * @param featuresMap
     * @return
     */
    public static JSONObject makeSetChannelAbilityStatusBody(int channelId, HashMap<String, Boolean> featuresMap) {
        JSONObject response = new JSONObject();
        try {
            JSONArray channels = new JSONArray();
            // Sends exactly one channel. makeSetChannelsAbilityStatusBody sends several channels
            // in one body.
            JSONObject channelVal = new JSONObject();
            channelVal.put("channleId", channelId);

            JSONArray detail = new JSONArray();
            for (Entry<String, Boolean> item : featuresMap.entrySet()) {
                JSONObject detailVal = new JSONObject();
                detailVal.put("type", item.getKey());
                detailVal.put("enable", (item.getValue() ? "on" : "off"));

                detail.put(detailVal);
            }
            channelVal.put("detail", detail);

            channels.put(channelVal);
            response.put("channels", channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 设置所有的通道能力集
     *
     * @param featuresMap
     * @return
     */
    public static JSONObject makeSetChannelsAbilityStatusBody(HashMap<Integer, HashMap<String, Boolean>> featuresMap) {
        JSONObject response = new JSONObject();
        try {
            JSONArray channels = new JSONArray();
            // Outer map keys become channleId and inner maps become detail arrays; a channel with
            // an empty inner map is still sent, with detail [].
            for (Entry<Integer, HashMap<String, Boolean>> channel : featuresMap.entrySet()) {
                JSONObject channelVal = new JSONObject();
                channelVal.put("channleId", channel.getKey());

                JSONArray detail = new JSONArray();
                for (Entry<String, Boolean> item : channel.getValue().entrySet()) {
                    JSONObject detailVal = new JSONObject();
                    detailVal.put("type", item.getKey());
                    detailVal.put("enable", (item.getValue() ? "on" : "off"));

                    detail.put(detailVal);
                }
                channelVal.put("detail", detail);

                channels.put(channelVal);
            }
            response.put("channels", channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static DeviceEntity parseDeviceTimeZone(String json) {
        DeviceEntity deviceEntity = new DeviceEntity();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
            // Reads the lower-camel form that makeDeviceTimeZone produces. A missing areaIndex
            // becomes -1, while a missing timeZone becomes 0.
            deviceEntity.setAreaIndex(jsonObj.optInt("areaIndex", -1));
            deviceEntity.setTimeZone(jsonObj.optInt("timeZone"));
            // 时间中的空格和冒号替换为 -
            String beginSunTime = jsonObj.optString("beginSunTime");
            // formatSunTime turns "A-B C:D:E" into "A-B-C-D-E", undoing uploadSunTime; an empty or
            // missing value stays "".
            beginSunTime = formatSunTime(beginSunTime);
            String endSumTime = jsonObj.optString("endSunTime");
            endSumTime = formatSunTime(endSumTime);

            deviceEntity.setBeginSunTime(beginSunTime);
            deviceEntity.setEndSumTime(endSumTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceEntity;
    }

    public static DeviceEntity parseDeviceTimeInfo(String json) {
        DeviceEntity deviceEntity = new DeviceEntity();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
            // The fields must sit inside a "Content" object; if it is missing, the exception is
            // caught and an entity with none of these fields set is returned.
            JSONObject content = jsonObj.getJSONObject("Content");
            deviceEntity.setAreaIndex(content.optInt("AreaIndex", -1));
            deviceEntity.setTimeZone(content.optInt("TimeZone"));
            deviceEntity.setBeginSunTime(content.optString("BeginSumTime"));
            deviceEntity.setEndSumTime(content.optString("EndSumTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceEntity;
    }

    /**
     * 将 易视通json 解析 编排到 List&lt;DeviceEntity&gt;
     *
     * @param jsonString json from http response
     * @return 响应中的 Result 值，无法解析时为 0；密钥为空时返回 -1
     */
    public static int parseJSONToDevice(String jsonString, List<DeviceEntity> deviceList,
            List<ChannelEntity> channelList, String easing_account, String key) throws JSONException {
        // A null deviceList throws at once; channelList is not checked here and is only touched
        // when channels are added.
        if (deviceList == null)
            throw new NullPointerException("list can't be null");
        JSONObject jsonObject = new JSONObject(jsonString);
        // Msg is read strictly, so a response without it throws JSONException to the caller;
        // Result is read loosely and only used at the end.
        String response = jsonObject.getString("Msg");
        String nResult = jsonObject.optString("Result");
        int nRet = 0;
        if (response.equals("Success")) {
            // Own devices come under "Devices" and shared ones under "ShareDevices"; if neither
            // key is present, the method returns 0 without reading Result.
            String tag = "Devices";
            if (jsonObject.has(tag) == false) {
                tag = "ShareDevices";
                if (jsonObject.has(tag) == false) {
                    return nRet;
                }
            }
            JSONArray jsonArray = jsonObject.getJSONArray(tag);
            // Each element yields one DeviceEntity in deviceList plus its ChannelEntity rows in
            // channelList; both lists are only appended to, never cleared.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject deviceInfo = jsonArray.getJSONObject(i);
                DeviceEntity deviceEntity = new DeviceEntity();
                // Defaults for absent fields: "0" for SN and Name; "" for version, user, password,
                // class and capacity; one video channel; and encryptMode 0.
                String SN = deviceInfo.optString("SN", "0");
                String deviceName = deviceInfo.optString("Name", "0");
                String devVer = deviceInfo.optString("DevVer", "");
                String username = deviceInfo.optString("DevUser", "");
                String pwd = deviceInfo.optString("DevPwd", "");
                deviceEntity.setClassType(deviceInfo.optString("Class", ""));
                int channelCount = deviceInfo.optInt("VideoChnlNum", 1);
                int encryptMode = deviceInfo.optInt("encryptMode", 0);
                String capacity = deviceInfo.optString("Capacity", "");
                String port = deviceInfo.optString("LocalPort");
                // An absent or empty LocalPort falls back to a fixed default value.
                if (port == null || "".equals(port)) {
                    port = "37777";
                }
                JSONArray channels = deviceInfo.optJSONArray("Channels");
                String previewType = deviceInfo.optString("PreferStreamReal");// 预览码流
                String playbackType = deviceInfo.optString("PreferStreamPlayback");// 回放码流
                // Sharing state is set in three steps, in this order: ShareFromUser marks the
                // device shared and records the sharer; Owner then replaces that sharer when it
                // differs from easing_account, ignoring case; and OwnerShip 0 also marks it
                // shared. So Owner wins over ShareFromUser when both are present.
                if (deviceInfo.has("ShareFromUser")) {
                    String shareFromUser = deviceInfo.optString("ShareFromUser");
                    deviceEntity.setFromAccount(shareFromUser);
                    deviceEntity.setIsShared(1);
                }

                if (deviceInfo.has("Owner")) {
                    String owner = deviceInfo.optString("Owner");
                    if (!easing_account.equalsIgnoreCase(owner)) {
                        deviceEntity.setFromAccount(owner);
                    }
                }

                if (deviceInfo.has("OwnerShip")) {
                    int ownership = deviceInfo.optInt("OwnerShip");
                    if (ownership == 0) {
                        // 是共享用户的设备
                        deviceEntity.setIsShared(1);
                    }
                }
                // 表示分享的设备
                if (deviceInfo.has("ShareUsers")) {
                    // A present but empty ShareUsers sets hasAccounts to 0, while an absent one
                    // leaves the entity untouched; each listed user becomes a SharedAccountEntity
                    // tied to this SN.
                    JSONArray shareUsers = deviceInfo.optJSONArray("ShareUsers");
                    if (shareUsers.length() != 0) {
                        deviceEntity.setHasAccounts(1);
                        List<SharedAccountEntity> accounts = new ArrayList<SharedAccountEntity>();
                        for (int j = 0; j < shareUsers.length(); j++) {
                            SharedAccountEntity account = new SharedAccountEntity();
                            account.setDeviceSN(SN);
                            account.setToAccount(shareUsers.getString(j));
                            accounts.add(account);
                        }
                        deviceEntity.setShareAccounts(accounts);

                    } else {
                        deviceEntity.setHasAccounts(0);
                    }
                }
                String devCoverPath = deviceInfo.optString("ImageUrl", "");
                String devCoverMD5 = deviceInfo.optString("ImageMd5", "");
                String isOnLine = deviceInfo.optInt("On-Off-Line") == 0 ? "false" : "true";

                int platform = deviceInfo.optInt("PlatForm", 0);
                String devType = deviceInfo.optString("DevType", "IPC");
                String serial = "";
                if (deviceInfo.has("Serial")) {
                    serial = deviceInfo.optString("Serial");
                }
                // Type selection order: serial "Ring1XX" gives VIDEO_DOOR_TYPE; any other serial
                // containing "DS" gives DS_TYPE, whatever DevType says; otherwise DevType decides,
                // and unknown values give IPC_TYPE, as does the "IPC" default. Example: serial
                // "XDS2" with DevType "NVR" gives DS_TYPE, and serial "" with DevType "SD" gives
                // BALL_TYPE.
                int deviceType = VIDEO_DOOR_TYPE;
                if ("Ring1XX".equals(serial)) {
                    deviceType = VIDEO_DOOR_TYPE;
                } else if (serial.contains("DS")) {
                    deviceType = DS_TYPE;
                } else {
                    switch (devType) {
                    case "IPC":
                        deviceType = IPC_TYPE;
                        break;
                    case "IPDome":
                    case "SD":
                        deviceType = BALL_TYPE;
                        break;
                    case "NVR":
                        deviceType = NVR_TYPE;
                        break;
                    case "TS":
                        deviceType = HUB_TYPE;
                        break;
                    case "DB":
                        deviceType = DB_TYPE;
                        break;
                    default:
                        deviceType = IPC_TYPE;

                    }
                }

                int devCoverMode = deviceInfo.optInt("ImageType");

                // OpenChannels is only read in the PlatForm 2-or-higher branch, to name channels.
                JSONArray open_channelArray = deviceInfo.optJSONArray("OpenChannels");
                // 存储状态
                if (deviceInfo.has("StorageState")) {
                    deviceEntity.setStorageState(deviceInfo.optInt("StorageState"));
                }
                // These fields are copied before the key check below. Because key does not change
                // inside the loop, an empty key returns -1 on the first device, before any entity
                // from this response reaches deviceList.
                deviceEntity.setSN(SN);
                deviceEntity.setDeviceName(deviceName);
                deviceEntity.setDevVer(devVer);
                deviceEntity.setUserName(username);
                // 通过设备信息返回的密钥对数据进行解密操作
                if (key.length() == 0)
                    return -1;
                // The server's password is decrypted with key and then re-encrypted with AES-256
                // under the same key; the entity stores this re-encrypted form, not the server's
                // string.
                String sDevPwd = Easy4IpComponentApi.instance().AesDecrypt(key, pwd);
                // 解密设备密码后重新加密用于设备连接
                String RealPwd = Easy4IpComponentApi.instance().AesEncrypt256(key, sDevPwd);
                deviceEntity.setPassWord(RealPwd);
                deviceEntity.setChannelCount(channelCount);
                deviceEntity.setEncryptMode(encryptMode);
                deviceEntity.setCapacity(capacity);
                deviceEntity.setPort(port);
                deviceEntity.setAlarmSunscription("true");
                // Stream preferences are stored as codes: playback "sub" becomes 2, anything else
                // 1; preview "sub" becomes 3, anything else 2. A missing preference counts as
                // main, and deviceInfoToJSON maps the codes back to "main" and "sub".
                deviceEntity.setPlaybackType(playbackType.equals("sub") ? 2 : 1);
                deviceEntity.setPreviewType(previewType.equals("sub") ? 3 : 2);
                List<String> channelNames = new LinkedList<String>();
                // A channel count of 0 is raised to 1, with one default name. Otherwise the names
                // run from "<default> 1" to "<default> n", built from the OEM default channel
                // name; for example, 2 channels give "<default> 1" and "<default> 2".
                if (channelCount == 0) {
                    deviceEntity.setChannelCount(1);
                    channelNames.add(OEMMoudle.instance().getDefaultChnName() + " " + "1");
                } else {
                    String channelName = "";
                    for (int j = 0; j < channelCount; j++) {
                        channelName = OEMMoudle.instance().getDefaultChnName() + " " + (j + 1);
                        channelNames.add(channelName);
                    }
                }

                JSONArray deviceCs = deviceInfo.optJSONArray("Device-CS");
                if (deviceCs != null && deviceCs.length() != 0) {
                    // Joins the capability list with commas and drops the trailing comma, so
                    // ["PTZ","AudioTalk"] becomes "PTZ,AudioTalk"; an absent or empty list leaves
                    // the ability unset.
                    StringBuffer buffer = new StringBuffer();
                    for (int n = 0; n < deviceCs.length(); n++) {
                        buffer.append(deviceCs.getString(n));
                        buffer.append(",");
                    }
                    if (buffer.length() > 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    deviceEntity.setAbility(buffer.toString());
                }
                deviceEntity.setChannelNames(channelNames);
                deviceEntity.setDevCoverPath(devCoverPath);
                deviceEntity.setDevCoverMd5(devCoverMD5);
                deviceEntity.setIsOnline(isOnLine);
                deviceEntity.setDevPlatform(platform);
                deviceEntity.setDeviceType(deviceType);
                deviceEntity.setDevCoverMode(devCoverMode);
                // The entity is added before its channels are built, so if a later getter throws,
                // deviceList already holds it while channelList may lack its channels.
                deviceList.add(deviceEntity);
                // PlatForm 2 or higher builds channels from the Channels-CS entries, each named
                // from the OpenChannels entry with the same ChannelID; lower values take the
                // legacy path below.
                if (platform >= 2) {
                    JSONArray channelsCS = deviceInfo.optJSONArray("Channels-CS");
                    for (int j = 0; j < channelsCS.length(); j++) {
                        JSONObject channelCSJson = channelsCS.getJSONObject(j);
                        int channelId = channelCSJson.optInt("ChannelID");
                        JSONArray channelCS = channelCSJson.optJSONArray("CS");
                        ChannelEntity channelEntity = new ChannelEntity();
                        channelEntity.setDeviceSN(SN);
                        channelEntity.setNum(channelId);
                        String channelName = "";
                        // The first OpenChannels entry with a matching ChannelID supplies the
                        // name. With no match, the name is the default name plus the id counted
                        // from 1 in two digits; for example, ChannelID 4 becomes "<default> 05".
                        for (int k = 0; k < open_channelArray.length(); k++) {
                            JSONObject open_channel = open_channelArray.getJSONObject(k);
                            int id = open_channel.optInt("ChannelID");
                            if (channelId == id) {
                                channelName = open_channel.optString("Name");
                                break;
                            }
                        }
                        if ("".equals(channelName)) {
                            channelName = String
                                    .format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), channelId + 1);
                        }
                        channelEntity.setName(channelName);
                        // Same comma join as for Device-CS; an empty CS array leaves the channel
                        // ability unset.
                        if (channelCS.length() != 0) {
                            StringBuffer buffer = new StringBuffer();
                            for (int n = 0; n < channelCS.length(); n++) {
                                buffer.append(channelCS.getString(n));
                                buffer.append(",");
                            }
                            if (buffer.length() > 0) {
                                buffer.deleteCharAt(buffer.length() - 1);
                            }
                            channelEntity.setAbility(buffer.toString());
                        }
                        channelList.add(channelEntity);
                    }
                } else {
                    // 老式设备
                    for (int j = 0; j < channelCount; j++) {
                        // Legacy channels are numbered from 0, get two-digit default names such as
                        // "<default> 01", and receive the fixed ability "PTZ,AudioTalk".
                        ChannelEntity channelEntity = new ChannelEntity();
                        channelEntity.setDeviceSN(SN);
                        channelEntity.setNum(j);
                        channelEntity.setName(
                                String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), j + 1));
                        channelEntity.setAbility("PTZ,AudioTalk");
                        channelList.add(channelEntity);
                    }
                }
            }
            // A Success response with a device array sets 0. A numeric Result string then
            // overrides it, whatever Msg said, so a non-Success response returns its Result, or 0.
            nRet = 0;
        }
        if (NumberUtilty.isInteger(nResult)) {
            nRet = Integer.parseInt(nResult);
        }
        return nRet;

    }

    /**
     * 将 易视通json 解析 编排到 List&lt;DeviceVersion&gt;
     */
    public static int parseJSONToDeviceVersion(String jsonString, List<DeviceVersion> versionList) {
        // A null list gives 60002 and a Success response gives 20000. Anything else, including
        // unparsable JSON, returns whatever Easy4IpComponentApi.GetErrorCode reports.
        if (versionList == null)
            return 60002;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            String response = jsonObject.getString("Msg");
            if (response.equals("Success")) {
                // Only the "Devices" key is read here; a Success response without it throws and
                // falls through to the error code. Each element's fields default to "".
                JSONArray jsonArray = jsonObject.getJSONArray("Devices");
                for (int i = 0; i < jsonArray.length(); i++) {
                    DeviceVersion version = new DeviceVersion();
                    JSONObject deviceInfo = jsonArray.getJSONObject(i);
                    version.setDeviceSN(deviceInfo.optString("SN", ""));
                    version.setStatues(deviceInfo.optString("Status", ""));
                    version.setSEVersion(deviceInfo.optString("SWVersion", ""));
                    version.setSoftBuild(deviceInfo.optString("SoftBuild", ""));
                    version.setUpgradeVersion(deviceInfo.optString("UpgradeVersion", ""));
                    version.setUpgradeBuild(deviceInfo.optString("UpgradeBuild", ""));
                    version.setUpgradeDescription(deviceInfo.optString("UpgradeDescription", ""));
                    version.setUpgradeUrl(deviceInfo.optString("UpgradeUrl", ""));
                    versionList.add(version);
                }
                return 20000;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Easy4IpComponentApi.instance().GetErrorCode();
    }

    /**
     * 将设备信息及其通道名称转换成 JSONObject
     *
     * @param entity     设备
     * @param cryptKeyID 数据库密钥
     * @param context
     * @return
     */
    public static JSONObject deviceInfoToJSON(DeviceEntity entity, String cryptKeyID, Context context) {
        // Channel names come from the local database through ChannelDao, not from entity, so the
        // device's channels must already be stored there; cryptKeyID is passed to ChannelDao.
        List<ChannelEntity> chnList = ChannelDao.getInstance(context, cryptKeyID).getChannelListBySN(entity.getSN());
        JSONObject json = new JSONObject();
        try {
            int i;
            json.put("DevName", entity.getDeviceName());
            json.put("DevUser", entity.getUserName());
            json.put("DevPwd", entity.getPassWord());
            // Reverses the codes set in parseJSONToDevice: playback 1 and preview 2 mean "main",
            // and any other code means "sub".
            String streamType = entity.getPlaybackType() == 1 ? "main" : "sub";
            json.put("PreferStreamReal", entity.getPreviewType() == 2 ? "main" : "sub");
            json.put("PreferStreamPlayback", streamType);
            json.put("AlarmSubscription", true);
            // Hub devices send no Channels array. For other devices, ChannelID is the position in
            // the DAO list, not the entity's stored number, so the list order decides the ids.
            if (entity.getDeviceType() != JsonUtil.HUB_TYPE) {
                JSONArray jsonArray = new JSONArray();
                for (i = 0; i < chnList.size(); ++i) {
                    JSONObject Channels = new JSONObject();
                    Channels.put("ChannelID", i);
                    ChannelEntity channel = chnList.get(i);
                    Channels.put("Name", channel.getName());
                    jsonArray.put(i, Channels);
                }
                json.put("Channels", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 解析 easy4ip 报警推送配置，把报警类型填入对应通道
     * <p>{"channels": [{"channelid": 0, "channelalarmtype": [{"type": "igphone"}, {"type": "avrphone"}]},
     * {"channelid": 1, "channelalarmtype": [{"type": "igphone"}, {"type": "fdrphone"}]}]}</p>
     *
     * @return
     */
    public static List<ChannelEntity> parseEasy4ipDevAlarmConfig(DeviceEntity entity, String alarmCloudPush,
            Context context, String key) {
        // Every channel of the device starts from an empty alarm list, so channels missing from
        // the config end up with no alarms rather than stale ones.
        List<ChannelEntity> chnList = ChannelDao.getInstance(context, key).getChannelListBySN(entity.getSN());
        for (ChannelEntity chn : chnList) {
            chn.setAlarmTypes(new ArrayList<String>());
        }

        try {
            // Null, empty, and the literal text "null" all count as no configuration and return
            // the cleared list.
            if (alarmCloudPush != null && alarmCloudPush.length() > 0 && !alarmCloudPush.equals("null")) {
                JSONObject alarmCloudPushJson = new JSONObject(alarmCloudPush);
                if (alarmCloudPushJson.has("channels")) {
                    JSONArray channelsArray = alarmCloudPushJson.getJSONArray("channels");
                    for (int i = 0; i < channelsArray.length(); i++) {
                        JSONObject alarm = channelsArray.getJSONObject(i);
                        int channelid = alarm.getInt("channelid");
                        JSONArray alarmArray = alarm.getJSONArray("channelalarmtype");
                        for (int j = 0; j < alarmArray.length(); j++) {
                            JSONObject alarmObj = alarmArray.getJSONObject(j);
                            // channelid is used as a position in chnList, and out-of-range ids are
                            // skipped. Only the "channels" part is read; the top-level alarmtype
                            // is not. Example:
                            // {"channels":[{"channelid":1,"channelalarmtype":[{"type":"A"}]}]} on
                            // two channels adds "A" to the second channel only.
                            if (channelid >= chnList.size() || channelid < 0) {
                                continue;
                            }
                            chnList.get(channelid).getAlarmTypes().add(alarmObj.getString("type"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chnList;
    }

    @SuppressWarnings("unchecked")
    public static List<ChannelEntity> parseOldDevAlarmConfig(DeviceEntity entity, String getBellCloudPush,
            Context context, String key) {
        // Same reset as in parseEasy4ipDevAlarmConfig, but here the config is a top-level array of
        // {Code, Indexs} objects, and each code is added to every channel position it lists.
        List<ChannelEntity> chnList = ChannelDao.getInstance(context, key).getChannelListBySN(entity.getSN());
        for (ChannelEntity chn : chnList) {
            chn.setAlarmTypes(new ArrayList<String>());
        }

        try {
            if (getBellCloudPush != null && getBellCloudPush.length() > 0 && !getBellCloudPush.equals("null")) {
                JSONArray alarmArray = new JSONArray(getBellCloudPush);
                for (int i = 0; i < alarmArray.length(); i++) {
                    JSONObject alarmObj = alarmArray.getJSONObject(i);
                    JSONArray indexs = alarmObj.getJSONArray("Indexs");
                    for (int j = 0; j < indexs.length(); j++) {
                        int chn = indexs.getInt(j);
                        // Indexes outside the channel list are skipped; a code listed for channels
                        // 0 and 2 of a two-channel device is added to the first channel only.
                        if (chn >= chnList.size() || chn < 0) {
                            continue;
                        }
                        chnList.get(chn).getAlarmTypes().add(alarmObj.getString("Code"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chnList;
    }

    /**
     * 解析设备返回的sharedAccounts
     *
     * @param jsonString     http请求响应回来的json格式字符串
     * @param SN             要获取共享号码的设备SN
     * @param sharedAccounts 解析结果
     */
    public static int parseSharedAccounts(String jsonString, String SN, List<SharedAccountEntity> sharedAccounts) {
        if (jsonString == null)
            return -1;
        JSONObject jsonObject = null;
        int ret = -1;
        try {
            // Result is read strictly, and users are collected only when it equals 20000. Any
            // exception, including one partway through Users, returns the Result already read
            // along with the accounts added before it.
            jsonObject = new JSONObject(jsonString);
            ret = jsonObject.getInt("Result");
            if (ret == 20000) {
                JSONArray temp_accounts = jsonObject.getJSONArray("Users");
                for (int i = 0; i < temp_accounts.length(); i++) {
                    String account = temp_accounts.getString(i);
                    SharedAccountEntity item = new SharedAccountEntity();
                    item.setDeviceSN(SN);
                    item.setToAccount(account);
                    sharedAccounts.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param shareAccounts 共享账户
     * @return {"Users": [...]}
     */
    public static JSONObject devSharedToJSON(List<SharedAccountEntity> shareAccounts) {
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // Only each entity's target account is sent, giving {"Users":[...]}, the same list
            // shape parseSharedAccounts reads.
            for (int i = 0; i < shareAccounts.size(); i++) {
                jsonArray.put(shareAccounts.get(i).getToAccount());
            }
            json.put("Users", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Converts the dash-only form back to "A-B C:D:E" for the device. The input must have at least
     * five dash-separated parts; empty input returns "".
     */
    private static String uploadSunTime(String sunTime) {
        if ("".equals(sunTime)) {
            return "";
        }
        String[] suntime = sunTime.split("-");
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(suntime[0]).append("-");
        sBuilder.append(suntime[1]).append(" ");
        sBuilder.append(suntime[2]).append(":");
        sBuilder.append(suntime[3]).append(":");
        sBuilder.append(suntime[4]);
        return sBuilder.toString();
    }

    /**
     * Turns "A-B C:D:E" into "A-B-C-D-E" by splitting once on the space and then on colons. The
     * input needs a space followed by three colon-separated parts; empty input returns "".
     */
    private static String formatSunTime(String sunTime) {
        if (!"".equals(sunTime)) {
            String[] suntime = sunTime.split(" ");
            String[] time = suntime[1].split(":");
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(suntime[0]).append("-");
            sBuilder.append(time[0]).append("-");
            sBuilder.append(time[1]).append("-");
            sBuilder.append(time[2]);
            return sBuilder.toString();
        }
        return "";
    }

    // 获取报警消息
    public static List<String> parseAlarmContent(List<DeviceEntity> deviceList, String jsonString) {
        List<String> alarmList = new ArrayList<String>();
        if (jsonString == null) {
            return alarmList;
        }
        JSONObject jsonObject = null;
        try {
            // Each ContentArray element is kept as its JSON text, with objects serialised and
            // strings kept as they are. A Result other than 20000, or any parse error, returns the
            // list built so far, possibly empty.
            jsonObject = new JSONObject(jsonString);
            int Result = jsonObject.getInt("Result");
            if (Result == 20000) {
                JSONArray ratesList = jsonObject.getJSONArray("ContentArray");
                for (int i = 0; i < ratesList.length(); i++) {
                    String jsonContent = ratesList.get(i).toString();
                    alarmList.add(jsonContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alarmList;
    }

    public static int parseDeviceInfo(AddDeviceInfo deviceInfo, String jsonString) {
        // Returns Result, or -1 when deviceInfo is null or parsing fails. Fields are copied only
        // when Result is 20000, and optional fields only when present, except Family and PairMode,
        // which are set either way, to "" and 0 when absent.
        if (deviceInfo == null) {
            return -1;
        }
        JSONObject jsonObject = null;
        int nRet = -1;
        try {
            jsonObject = new JSONObject(jsonString);
            nRet = jsonObject.getInt("Result");
            if (nRet == 20000) {
                if (jsonObject.has("Class")) {
                    deviceInfo.setmClass(jsonObject.getString("Class"));
                }
                // 设备是否存在
                if (jsonObject.has("DevExist")) {
                    deviceInfo.setDevExist(jsonObject.getString("DevExist"));
                }
                // 检测是否与第三方平台设备匹配
                if (jsonObject.has("DevCodeMatch")) {
                    deviceInfo.setDevCodeMatch(jsonObject.getString("DevCodeMatch"));
                }
                //检测第三方平台
                if (jsonObject.has("PlatForm")) {
                    deviceInfo.setPlatForm(jsonObject.getInt("PlatForm"));
                }
                //判断是否在线
                if (jsonObject.has("On-Off-Line")) {
                    deviceInfo.setOnOffLine(jsonObject.getInt("On-Off-Line"));
                }
                if (jsonObject.has("ServerDevSerial")) {
                    deviceInfo.setDeviceSerial(jsonObject.getString("ServerDevSerial"));
                }
                // Family 字段不存在时为空串
                String family = jsonObject.has("Family") ? jsonObject.getString("Family") : "";
                deviceInfo.setDeviceFamily(family);
                // PairMode 字段不存在时为 0
                if (jsonObject.has("PairMode")) {
                    deviceInfo.setPairMode(jsonObject.getInt("PairMode"));
                } else {
                    deviceInfo.setPairMode(0);
                }

                if (jsonObject.has("Users")) {
                    JSONArray array = jsonObject.getJSONArray("Users");
                    List<String> users = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        String user = array.getString(i);
                        users.add(user);
                    }
                    deviceInfo.setUsers(users);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nRet;
    }

    public static String makeUnLinkThingsToJson(String devSN, List<String> unLinkDevs) {
        JSONObject json = new JSONObject();
        try {
            // Produces {"srcDev": devSN, "dstDev": [...]}, with the unlinked serials in list
            // order.
            json.put("srcDev", devSN);
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < unLinkDevs.size(); i++) {
                jsonArr.put(unLinkDevs.get(i));
            }
            json.put("dstDev", jsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();

    }

    public static HashMap<Integer, Integer> parseHumanDetectStatus( String contentString) {
        HashMap<Integer, Integer> detectHumanStatus = new HashMap<Integer, Integer>();
        JSONObject detectHumanStatusObj = null;
        JSONArray detectHumanStatusArray = null;
        JSONObject array = null;
        int id = 0;
        int status = 0;
        try {
            detectHumanStatusObj = new JSONObject(contentString);
            detectHumanStatusArray = detectHumanStatusObj.getJSONArray("channels");
            // An empty channels array is reported as channel 0 with status 0, so a successful
            // parse never yields an empty map.
            if (detectHumanStatusArray.length() == 0) {
                detectHumanStatus.put(0, 0);
                return detectHumanStatus;
            }
            for (int i = 0; i < detectHumanStatusArray.length(); i++) {
                array = new JSONObject(detectHumanStatusArray.get(i).toString());
                // The casts need integral JSON numbers for channelId and status; a repeated
                // channelId keeps the last status.
                id = (Integer)array.get("channelId");
                status = (Integer)array.get("status");
                detectHumanStatus.put(id, status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detectHumanStatus;
    }

    /**
     * 筛选 Status 为 0、1、3 的通道，并按 ChannelID 排序
     *
     * @param channels
     * @return
     */
    public static JSONArray parseValidChannels(JSONArray channels) {
        JSONArray validChannels = new JSONArray();
        if (channels != null && channels.length() > 0) {
            try {
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channel = channels.getJSONObject(i);
                    // Keeps channels whose Status is 0, 1 or 3; a missing Status reads as 0 and is
                    // kept. Example: statuses 1, 2, 0 and none keep the first, third and fourth
                    // channels. On a parse error, the channels found before it are kept.
                    if (channel.optInt("Status") == 1 || channel.optInt("Status") == 0
                            || channel.optInt("Status") == 3) {
                        validChannels.put(channel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The filtered channels are then ordered by their ChannelID value, ascending.
        return sortJSONArrayByChannelId(validChannels, "ChannelID");
    }

    private static JSONArray sortJSONArrayByChannelId(JSONArray channels, final String idKey) {
        JSONArray sortedChannels = new JSONArray();
        List<JSONObject> channelList = new ArrayList<JSONObject>();
        for (int i = 0; i < channels.length(); i++) {
            channelList.add(channels.optJSONObject(i));
        }
        // Orders by the integer under idKey, with a missing id counting as 0; for example, ids 3,
        // 0, 1 become 0, 1, 3. Collections.sort is stable, so equal ids keep their input order.
        Collections.sort(channelList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject channel, JSONObject other) {
                return channel.optInt(idKey) - other.optInt(idKey);
            }
        });
        for (int i = 0; i < channelList.size(); i++) {
            sortedChannels.put(channelList.get(i));
        }
        return sortedChannels;
    }

}
