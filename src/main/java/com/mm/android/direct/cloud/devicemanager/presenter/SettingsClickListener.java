/*
 * Handles clicks on a summer time settings screen. Back finishes the activity, and the right title
 * button checks the range and then calls reset on the callback. The from and to rows open a picker
 * through open, with 0 or 1. The range check reads both times from the callback's getStartTimeText
 * and getAddress.
 */
package com.mm.android.direct.cloud.devicemanager.presenter;

import android.app.Activity;
import android.view.View;

import com.mm.android.direct.cloud.devicemanager.listener.DeviceOperationCallback;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.DateUtils;

public class SettingsClickListener implements View.OnClickListener
{
    public SettingsClickListener(Activity activity, DeviceOperationCallback presenter)
    {
        this.activity = activity;
        this.presenter = presenter;
    }
    
    private Activity activity;
    
    private DeviceOperationCallback presenter;
    
    private boolean isSummerTimeRangeValid()
    {
        long beginSummerTime = DateUtils.parseMillis(this.presenter.getStartTimeText());
        long endTime = DateUtils.parseMillis(this.presenter.getAddress());
        // For two times exactly one hour apart, the difference is 3600000 ms, which is rejected,
        // and the rule text goes to selectDevice. The order of the two times does not matter.
        long diff = beginSummerTime - endTime;
        // the summer time range has to be longer than one hour
        if (Math.abs(diff) <= 3600000L)
        {
            presenter.selectDevice(activity.getResources().getString(R.string.cloud_add_device_settings_summertime_rule));
            return false;
        }
        return true;
    }
    
    public void onClick(View view)
    {
        // Ids not listed here are ignored.
        switch (view.getId())
        {
            case R.id.title_left_image:
                activity.finish();
                break;
            case R.id.title_right_image:
                if (isSummerTimeRangeValid())
                {
                    this.presenter.reset();
                }
                break;
            case R.id.summer_time_from_layout:
                this.presenter.open(activity, 0);
                break;
            case R.id.summer_time_to_layout:
                this.presenter.open(activity, 1);
                break;
        }
    }
}
