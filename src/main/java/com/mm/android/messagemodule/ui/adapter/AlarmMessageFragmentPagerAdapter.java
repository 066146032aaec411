package com.mm.android.messagemodule.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.mm.android.messagemodule.ui.activity.AlarmMessageFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * One page per day of the message date view (seven by default). A page is built for the date set
 * last, so the date has to be set before the pager moves to it.
 */
public class AlarmMessageFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final int DAY_COUNT = 7;

    private final String childId;
    private final String deviceId;
    private final String deviceType;
    private final String childName;
    private Date currentDate = new Date();
    private Fragment currentFragment;

    public AlarmMessageFragmentPagerAdapter(FragmentManager fm, String childId, String deviceId, String deviceType, String childName) {
        super(fm);
        this.childId = childId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.childName = childName;
    }

    public void setCurrentDate(Date date) {
        currentDate = date;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** A day's page lists the whole day: it starts at midnight of the date set. */
    @Override
    public Fragment getItem(int position) {
        Calendar day = Calendar.getInstance();
        day.setTime(currentDate);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        return AlarmMessageFragment.newInstance(day.getTime(), childId, deviceId, deviceType, childName);
    }

    @Override
    public int getCount() {
        return DAY_COUNT;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }
}
