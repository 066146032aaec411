package com.mm.android.direct.gdmssphone.contract;

import android.content.Context;
import android.content.Intent;

import com.mm.android.mobilecommon.mvp.BasePresenter2;

/**
 * A screen whose presenter keeps names and channel settings in a data store and calls the view
 * back a moment later.
 */
public interface CountryContract2 {
    interface DelayedView {
        Context getViewContext();

        void sync();

        void reload();

        void handleIntent(Intent intent);
    }

    interface DelayedContract extends BasePresenter2 {
        String resolveText(String value);

        void scheduleSync();

        void putInt(String key, int value);

        void putInts(String key, int intValue, int intValue1);

        void putString(String key, String value);

        boolean isEnabled(int value, String device);

        void scheduleReload();

        void scheduleIntent(Intent intent);

        boolean hasOption(String key);

        boolean hasFlag(String key);

        boolean isLocked(String s);

        String readString(String s) throws Exception;
    }
}
