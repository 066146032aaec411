package com.mm.android.direct.cloud.storage.util;

import android.content.Context;

import java.util.Locale;

/** The language the cloud web pages are asked for. */
public class LanguageUtils {
    /** "zh" for Chinese, else "en", as the web pages exist in those two. */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) ? "zh" : "en";
    }

    /** Extra query parameters appended after the language: the phone's country. */
    public static String getExtraParams() {
        return "&country=" + Locale.getDefault().getCountry();
    }
}
