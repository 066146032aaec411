package com.mm.android.direct.commonmodule.handler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs posted work one task at a time on its own background thread.
 */
public class BackgroundHandler {
    private final Handler handler;

    private BackgroundHandler() {
        HandlerThread thread = new HandlerThread("BackgroundHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static BackgroundHandler create() {
        return new BackgroundHandler();
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    /**
     * Drops the tasks not yet started; one already running finishes.
     */
    public void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }
}
