package com.mm.android.direct.gdmssphone.contract;

import android.content.Context;
import android.content.Intent;

import com.mm.android.mobilecommon.mvp.BasePresenter2;

import java.util.List;
import java.util.Map;

/**
 * The country list: the view shows the countries, the presenter names them and applies a choice.
 */
public interface CountryContract {
    interface View2 {
        Context getViewContext();

        void showCountryList(List<Map<String, String>> countries);
    }

    interface Presenter extends BasePresenter2 {
        String resolveText(String value);

        void refresh();

        void deliver(String key);
    }
}
