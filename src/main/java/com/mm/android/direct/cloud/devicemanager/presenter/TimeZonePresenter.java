/*
 * Drives a device time zone and summer time setup screen through the DeviceStateListener view. The
 * constructor shows default summer times of 03-01 00:00 and 11-01 00:00 and preselects the first
 * city whose zone matches the phone's raw UTC offset. loadTimeSettings reads the device's settings
 * with one of two tasks, whose results both fill the city label and the summer times. The city and
 * summer time pickers are opened with codes 158 and 160, and their results come back through
 * onActivityResult. Preview builds time info JSON from the chosen city and range, may store it as
 * the default, and sends it with SetDeviceTimeZoneTask. On success it finishes with the device as
 * the result.
 */
package com.mm.android.direct.cloud.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cloud.buss.adddevice.SetDeviceTimeZoneTask;
import com.cloud.buss.task.GetDeviceTimeInfoTask;
import com.cloud.buss.task.GetDeviceTimeZoneTask;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.devicemanager.CloudDeviceSelectTimeZoneActivity;
import com.mm.android.direct.cloud.devicemanager.CloudDeviceSumTimeActivity;
import com.mm.android.direct.cloud.devicemanager.listener.DeviceStateListener;
import com.mm.android.direct.cloud.helper.RegionList;
import com.mm.android.direct.cloud.helper.RegionList.CityItem;
import com.mm.android.direct.cloud.helper.RegionList.TimeZoneItem;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.common.util.ByteUtils;
import com.mm.common.util.DateUtils;

