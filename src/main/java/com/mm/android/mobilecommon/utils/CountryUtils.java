package com.mm.android.mobilecommon.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Country names for country codes, in the phone's language.
 */
public class CountryUtils {
    private static Locale displayLocale = Locale.getDefault();

    public static void init(Context context) {
        displayLocale = context.getResources().getConfiguration().locale;
    }

    /** The name of an ISO country code such as "US"; "" for none. */
    public static String getCountryName(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        return new Locale("", code).getDisplayCountry(displayLocale);
    }
}
