package com.mm.android.mobilecommon.mvp;

import android.content.Intent;

/**
 * What every screen asks of its presenter: take the launch intent, and let go when the screen
 * ends.
 */
public interface BasePresenter2 {
    void readIntent(Intent intent);

    void handleIntent(Intent intent);

    void dispatchIntentData(Intent intent);

    void release();

    void detach();
}