import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class TimeZonePresenter implements View.OnClickListener, SetDeviceTimeZoneTask.OnSetDeviceTimeZoneListener, GetDeviceTimeInfoTask.GetDeviceTimeInfoListener, GetDeviceTimeZoneTask.GetDeviceTimeZoneListener
{
    /**
     * Summer time range in screen form, such as 03-01 00:00. It is converted with toDeviceTime
     * before sending and with fromDeviceTime after reading.
     */
    private String beginSumTime = "03-01 00:00";
    private String endSumTime = "11-01 00:00";
    
    private Activity activity;
    private DeviceEntity device;
    private DeviceStateListener view;
    /**
     * When 1, preview sends the settings without storing them as the default summer config.
     */
    private int mode;
    
    public TimeZonePresenter(Activity activity, DeviceStateListener view, DeviceEntity device)
    {
        this.activity = activity;
        this.view = view;
        this.device = device;
        this.beginSumTime = "03-01 00:00";
        this.endSumTime = "11-01 00:00";
        // The view shows the begin time through setName and the end time through setPassword, here
        // and in every later update.
        this.view.setName(beginSumTime);
        this.view.setPassword(endSumTime);
        selectDefaultZone();
    }
    
    /**
     * Turns 03-01 00:00 into 03-01-00-00-00. The part before the space is kept, then the hour, the
     * minute and a zero second are joined by dashes. Input without a space throws.
     */
    private String toDeviceTime(String time)
    {
        String[] temp = time.split(" ");
        String[] dTime = temp[1].split(":");
        return temp[0] + "-" + dTime[0] + "-" + dTime[1] + "-00";
    }
    
    /**
     * Splits the offset into whole minutes, then into a sign, hours and minutes. For -18000000 ms
     * that is -300 minutes, so '-', 5 and 0 give GMT-05:00 with both flags set, or -0500 with
     * neither. Leftover seconds are dropped by the integer division.
     */
    private String formatOffset(boolean withGmtString, boolean appendColon, int offsetInMilliseconds)
    {
        int minutes = offsetInMilliseconds / 60000;
        char sign = '\0';
        if (minutes < 0)
        {
            sign = '-';
            minutes = -minutes;
        }
        else
        {
            sign = '+';
        }
        
        StringBuilder builder = new StringBuilder(9);
        if (withGmtString)
        {
            builder.append("GMT");
        }
        
        int hours = minutes / 60;
        minutes %= 60;
        
        builder.append(sign);
        appendPadded(builder, 2, hours);
        if (appendColon)
        {
            builder.append(':');
        }
        appendPadded(builder, 2, minutes);
        return builder.toString();
    }
    
    /**
     * Pads with zeros on the left up to size digits: 5 with size 2 gives 05, while 123 is appended
     * whole.
     */
    private void appendPadded(StringBuilder builder, int size, int value)
    {
        String newValue = Integer.toString(value);
        for (int i = 0; i < size - newValue.length(); i++)
        {
            builder.append("0");
        }
        builder.append(newValue);
    }
    
    /**
     * Reverses toDeviceTime: 03-01-00-00-00 splits into five parts, and the first four give 03-01
     * 00:00. Fewer than four parts throws.
     */
    private String fromDeviceTime(String time)
    {
        String[] temp = time.split("-");
        return temp[0] + "-" + temp[1] + " " + temp[2] + ":" + temp[3];
    }
    
    /**
     * The first city whose zone text contains the offset without its GMT prefix wins, for example
     * +05:30 for a raw offset of 19800000 ms. If none matches, the device's area and the label
     * stay as they were. getRawOffset leaves daylight saving out.
     */
    private void selectDefaultZone()
    {
        List<RegionList.CityItem> zones = RegionList.getInstance().getCities(this.activity);
        Iterator<RegionList.CityItem> iter = zones.iterator();
        for (; iter.hasNext(); )
        {
            CityItem city = iter.next();
            // compare without the leading "GMT"
            if (city.getTimeZone().contains(currentOffset().substring(3)))
            {
                this.device.setAreaIndex(city.getId());
                String demo = ByteUtils.concat("(", city.getTimeZone(), ")", city.getName());
                this.view.setUser(demo);
                break;
            }
        }
    }
    
    /**
     * Returns the JSON to send, or an empty string when the range is too short or the JSON cannot
     * be built. onClick treats an empty string as a signal to stop.
     */
    private String buildTimeInfoJson()
    {
        String beginSumTime = "";
        String endSumTime = "";
        try
        {
            List<RegionList.TimeZoneItem> list = RegionList.getInstance().getZones(this.activity);
            List<RegionList.CityItem> list2 = RegionList.getInstance().getCities(this.activity);
            Iterator iterator = list.iterator();
            while (iterator.hasNext())
            {
                RegionList.TimeZoneItem zone = (TimeZoneItem) iterator.next();
                // The device's area index is used as a position in the city list, so it must be in
                // range. The first zone whose name holds that city's offset text sets the device's
                // zone id.
                if (zone.getName().contains(list2.get(this.device.getAreaIndex()).getTimeZone().substring(3)))
                {
                    com.mm.android.dahua.utility.LogHelper.i("blue", "zone=" + zone.getId(), null);
                    this.device.setTimeZone(zone.getId());
                    break;
                }
            }
            // Only when online is the range converted for the device. Otherwise the fields go back
            // to the defaults, and empty strings are stored as the device's begin and end times.
            if (this.view.isOnline())
            {
                beginSumTime = toDeviceTime(this.beginSumTime);
                endSumTime = toDeviceTime(this.endSumTime);
            }
            else
            {
                this.beginSumTime = "03-01 00:00";
                this.endSumTime = "11-01 00:00";
            }
            // The check uses the screen-form fields rather than the converted strings, and it
            // rejects ranges of one hour or less in either order.
            long beginSummerTime = DateUtils.parseMillis(this.beginSumTime);
            long diff = Math.abs(DateUtils.parseMillis(this.endSumTime) - beginSummerTime);
            if (diff <= 3600000L)
            {
                this.view.setSerial(this.activity.getResources().getString(R.string.cloud_add_device_settings_summertime_rule));
                return "";
            }
            this.device.setBeginSunTime(beginSumTime);
            this.device.setEndSumTime(endSumTime);
            
            return com.cloud.utils.JsonUtil.makeDeviceTimeInfo(this.device);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Uses the phone's default zone, for example GMT+08:00 for a raw offset of 28800000 ms.
     */
    private String currentOffset()
    {
        int offset = TimeZone.getDefault().getRawOffset();
        return formatOffset(true, true, offset);
    }
    
    /**
     * Confirming returns RESULT_OK with back_device_list set to "true" and then finishes. Cancel
     * only closes the dialog, and the dialog cannot be dismissed any other way.
     */
    public void showExitDialog()
    {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this.activity);
        builder.setCancelable(false);
        builder.setMessage(R.string.cloud_add_device_time_zone_exit);
        builder.setConfirmButton(R.string.common_button_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
        {
            public void onClick(CommonAlertDialog dialog, int which)
            {
                Intent intent = new Intent();
                intent.putExtra("back_device_list", "true");
                TimeZonePresenter.this.activity.setResult(Activity.RESULT_OK, intent);
                TimeZonePresenter.this.activity.finish();
            }
            
        }).setCancelButton(R.string.common_button_cancel, new CommonAlertDialog.OnAlertButtonClickListener()
        {
            public void onClick(CommonAlertDialog dialog, int which)
            {
                dialog.dismiss();
            }
            
        }).show();
    }
    
    public void setMode(int mode)
    {
        this.mode = mode;
    }
    
    /**
     * The second argument is compared with -1, the value of Activity.RESULT_OK. The first is
     * matched against the request codes 160 and 158 used when the pickers are opened, so callers
     * must pass them in that order.
     */
    public void onActivityResult(int resultCode, int requestCodes, Intent data)
    {
        if (requestCodes == -1)
        {
            switch (resultCode)
            {
                case 160:
                    this.beginSumTime = data.getStringExtra("beginSumTime");
                    this.endSumTime = data.getStringExtra("endSumTime");
                    this.view.setName(this.beginSumTime);
                    this.view.setPassword(this.endSumTime);
                    break;
                case 158:
                    CityItem city = (CityItem) data.getSerializableExtra("city");
                    // The chosen city's id becomes the device's area index, which
                    // buildTimeInfoJson later uses as a list position.
                    this.device.setAreaIndex(city.getId());
                    String demo = ByteUtils.concat("(", city.getTimeZone(), ")", city.getName());
                    this.view.setUser(demo);
                    break;
            }
        }
    }
    
    /**
     * Only way 1 starts a read. Devices of platform 2 use the time zone task and all others use
     * the time info task; both report to callbacks that handle the result the same way. disconnect
     * is called on the view before the read, and refresh is called in each callback.
     */
    public void loadTimeSettings(int way)
    {
        this.view.disconnect();
        switch (way)
        {
            case 1:
                if (this.device.getDevPlatform() == 2)
                {
                    new GetDeviceTimeZoneTask(this.device.getSN(), this).execute(new String[]{""});
                }
                else
                {
                    new GetDeviceTimeInfoTask(this.device.getSN(), this).execute(new String[]{""});
                }
                break;
        }
        
    }
    
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.add_device_tiem_zone_preview:
                // An empty string means buildTimeInfoJson has already shown an error or has
                // failed, so nothing is sent.
                String timeInfo = buildTimeInfoJson();
                if ("".equals(timeInfo))
                {
                    return;
                }
                this.view.disconnect();
                // Outside mode 1, the JSON is saved as the default summer config, together with
                // the view's isConnected value, before the send.
                if (this.mode != 1)
                {
                    PreferenceHelper.saveSummerDefConfig(this.activity, timeInfo);
                    PreferenceHelper.setSummerDefSet(this.activity, this.view.isConnected());
                }
                new SetDeviceTimeZoneTask(timeInfo, this.device, this).execute(new String[0]);
                break;
            case R.id.title_left_image:
                showExitDialog();
                break;
            case R.id.add_device_time_zone:
                Intent intent = new Intent();
                // The picker's result comes back through onActivityResult under code 158.
                intent.putExtra("AreaIndex", this.device.getAreaIndex());
                intent.setClass(this.activity, CloudDeviceSelectTimeZoneActivity.class);
                this.activity.startActivityForResult(intent, 158);
                break;
            case R.id.add_device_def_switch:
                // Toggles only the clicked view's selected state.
                view.setSelected(!view.isSelected());
                break;
            case R.id.add_device_summer_time_select:
                Intent intent2 = new Intent(this.activity, CloudDeviceSumTimeActivity.class);
                intent2.putExtra("from_time", this.beginSumTime);
                intent2.putExtra("to_time", this.endSumTime);
                this.activity.startActivityForResult(intent2, 160);
                break;
            case R.id.add_device_summer_time_switch:
                boolean newState = !view.isSelected();
                view.setSelected(newState);
                // 0 and 8 are the values of View.VISIBLE and View.GONE, so the view gets VISIBLE
                // when the switch turns on and GONE when it turns off.
                this.view.setState(newState ? 0 : 8);
                break;
            default:
                break;
        }
    }
    
    /**
     * On 20000, the device's area index picks the city to show. Summer times are copied only when
     * the device returned both, and copying them also enables and shows them. If no city id
     * matches, nothing changes.
     */
    public void onGetDeviceTimeInfoResult(int result, DeviceEntity entity)
    {
        this.view.refresh();
        if (result == 20000)
        {
            List<RegionList.CityItem> cities = RegionList.getInstance().getCities(this.activity);
            Iterator<RegionList.CityItem> iter = cities.iterator();
            for (; iter.hasNext(); )
            {
                CityItem city = iter.next();
                if (city.getId() == entity.getAreaIndex())
                {
                    this.device.setAreaIndex(city.getId());
                    String strDemo = ByteUtils.concat(new CharSequence[]{"(", city.getTimeZone(), ")", city.getName()});
                    this.view.setUser(strDemo);
                    if ((StringUtils.isNotEmpty(entity.getBeginSunTime())) && (StringUtils.isNotEmpty(entity.getEndSumTime())))
                    {
                        this.beginSumTime = fromDeviceTime(entity.getBeginSunTime());
                        this.endSumTime = fromDeviceTime(entity.getEndSumTime());
                        this.view.setEnabled(true);
                        this.view.setState(0);
                        this.view.setName(this.beginSumTime);
                        this.view.setPassword(this.endSumTime);
                    }
                    break;
                }
            }
        }
        else
        {
            this.view.setSerial(this.activity.getString(R.string.common_msg_get_cfg_failed));
        }
    }
    
    /**
     * Handles the platform 2 read the same way as onGetDeviceTimeInfoResult.
     */
    public void onGetDeviceTimeZoneResult(int result, DeviceEntity entity)
    {
        this.view.refresh();
        if (result == 20000)
        {
            List<RegionList.CityItem> cities = RegionList.getInstance().getCities(this.activity);
            Iterator<RegionList.CityItem> iter = cities.iterator();
            for (; iter.hasNext(); )
            {
                CityItem city = iter.next();
                if (city.getId() == entity.getAreaIndex())
                {
                    this.device.setAreaIndex(city.getId());
                    String strDemo = ByteUtils.concat(new CharSequence[]{"(", city.getTimeZone(), ")", city.getName()});
                    this.view.setUser(strDemo);
                    if ((StringUtils.isNotEmpty(entity.getBeginSunTime())) && (StringUtils.isNotEmpty(entity.getEndSumTime())))
                    {
                        this.beginSumTime = fromDeviceTime(entity.getBeginSunTime());
                        this.endSumTime = fromDeviceTime(entity.getEndSumTime());
                        this.view.setEnabled(true);
                        this.view.setState(0);
                        this.view.setName(this.beginSumTime);
                        this.view.setPassword(this.endSumTime);
                    }
                    break;
                }
            }
        }
        else
        {
            this.view.setSerial(this.activity.getString(R.string.common_msg_get_cfg_failed));
        }
    }
    
    /**
     * On 20000, the updated device is returned with RESULT_OK and the screen closes. Otherwise a
     * save failure message is shown and the screen stays open.
     */
    public void onSetDeviceTimeZoneResult(int result)
    {
        this.view.refresh();
        if (result == 20000)
        {
            Intent intent = new Intent();
            intent.putExtra("deviceEntity_back", this.device);
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
        }
        else
        {
            this.view.setSerial(this.activity.getResources().getString(R.string.common_msg_save_cfg_failed));
        }
    }
}
