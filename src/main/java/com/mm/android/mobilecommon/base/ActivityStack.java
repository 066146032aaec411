/*
 * One shared list is kept by the static INSTANCE; add and remove lock on it, so calls from several
 * threads don't interleave.
 */
package com.mm.android.mobilecommon.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Adding an activity already listed does nothing, so each appears once; removing one that
        // is not listed is a no-op.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
