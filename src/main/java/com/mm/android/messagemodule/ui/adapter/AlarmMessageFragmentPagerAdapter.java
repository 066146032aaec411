package com.mm.android.messagemodule.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.mm.android.messagemodule.ui.activity.AlarmMessageFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * One page per day of the message date view (seven by default): page i is the view's entry i, from
 * six days before the day the adapter was made (page 0) to that day (the last page). Each page is
 * built for its own day, also the pages the pager builds beside the shown one.
 */
public class AlarmMessageFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final int DAY_COUNT = 7;

    private final String childId;
    private final String deviceId;
    private final String deviceType;
    private final String childName;
    private final Date today = new Date();
    private Fragment currentFragment;

    public AlarmMessageFragmentPagerAdapter(FragmentManager fm, String childId, String deviceId, String deviceType, String childName) {
        super(fm);
        this.childId = childId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.childName = childName;
    }

    /** The pages don't follow the day shown: each is built for its own day (getItem). */
    public void setCurrentDate(Date date) {
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** A day's page lists the whole day: it starts at midnight of its position's day. */
    @Override
    public Fragment getItem(int position) {
        Calendar day = Calendar.getInstance();
        day.setTime(today);
        day.add(Calendar.DATE, position - (DAY_COUNT - 1));
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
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
