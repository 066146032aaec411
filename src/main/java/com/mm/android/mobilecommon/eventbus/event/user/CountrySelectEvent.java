/*
 * Every instance has the fixed code "country_select"; the name and code sit in public mutable
 * fields that receivers read and change directly.
 */
package com.mm.android.mobilecommon.eventbus.event.user;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * Carries the country picked in the country list.
 */
public class CountrySelectEvent extends BaseEvent {
    public String countryName;
    public String countryCode;

    public CountrySelectEvent(String countryName, String countryCode) {
        super("country_select");
        this.countryName = countryName;
        this.countryCode = countryCode;
    }
}
