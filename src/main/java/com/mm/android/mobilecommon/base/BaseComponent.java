/*
 * Gives the component a new TaskScheduler and the passed Context when init is called; both fields
 * stay null until then.
 */
package com.mm.android.mobilecommon.base;

import android.content.Context;

import com.mm.android.mobilecommon.task.TaskScheduler;

public class BaseComponent implements Initializable {
    public TaskScheduler manager;
    public Context context;

    @Override
    public void init(Context context) {
        manager = new TaskScheduler();
        this.context = context;
    }
}
